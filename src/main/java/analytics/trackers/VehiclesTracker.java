/*
 * Records the navigate-to-vehicles analytics event each time it runs; the stateless shared
 * INSTANCE serves every caller.
 */
package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

public final class VehiclesTracker implements Runnable {

    public static final VehiclesTracker INSTANCE = new VehiclesTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_VEHICLES);
    }
}
