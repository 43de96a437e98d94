/*
 * Records the navigate-to-payment-methods analytics event each time it runs; the stateless shared
 * INSTANCE can serve every caller.
 */
package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

public final class PaymentMethodsTracker implements Runnable {

    public static final PaymentMethodsTracker INSTANCE = new PaymentMethodsTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_PAYMENT_METHODS);
    }
}
