/*
 * Records the navigate-to-QR-pay analytics event each time it runs; the stateless shared INSTANCE
 * serves every caller.
 */
package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

public final class QrPaymentTracker implements Runnable {

    public static final QrPaymentTracker INSTANCE = new QrPaymentTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_QR_PAY);
    }
}
