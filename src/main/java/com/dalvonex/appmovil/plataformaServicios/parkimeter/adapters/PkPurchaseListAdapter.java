/*
 * Binds purchase detail items into rows of a caller-supplied layout for its
 * ParkimeterReservationResumeActivity, drawn as a vertical sequence. The first row carries the
 * main and secondary values and its description. Later rows blank both values and set a
 * description only when one is non-empty. The decorations above and below each icon are hidden at
 * the ends of the list, and each row shows an icon from a resource id or a URL with an optional
 * tint.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterReservationResumeActivity;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;

import java.util.List;

public class PkPurchaseListAdapter extends RecyclerView.Adapter<PkPurchaseListAdapter.ViewHolder> {

    public ParkimeterReservationResumeActivity activity;
    public List<PurchaseDetailsListItem> items;
    public int viewId;

    public PkPurchaseListAdapter(ParkimeterReservationResumeActivity activity, int viewID,
                                 List<PurchaseDetailsListItem> purchaseDetailsItems) {
        this.activity = activity;
        this.viewId = viewID;
        this.items = purchaseDetailsItems;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleTextView;
        public TextView subtitleTextView;
        public TextView descriptionTextView;
        public TextView txvalue;
        public TextView txahorro;
        public Button editButton;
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
            editButton=(Button) view.findViewById(R.id.edit_button);
            // Hidden once per holder and update never shows it, so no row of this list shows the
            // edit button.
            editButton.setVisibility(View.GONE);
        }

        public void update(PurchaseDetailsListItem item, int position) {

            if (item == null ) return;
            // Hides the bottom decoration on the last row and the top one on the first, so with
            // three items row 0 shows only its bottom, row 1 both and row 2 only its top; a single
            // item shows neither.
            vsub.setVisibility(position == items.size()-1 ? View.INVISIBLE : View.VISIBLE);
            vtop.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);


            int selectionColor = Color.parseColor("#2b2b2b");
            descriptionTextView.setTextColor(selectionColor);
            ViewUtils.setTextViewText(titleTextView, item.getTitle());
            ViewUtils.setTextViewText(subtitleTextView, item.getSubtitle());
            // Description visibility is never set in this method, so it stays as the layout
            // declares it.
            if (position == 0) {
                vtop.setVisibility(View.INVISIBLE);
                ViewUtils.setTextViewText(txvalue, item.getMainValue());
                ViewUtils.setTextViewText(txahorro, item.getSecondaryValue());
                descriptionTextView.setText(item.getDescription());
                TrackableActivity.tolog("ADAPTER VAL "+item.getMainValue());
            }
            if (position > 0) {
                // Cleared so a recycled holder last bound at position 0 does not keep the summary
                // amounts.
                txahorro.setText("");
                txvalue.setText("");
                // When the description is null or empty, the text view keeps whatever it held
                // before, including text from an earlier bind of this holder.
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    descriptionTextView.setText(item.getDescription());
                }

            }


            // The resource id takes precedence over the URL; with neither set, the image is left
            // unchanged.
            if (item.getImageId() != 0 || item.getImageUrl() != null) {

                if (item.getImageId() != 0) {

                    ViewUtils.setImageView(imageView, item.getImageId());

                } else if (item.getImageUrl() != null) {

                    ViewUtils.setImageView(imageView, item.getImageUrl());
                }

                // Only a non-zero tint is applied; no branch here clears an existing color filter.
                if (imageView != null && item.getImageTint() != 0) {
                    imageView.setColorFilter(item.getImageTint(), PorterDuff.Mode.SRC_ATOP);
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

        View v = layoutInflater.inflate(this.viewId, parent, false);

        return new ViewHolder(v);
    }


}
