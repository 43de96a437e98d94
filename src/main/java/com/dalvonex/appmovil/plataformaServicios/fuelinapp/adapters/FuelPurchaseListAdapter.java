/*
 * Binds a list of PurchaseDetailsListItem rows into a RecyclerView for FuelResumeActivity,
 * inflating the layout id given at construction. Rows are drawn as a connected sequence: the top
 * decoration is hidden on the first row and the bottom one on the last, and only the first row
 * shows the main value. Tapping a row runs the item's own click listener when it has one, or
 * otherwise opens the item's target activity through NavigationHandler.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp.adapters;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelResumeActivity;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

import java.util.List;

public class FuelPurchaseListAdapter extends RecyclerView.Adapter<FuelPurchaseListAdapter.ViewHolder> {

    /**
     * Shared with the holders: update compares positions against its size, and onClick reads items
     * back by adapter position.
     */
    public List<PurchaseDetailsListItem> items;
    public int viewId;
    public FuelResumeActivity activity;

    public FuelPurchaseListAdapter(FuelResumeActivity activity, int viewId, List<PurchaseDetailsListItem> items) {
        this.activity = activity;
        this.viewId = viewId;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FuelPurchaseListAdapter.ViewHolder mainHolder, int position) {
        // Bind data to the view holder
        mainHolder.update(items.get(position),position);
    }

    @Override
    public FuelPurchaseListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create the view holder for this adapter
        View view = LayoutInflater.from(activity).inflate(viewId, parent, false);
         return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

       public Button editButton;
        public TextView titleTextView,subtitleTextView,descriptionTextView ;
        public ImageView imageView;
        public View vtop,vsub;
        public TextView txvalue;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_textView);
            subtitleTextView = itemView.findViewById(R.id.subtitle_textView);
            descriptionTextView = itemView.findViewById(R.id.description_textView);
            imageView = itemView.findViewById(R.id.imageView);
            vtop = itemView.findViewById(R.id.icon_top_decoration);
            vsub = itemView.findViewById(R.id.icon_bottom_decoration);
            txvalue = itemView.findViewById(R.id.main_value_textView);
            editButton = itemView.findViewById(R.id.edit_button);
            // The edit button is hidden on every row, and nothing in this adapter shows it again.
            editButton.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the row is being removed or the data awaits layout, and
            // it cannot index items.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Each item is handled as a LinkableListItem, and an item without a target does
            // nothing on tap.
            LinkableListItem item = items.get(getAdapterPosition());
             if (item.getTarget() != null) {
                NavigationHandler.startActivityAnimated(activity, item.getTarget(), item.getTargetExtras());
            }
        }

        public void update(PurchaseDetailsListItem item, int position) {
             if (item == null) {
                return;
            }
              // With three items, row 0 hides its top decoration, row 2 hides its bottom one and
              // row 1 shows both, so the decorations join neighbouring rows.
              if (position == items.size()-1){
                vsub.setVisibility(View.INVISIBLE);
            } else {
                vsub.setVisibility(View.VISIBLE);
            }
            ViewUtils.setTextViewText(titleTextView, item.getTitle());
            ViewUtils.setTextViewText(subtitleTextView, item.getSubtitle());


            // Only the first row shows the main value. Its description is set even when null or
            // empty, while later rows show a description only when it is non-empty.
            if (position == 0){
                vtop.setVisibility(View.INVISIBLE);
                ViewUtils.setTextViewText(txvalue, item.getMainValue());
                descriptionTextView.setText(item.getDescription());
                activity.tolog("ADAPTER VAL "+item.getMainValue()) ;
            } else {
                vtop.setVisibility(View.VISIBLE);
                // Cleared explicitly because a recycled holder may still carry the first row's
                // value.
                txvalue.setText("");
            }
           if ((position>0)&&(item.getDescription()!=null)&&(!item.getDescription().isEmpty())) {
                descriptionTextView.setText(item.getDescription());
            } else if (position>0) {
                descriptionTextView.setText(null);
            }
            // An image resource id wins over a URL when both are set.
            if ((item.getImageId() != 0)|| (item.getImageUrl() != null)) {
                if (item.getImageId() != 0) {
                    ViewUtils.setImageView(imageView, item.getImageId());
                } else if (item.getImageUrl() != null) {
                    ViewUtils.setImageView(imageView, item.getImageUrl());
                }
                // Añadir tintado
                if (imageView !=null && item.getImageTint() != 0) {
                    imageView.setColorFilter(item.getImageTint(), PorterDuff.Mode.SRC_ATOP);
                }
            }
            // The listener is set on every bind because a recycled holder may have been given
            // another item's listener.
            if (item.getClickListener() !=null){
                itemView.setOnClickListener(item.getClickListener());
            } else {
                itemView.setOnClickListener(this);
            }
         }

    }


}
