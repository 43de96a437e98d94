/*
 * Supplies MenuItem entries to a RecyclerView using the menu_recyclerview_item layout. Each row
 * holds a title, an icon and an icon background. Only the icon listens for taps, and the tapped
 * position is looked up as its MenuItem. The column count passed in is stored alongside the items.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.uiModels.MenuItem;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    private final Context context;

    /**
     * Must not be null, because getItemCount calls size on it directly.
     */
    private final List<MenuItem> items;

    private final int viewID;

    private final int numColumns;


    public MenuAdapter(Context context, List<MenuItem> items, int numColumns) {
        this(context, R.layout.menu_recyclerview_item, items, numColumns);
    }

    /**
     * This constructor is private, so callers always get the default menu_recyclerview_item
     * layout.
     */
    private MenuAdapter(Context context, int viewID, List<MenuItem> items, int numColumns) {
        this.context = context;
        this.items = items;
        this.viewID = viewID;
        this.numColumns = numColumns;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row takes the parent's layout params without being attached; RecyclerView attaches
        // it later.
        View convertView = LayoutInflater.from(context).inflate(viewID, parent, false);
        MenuAdapter.ViewHolder viewHolder = new MenuAdapter.ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public ImageView iconBackground;
        public View view;

        public ViewHolder(View convertView) {
            super(convertView);
            view = convertView;
            title = (TextView) convertView.findViewById(R.id.title);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            iconBackground = (ImageView) convertView.findViewById(R.id.icon_background);
            // Only the icon is clickable; this holder does not handle taps on the title or
            // elsewhere in the row.
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int clickedPosition = getAdapterPosition();
            // Ignores taps while the row is being removed or before layout, when no position is
            // available.
            if (clickedPosition == RecyclerView.NO_POSITION) {
                return;
            }
            MenuItem item = items.get(clickedPosition);
        }
    }
}
