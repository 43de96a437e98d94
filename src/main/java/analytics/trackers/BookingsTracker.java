/*
 * Records the navigate-to-reservations analytics event each time it runs; the stateless shared
 * INSTANCE serves every caller.
 */
package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

public final class BookingsTracker implements Runnable {

    public static final BookingsTracker INSTANCE = new BookingsTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_RESERVATIONS);
    }
}
