package app.ui.pay.listeners;

import com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter;

/**
 * Shared stateless handler for views whose clicks must do nothing, so reuse this instance instead
 * of creating new ones.
 */
public final class PayNoOpClickListener implements android.view.View.OnClickListener {
    public static final PayNoOpClickListener instance = new PayNoOpClickListener();

    @java.lang.Override
    public final void onClick(final android.view.View v) {
        // No click action; only reads a static field of the view holder class
        int x = PayMethodsAdapter.PayViewHolder.NO_ACTION;
    }
}
