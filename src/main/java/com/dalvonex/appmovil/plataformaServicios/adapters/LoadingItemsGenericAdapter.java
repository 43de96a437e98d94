/*
 * Base RecyclerView adapter that tracks which items are loading, so that subclasses can redraw
 * those rows and block repeated taps. Callers mark an item with notifyItemLoadStart and
 * notifyItemLoadFinish, which update loadingItems and redraw that item's row. Subclasses read
 * isLoading and canLoad while binding rows and handling clicks.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadingItemsGenericAdapter<T, VH extends LoadingItemsGenericAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    public Context context;
    public SessionData session;
    public List<T> items;
    /**
     * Items that are loading, matched by equals. Signalling a load start twice adds the same item
     * twice, and each finish removes one entry.
     */
    public List<T> loadingItems;
    public int viewId;
    /**
     * When false, only one item may load at a time. When true, several items may load, but no item
     * may load twice at once.
     */
    public boolean multiClick;

    public LoadingItemsGenericAdapter(Context context) {
        this(context, R.layout.simple_linkable_list_item, new ArrayList<T>());
    }

    public LoadingItemsGenericAdapter(Context context, int viewId) {
        this(context, viewId, new ArrayList<T>());
    }

    public LoadingItemsGenericAdapter(Context context, int viewId, List<T> items) {
        this.context = context;
        // The session is looked up once, from the context, at construction.
        this.session = SessionData.getInstance(context);
        this.viewId = viewId;
        this.items = items;
        this.loadingItems = new ArrayList<>();
        this.multiClick = false;
    }

    public void updateItem(T item, boolean isLoading) {
        if (isLoading) {
            loadingItems.add(item);
        } else {
            loadingItems.remove(item);
        }
        // An item not in the list only changes the loading set, and no row is redrawn.
        int itemPosition = items.indexOf(item);
        if (itemPosition != -1) {
            notifyItemChanged(itemPosition);
        }
    }

    public void notifyItemLoadStart(T item) {
        updateItem(item, true);
    }

    public void notifyItemLoadFinish(T item) {
        updateItem(item, false);
    }

    /**
     * Passing true drops every loading mark, for example after the whole list is replaced.
     */
    public void notifyDataSetChanged(boolean clearLoading) {
        if (clearLoading) {
            loadingItems.clear();
        }
        notifyDataSetChanged();
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View convertView) {
            super(convertView);
            // Every row view sends its taps to the subclass's onClick.
            convertView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public boolean canLoad(T item) {
        // Example: with multiClick false and one item loading, the result is false for every item.
        // With multiClick true, it is true for any item that is not already loading.
        return (loadingItems.isEmpty() || (multiClick && !loadingItems.contains(item)));
    }

    public boolean isLoading(T item) {
        return loadingItems.contains(item);
    }

    public void enableMultiClick(boolean enable) {
        this.multiClick = enable;
    }
}
