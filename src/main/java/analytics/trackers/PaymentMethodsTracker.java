package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

/**
 * Has no fields, so the one INSTANCE is shared across callers.
 */
public final class PaymentMethodsTracker implements Runnable {

    public static final PaymentMethodsTracker INSTANCE = new PaymentMethodsTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent("bd_navegar_a_medios_de_pago");
    }
}
