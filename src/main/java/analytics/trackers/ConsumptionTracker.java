/*
 * Records the navigate-to-expenses analytics event each time it runs; the stateless shared
 * INSTANCE serves every caller.
 */
package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

public final class ConsumptionTracker implements Runnable {

    public static final ConsumptionTracker INSTANCE = new ConsumptionTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_EXPENSES);
    }
}
