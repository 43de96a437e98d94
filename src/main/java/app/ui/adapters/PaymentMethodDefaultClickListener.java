/*
 * Handles the tap that makes a payment method the default: it checks the holder's current position
 * against the adapter, marks the default button as busy through the adapter, and hands the item to
 * the adapter's listener.
 */
package app.ui.adapters;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.adapters.PaymentMethodsAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;

public final class PaymentMethodDefaultClickListener implements View.OnClickListener {
    // parameters

    public final PaymentMethodsAdapter.ViewHolder viewHolder;


    public PaymentMethodDefaultClickListener(PaymentMethodsAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        PaymentMethodsAdapter adapter = (PaymentMethodsAdapter) viewHolder.getBindingAdapter();

        // Amb aquestes guardes evitem accions no desitjades si l'item o items són inconsistents
        int position = viewHolder.getAdapterPosition();

        // For example, with 3 items a position of 3 or -1 returns early, and so does any position
        // while the adapter's clickable flag is false.
        if (!adapter.clickable || position >= adapter.items.size() || position < 0)
            return;

        PaymentMethod item = adapter.items.get(position);
        // An item that is already the default does nothing, so tapping it neither starts the
        // button action nor reaches the listener.
        if (!item.isDefault()) {
            // The adapter is told about the button before the listener runs, so its busy state is
            // already set when the listener acts.
            adapter.notifyActionStarted(viewHolder.defaultButton);
            adapter.listener.onDefaultItemClick(adapter, position, item);
        }
    }

}
