/*
 * Makes the same offline card call as the plain offline row listener, forwarding the enabled flag
 * given at construction. The call goes to the payment manager reached through the holder's bound
 * adapter and its activity.
 */
package app.ui.pay.listeners;

public final class PayOfflineRetryClickListener implements android.view.View.OnClickListener {
    public final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.PayViewHolder viewHolder;
    /**
     * Fixed at construction; every click passes this same value.
     */
    public final boolean enabled;

    @java.lang.Override
    public final void onClick(android.view.View v) {
        ((com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter) viewHolder.getBindingAdapter()).activity.apiPayGestor.addCardPayMethodOFFline(enabled);
    }

    public PayOfflineRetryClickListener(final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.PayViewHolder viewHolder, final boolean enabled) {
        this.viewHolder = viewHolder;
        this.enabled = enabled;
    }
}
