/*
 * Shows a RecyclerView menu of LinkableListItem entries that hides whichever entry is currently
 * selected, so the list only offers the other choices. The constructors keep the caller's list in
 * items and copy it into unselectedItems, which is the list getItemCount and onBindViewHolder
 * actually read. setSelectedItem rebuilds that copy from items minus the selection and refreshes
 * the whole list. Rows are inflated from viewId and coloured from baseActivity.personalizacion,
 * and a tap on a row goes straight to that item's own click listener.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;

import java.util.ArrayList;
import java.util.List;

public class ServicesMenuAdapter extends RecyclerView.Adapter<ServicesMenuAdapter.ViewHolder> {

    private final List<LinkableListItem> items;

    private final Context context;

    private final BaseActivity baseActivity;

    /**
     * Working copy of items without the selected entry; positions passed to onBindViewHolder index
     * into this list, not into items. Later changes to items only show up here after
     * setSelectedItem runs.
     */
    private final List<LinkableListItem> unselectedItems;

    private LinkableListItem selectedItem;

    private final int viewId;

    public ServicesMenuAdapter(BaseActivity baseActivity) {
        this(baseActivity, R.layout.services_menu_list_item);
    }

    private ServicesMenuAdapter(BaseActivity baseActivity, int viewId) {
        this(baseActivity, viewId, new ArrayList<>());
    }

    public ServicesMenuAdapter(BaseActivity baseActivity, List<LinkableListItem> items) {
        this(baseActivity, R.layout.services_menu_list_item, items);
    }

    public ServicesMenuAdapter(BaseActivity baseActivity, int viewId, List<LinkableListItem> items) {
        this.baseActivity = baseActivity;
        this.context = baseActivity.getBaseContext();
        this.viewId = viewId;
        this.items = items;

        unselectedItems = new ArrayList<>();
        unselectedItems.addAll(items);

        selectedItem = null;
    }

    public void setSelectedItem(LinkableListItem selectedItem) {
        this.selectedItem = selectedItem;
        // Rebuilt from items on every call, so switching the selection brings the previously
        // hidden entry back. List.remove drops only the first element equal to the selection: with
        // items [Home, Map, Help] and Map selected, the menu shows Home and Help, while an item
        // not in items leaves all three.
        unselectedItems.clear();
        unselectedItems.addAll(items);
        unselectedItems.remove(this.selectedItem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return unselectedItems != null ? unselectedItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(unselectedItems.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewId, parent, false);
        view.setBackgroundColor(baseActivity.personalizacion.getMapas_Colorfondoselectorinternomapas());
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_textView);
        }

        public void update(LinkableListItem item) {
            if(titleTextView != null) {
                // Rows whose title is null or empty hide the text view but still get the item's
                // click listener below.
                if(item.getTitle() != null && !item.getTitle().isEmpty()) {
                    titleTextView.setTextColor(baseActivity.personalizacion.getMapas_Colortextoselectorinternomapas());
                    titleTextView.setText(item.getTitle());
                    titleTextView.setVisibility(View.VISIBLE);
                } else {
                    titleTextView.setVisibility(View.GONE);
                }
            }
            itemView.setOnClickListener(item.getClickListener());
        }
    }

}
