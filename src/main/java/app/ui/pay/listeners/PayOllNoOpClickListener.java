package app.ui.pay.listeners;

import com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapterOll;

/**
 * Shared stateless handler for Oll adapter views whose clicks must do nothing, so reuse this
 * instance.
 */
public final class PayOllNoOpClickListener implements android.view.View.OnClickListener {
    public static final PayOllNoOpClickListener instance = new PayOllNoOpClickListener();

    @java.lang.Override
    public final void onClick(final android.view.View v) {
        // No click action; only reads a static field of the view holder class
        int x = PayMethodsAdapterOll.PayViewHolder.ZERO;
    }
}
