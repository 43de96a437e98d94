/*
 * Starts adding an online card payment method when a payment methods row is clicked. It reaches
 * the payment manager through the adapter the row's holder is bound to and that adapter's
 * activity.
 */
package app.ui.pay.listeners;

public final class PayCardOnlineClickListener implements android.view.View.OnClickListener {
    /**
     * The adapter is looked up through this holder at click time, and the cast requires it to be a
     * PayMethodsAdapter.
     */
    public final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.PayViewHolder viewHolder;

    @java.lang.Override
    public final void onClick(android.view.View v) {
        ((com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter) viewHolder.getBindingAdapter()).activity.apiPayGestor.addCardPayMethodONline();
    }

    public PayCardOnlineClickListener(final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.PayViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
