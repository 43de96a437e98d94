/*
 * Handles a tap on a payment method's delete button: after the same clickable and position checks
 * as the default button, it reports the action start for the delete button and passes adapter,
 * position and item to the listener.
 */
package app.ui.adapters;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.adapters.PaymentMethodsAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;

public final class PaymentMethodDeleteClickListener implements View.OnClickListener {
    // parameters

    public final PaymentMethodsAdapter.ViewHolder viewHolder;


    public PaymentMethodDeleteClickListener(PaymentMethodsAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        PaymentMethodsAdapter adapter = (PaymentMethodsAdapter) viewHolder.getBindingAdapter();

        // Amb aquestes guardes evitem accions no desitjades si l'item o items són inconsistents
        int position = viewHolder.getAdapterPosition();

        if (!adapter.clickable || position >= adapter.items.size() || position < 0)
            return;

        PaymentMethod item = adapter.items.get(position);
        // Unlike the default action, there is no per-item condition here, so any valid row reaches
        // the listener, whether it is the default or not.
        adapter.notifyActionStarted(viewHolder.deleteButton);
        adapter.listener.onDeleteItemClick(adapter, position, item);
    }

}
