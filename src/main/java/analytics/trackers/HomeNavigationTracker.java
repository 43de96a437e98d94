/*
 * Records the navigate-to-home analytics event each time it runs; it holds no state, so the shared
 * INSTANCE serves every caller.
 */
package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

public final class HomeNavigationTracker implements Runnable {

    public static final HomeNavigationTracker INSTANCE = new HomeNavigationTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_HOME);
    }
}
