/*
 * Base adapter that holds a list of items and a separate list of selected items; subclasses supply
 * view holders and binding. Selection changes go through updateItem, which edits selectedItems and
 * refreshes only the affected row. Its ViewHolder sends clicks from both the row and an optional
 * checkbox to one handler that subclasses implement.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiSelectionListAdapter<T, VH extends MultiSelectionListAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    public Context context;
    public int viewId;

    public List<T> items;
    public List<T> selectedItems;

    public MultiSelectionListAdapter(Context context, int viewId) {
        this(context, viewId, new ArrayList<T>());
    }

    public MultiSelectionListAdapter(Context context, int viewId, List<T> items) {
        this(context, viewId, items, new ArrayList<T>());
    }

    public MultiSelectionListAdapter(Context context, int viewId, List<T> items, List<T> selectedItems) {
        this.context = context;
        this.viewId = viewId;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * True when nothing is selected or when the item is not among the selected ones.
     */
    public boolean canBeselected(T item) {
        return selectedItems.isEmpty() || !selectedItems.contains(item);
    }

    public void notifyItemSelected(T item) {
        updateItem(item, true);
    }

    public void notifyItemUnselected(T item) {
        updateItem(item, false);
    }

    /**
     * Keeps the caller's list as the selection and rebinds every row.
     */
    public void setSelectedItems(List<T> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelected(T item) {
        return selectedItems.contains(item);
    }

    /**
     * Selecting never adds duplicates; unselecting removes the first equal entry. The row is
     * refreshed only when the item is found in items, so for an item missing there the selection
     * changes but nothing is redrawn.
     */
    public void updateItem(T item, boolean select) {
        if (select) {
            if (!isSelected(item)) {
                selectedItems.add(item);
            }
        } else {
            selectedItems.remove(item);
        }

        int position = items.indexOf(item);

        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            // The checkbox is optional: layouts without R.id.checkBox rely on the row click alone.
            checkBox = itemView.findViewById(R.id.checkBox);

            if (checkBox != null) {
                checkBox.setOnClickListener(this);
            }

            itemView.setOnClickListener(this);
        }
    }
}
