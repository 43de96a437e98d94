/*
 * Sends a tap on the payment-method list's item button to the adapter's listener, passing only the
 * adapter.
 */
package app.ui.adapters;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.adapters.PaymentMethodsAdapter;

public final class PaymentMethodItemButtonClickListener implements View.OnClickListener {
    // parameters

    public final PaymentMethodsAdapter.ViewHolder viewHolder;


    public PaymentMethodItemButtonClickListener(PaymentMethodsAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        PaymentMethodsAdapter adapter = (PaymentMethodsAdapter) viewHolder.getBindingAdapter();

        // No position is involved, so the only check is the clickable flag, which also gates the
        // default and delete buttons.
        if (adapter.clickable)
            adapter.listener.onItemButtonClick(adapter);
    }

}
