package app.ui.pay.listeners;

import com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapterOll;

/**
 * Shared stateless handler that does nothing on click, and one static instance serves every view
 * it is set on.
 */
public final class PayOllSpacerClickListener implements android.view.View.OnClickListener {
    public static final PayOllSpacerClickListener instance = new PayOllSpacerClickListener();

    @java.lang.Override
    public final void onClick(final android.view.View v) {
        // No click action; only reads a static field of the view holder class
        int x = PayMethodsAdapterOll.PayViewHolder.ZERO;
    }
}
