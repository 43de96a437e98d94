/*
 * Passes a tap on an expenses row to the adapter's listener, together with the list item at the
 * holder's current position.
 */
package app.ui.adapters;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.adapters.ExpensesAdapter;

public final class ExpensesViewHolderClickListener implements View.OnClickListener {
    // parameters

    public final ExpensesAdapter.ViewHolder viewHolder;


    public ExpensesViewHolderClickListener(ExpensesAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        ExpensesAdapter adapter = (ExpensesAdapter) viewHolder.getBindingAdapter();

        // The position is read when the tap happens, so a row that moved after binding still maps
        // to the right item; -1 (no position), an index past the end, or a null listener skips the
        // callback.
        int position = viewHolder.getAdapterPosition();
        if(adapter.listener != null && position >= 0 && position < adapter.items.size()) {
            adapter.listener.onItemClick(adapter.items.get(position));
        }
    }

}
