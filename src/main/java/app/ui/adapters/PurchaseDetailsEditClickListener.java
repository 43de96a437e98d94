/*
 * Forwards a tap on a purchase-details row's edit button to the adapter's listener, together with
 * that row's item.
 */
package app.ui.adapters;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.adapters.PurchaseDetailsListAdapter;

public final class PurchaseDetailsEditClickListener implements View.OnClickListener {
    // parameters

    public final PurchaseDetailsListAdapter.ViewHolder viewHolder;


    public PurchaseDetailsEditClickListener(PurchaseDetailsListAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        PurchaseDetailsListAdapter adapter = (PurchaseDetailsListAdapter) viewHolder.getBindingAdapter();
        // The position is taken at tap time; a null listener, -1 when the holder has no position,
        // or an index at or past the list size skips the callback.
        int position = viewHolder.getAdapterPosition();
        if(adapter.listener != null && position >= 0 && position < adapter.items.size())
            adapter.listener.onItemEditButtonClick(adapter.items.get(position));
    }

}
