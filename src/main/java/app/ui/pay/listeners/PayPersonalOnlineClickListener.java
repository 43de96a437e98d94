/*
 * Handles the personal entry of an online payment list. It first logs a fixed message through the
 * activity's tolog, then asks the payment manager to add an online personal card. Both calls
 * resolve the adapter from the holder at click time.
 */
package app.ui.pay.listeners;

public final class PayPersonalOnlineClickListener implements android.view.View.OnClickListener {
    public final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.PayViewHolder viewHolder;

    @java.lang.Override
    public final void onClick(android.view.View v) {
        ((com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter) viewHolder.getBindingAdapter()).activity.tolog("caso usuario dual online lista PERSONAL");

        ((com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter) viewHolder.getBindingAdapter()).activity.apiPayGestor.addCardOnlinePersonal();
    }

    public PayPersonalOnlineClickListener(final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.PayViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
