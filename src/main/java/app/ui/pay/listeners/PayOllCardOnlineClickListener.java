/*
 * Starts adding an online card payment method when a row is clicked, reaching the payment manager
 * through the holder's bound PayMethodsAdapterOll and its activity.
 */
package app.ui.pay.listeners;

public final class PayOllCardOnlineClickListener implements android.view.View.OnClickListener {
    /**
     * The cast at click time requires the holder to be bound to a PayMethodsAdapterOll, not the
     * other payment methods adapter.
     */
    public final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapterOll.PayViewHolder viewHolder;

    @java.lang.Override
    public final void onClick(android.view.View v) {
        ((com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapterOll) viewHolder.getBindingAdapter()).activity.apiPayGestor.addCardPayMethodONline();
    }

    public PayOllCardOnlineClickListener(final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapterOll.PayViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
