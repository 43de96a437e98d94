/*
 * Records the navigate-to-my-information analytics event each time it runs; the stateless shared
 * INSTANCE can serve every caller.
 */
package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

public final class DataNavigationTracker implements Runnable {

    public static final DataNavigationTracker INSTANCE = new DataNavigationTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MY_INFORMATION);
    }
}
