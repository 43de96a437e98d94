/*
 * Records the navigate-to-profile analytics event each time it runs; the stateless shared INSTANCE
 * serves every caller.
 */
package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

public final class ProfileTracker implements Runnable {

    public static final ProfileTracker INSTANCE = new ProfileTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_PROFILE);
    }
}
