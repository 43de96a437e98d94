/*
 * Handles the professional entry of an online payment list. It fails with a NullPointerException
 * if no view holder was supplied, then logs a fixed message through the adapter's static tolog.
 * Finally it asks the payment manager, reached through the holder's bound adapter, to add an
 * online professional card.
 */
package app.ui.pay.listeners;

public final class PayProfessionalOnlineClickListener implements android.view.View.OnClickListener {
    public final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.PayViewHolder viewHolder;

    @java.lang.Override
    public final void onClick(android.view.View v) {
        // Checked first, so a missing holder fails before the log line and before the cast chain
        // below.
        java.util.Objects.requireNonNull(viewHolder);

        com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.tolog("TEST PAY caso usuario dual online lista profesional  ");
        ((com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter) viewHolder.getBindingAdapter()).activity.apiPayGestor.addCardOnlineProfesional();
    }

    public PayProfessionalOnlineClickListener(final com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter.PayViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
