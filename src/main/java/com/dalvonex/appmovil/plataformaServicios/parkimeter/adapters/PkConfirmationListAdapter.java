/*
 * Binds purchase detail items into rows of a layout whose resource id the caller supplies, for its
 * ParkimeterReservationConfirmationActivity. The first row is the summary: it shows the main and
 * secondary values and always shows its description. Later rows blank both values and show a
 * description only when one is non-empty. Each row also shows an icon from a resource id or,
 * failing that, a URL, optionally tinted.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterReservationConfirmationActivity;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;

import java.util.List;

public class PkConfirmationListAdapter extends RecyclerView.Adapter<PkConfirmationListAdapter.ViewHolder> {

    public ParkimeterReservationConfirmationActivity activity;
    public List<PurchaseDetailsListItem> items;
    /**
     * Layout resource inflated for every row; it must contain the ids looked up in ViewHolder,
     * such as title_textView and main_value_textView.
     */
    public int viewid;

    public PkConfirmationListAdapter(ParkimeterReservationConfirmationActivity activity, int viewID,
                                     List<PurchaseDetailsListItem> purchaseDetailsItems) {
        this.activity = activity;
        this.items = purchaseDetailsItems;
        this.viewid = viewID;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleTextView;
        public TextView subtitleTextView;
        public TextView txvalue;
        public TextView txahorro;
        public TextView descriptionTextView;
        public View vtop;
        public View vsub;

        public ViewHolder(View view) {
            super(view);

            titleTextView = (TextView) view.findViewById(R.id.title_textView);
            subtitleTextView = (TextView) view.findViewById(R.id.subtitle_textView);

            descriptionTextView = (TextView) view.findViewById(R.id.description_textView);

            imageView = (ImageView) view.findViewById(R.id.imageView);

            vtop = view.findViewById(R.id.icon_top_decoration);
            vsub = view.findViewById(R.id.icon_bottom_decoration);

            txvalue=(TextView) view.findViewById(R.id.main_value_textView);
            txahorro=(TextView) view.findViewById(R.id.secondary_value_textView);


        }

        /**
         * Position is the adapter position, not a field of the item, so the same item shows
         * differently at index 0 than further down.
         */
        public void update(PurchaseDetailsListItem item, int position) {

            // A null entry returns early with no view touched.
            if (item == null ) return;
            items.size();


          // Hidden first because holders are recycled, so a row that showed a description keeps it
          // only if a branch below shows it again.
          descriptionTextView.setVisibility(View.GONE);

            int selectionColor = Color.parseColor("#2b2b2b");
            descriptionTextView.setTextColor(selectionColor);
            ViewUtils.setTextViewText(titleTextView, item.getTitle());
            ViewUtils.setTextViewText(subtitleTextView, item.getSubtitle());
            if (position == 0) {
                ViewUtils.setTextViewText(txahorro, item.getSecondaryValue());
                ViewUtils.setTextViewText(txvalue, item.getMainValue());

                descriptionTextView.setText(item.getDescription());
                TrackableActivity.tolog("ADAPTER VAL "+item.getMainValue());
                descriptionTextView.setVisibility(View.VISIBLE);
            }
            if (position > 0) {
                // Cleared because holders are recycled: a holder last bound at position 0 would
                // otherwise still show the summary amounts.
                txahorro.setText("");
                txvalue.setText("");
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    descriptionTextView.setText(item.getDescription());
                    descriptionTextView.setVisibility(View.VISIBLE);
                }

            }

            // The resource id wins over the URL, so an item with both set loads only the resource;
            // when neither is set, the image view is not touched at all.
            if (item.getImageId() != 0 || item.getImageUrl() != null) {

                if (item.getImageId() != 0) {

                    ViewUtils.setImageView(imageView, item.getImageId());

                } else if (item.getImageUrl() != null) {

                    ViewUtils.setImageView(imageView, item.getImageUrl());
                }

                // A tint of 0 counts as no tint and clears any filter a recycled row carried, so
                // an untinted icon is not drawn in the previous row's colour.
                if (imageView != null && item.getImageTint() != 0) {
                    imageView.setColorFilter(item.getImageTint(), PorterDuff.Mode.SRC_ATOP);
                } else if (imageView != null) {
                    imageView.clearColorFilter();
                }
            }
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(this.items.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);

        View v = layoutInflater.inflate(this.viewid, parent, false);

        return new ViewHolder(v);
    }


}
