/*
 * Shows slides, each with an optional title, description and remote image. The item list is fixed
 * at construction and has no setter. The shorter constructors chain down to the screen_slide_item
 * layout and an empty list. update shows each view when its value is non-empty and hides it
 * otherwise, skipping any view that the inflated layout does not contain.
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
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlideAdapter extends RecyclerView.Adapter<ScreenSlideAdapter.ViewHolder> {

    private final Context context;
    private final List<ScreenSlideInfo> items;
    private final int viewId;

    public ScreenSlideAdapter(Context context) {
        this(context, R.layout.screen_slide_item);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    private ScreenSlideAdapter(Context context, int viewId) {
        this(context, viewId, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(this.viewId, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    public ScreenSlideAdapter(Context context, List<ScreenSlideInfo> items) {
        this(context, R.layout.screen_slide_item, items);
    }

    /**
     * Lets callers pass their own layout; update tolerates one that lacks any of the three views.
     */
    public ScreenSlideAdapter(Context context, int viewId, List<ScreenSlideInfo> items) {
        this.context = context;
        this.viewId = viewId;
        this.items = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleTextView;
        private final TextView descriptionTextView;
        private final ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            // findViewById returns null when the layout has no view with that id, which update
            // checks before use.
            this.titleTextView = this.itemView.findViewById(R.id.title_textView);
            this.descriptionTextView = this.itemView.findViewById(R.id.description_textView);
            this.imageView = itemView.findViewById(R.id.imageView);
        }

        public void update(ScreenSlideInfo item) {
            if (this.titleTextView != null) {
                if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                    this.titleTextView.setText(item.getTitle());

                    this.titleTextView.setVisibility(View.VISIBLE);
                } else {
                    // GONE removes the view from layout. The VISIBLE branch is still needed so a
                    // recycled holder hidden for an earlier slide shows again.
                    this.titleTextView.setVisibility(View.GONE);
                }
            }

            if (this.descriptionTextView != null) {
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    this.descriptionTextView.setText(item.getDescription());

                    this.descriptionTextView.setVisibility(View.VISIBLE);
                } else {
                    this.descriptionTextView.setVisibility(View.GONE);
                }
            }

            // Carga la imagen remota indicada por el elemento
            if (this.imageView != null) {
                if (item.getImage() != null && !item.getImage().isEmpty()) {
                    // Picasso loads asynchronously; with a null callback no success or failure is
                    // reported, and the view is made visible before the image arrives.
                    Picasso.get().load(item.getImage()).into(this.imageView, null);

                    this.imageView.setVisibility(View.VISIBLE);
                } else {
                    this.imageView.setVisibility(View.GONE);
                }
            }
        }
    }
}
