package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

/**
 * Stateless. Every run logs the same fixed event name.
 */
public final class DataNavigationTracker implements Runnable {

    public static final DataNavigationTracker INSTANCE = new DataNavigationTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent("bd_navegar_a_datos");
    }
}
