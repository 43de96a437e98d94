/*
 * Forwards a click on a payment methods row to the payment manager's IBAN flow with the enabled
 * flag given at construction. The manager is reached through the holder's bound adapter and its
 * activity.
 */
package app.ui.pay.listeners;

public final class PayIbanClickListener implements android.view.View.OnClickListener {
    public final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.PayViewHolder viewHolder;
    /**
     * Fixed at construction; every click passes this same value.
     */
    public final boolean enabled;

    @java.lang.Override
    public final void onClick(android.view.View v) {
        ((com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter) viewHolder.getBindingAdapter()).activity.apiPayGestor.addPayMethodIban(enabled);
    }

    public PayIbanClickListener(final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.PayViewHolder viewHolder, final boolean enabled) {
        this.viewHolder = viewHolder;
        this.enabled = enabled;
    }
}
