/*
 * Lists recent activity entries, each with an icon, title, date and amount, using one of two row
 * layouts per item; taps go back to the item's own onClick. getItemViewType encodes the item's
 * inverse-design flag as 1 or 0, and onCreateViewHolder maps that number back to the inverse or
 * normal layout, so the two methods must agree.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.uiModels.RecentDataItem;

import java.util.List;

public class RecentDataAdapter extends RecyclerView.Adapter<RecentDataAdapter.ViewHolder> {

    private final int viewID;
    private final int inverseViewID;
    private final Context context;
    /**
     * Holds the list passed in, not a copy.
     */
    private final List<RecentDataItem> items;

    public RecentDataAdapter(Context context, List<RecentDataItem> itemList) {
        this(context, R.layout.recent_data_recyclerview_item, R.layout.recent_data_recyclerview_item_inverse, itemList);
    }

    @SuppressWarnings("SameParameterValue")
    private RecentDataAdapter(Context context, @LayoutRes int viewID, @LayoutRes int inverseViewID, List<RecentDataItem> itemList) {
        this.viewID = viewID;
        this.inverseViewID = inverseViewID;
        this.context = context;
        items = itemList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 selects recent_data_recyclerview_item_inverse in onCreateViewHolder, and type 0
        // selects the normal layout.
        return items.get(position).isInverseDesign()?1:0;
    }

    @Override
    public RecentDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(viewType==1?inverseViewID:viewID, parent, false);
        return new RecentDataAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecentDataAdapter.ViewHolder holder, final int position) {
        holder.update(items.get(position));
    }

    /**
     * When not loading, the text is always set and shown, even if null or empty. While loading, a
     * field that has text is shown, and an empty one is made INVISIBLE so it keeps its space. For
     * example, a loading item with an empty title hides it, while a loaded item with an empty
     * title shows a blank line.
     */
    private void setTextBasedOnState(TextView v, String text, boolean isLoading){
        if(!isLoading || (text != null && !text.isEmpty())){
            v.setText(text);
            v.setVisibility(View.VISIBLE);
        }else{
            v.setVisibility(View.INVISIBLE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleTextView;
        public TextView subtitleTextView;
        public TextView mainValueTextView;
        public ImageView iconImageView;
        public View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            titleTextView      = view.findViewById(R.id.title_textView);
            subtitleTextView   = view.findViewById(R.id.subtitle_textView);
            mainValueTextView  = view.findViewById(R.id.main_value_textView);
            iconImageView      = view.findViewById(R.id.icon_imageView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Ignores taps after the row lost its adapter position.
            if (position == RecyclerView.NO_POSITION) return;
            items.get(position).onClick();
        }

        public void update(RecentDataItem item) {
            // The date fills the subtitle and the amount the main value; all three fields follow
            // the item's single loading flag.
            iconImageView.setImageResource(item.getIconResource());
            setTextBasedOnState(titleTextView, item.getTitle(), item.isLoading());
            setTextBasedOnState(subtitleTextView, item.getDate(), item.isLoading());
            setTextBasedOnState(mainValueTextView, item.getAmount(), item.isLoading());
        }
    }
}
