/*
 * Lists wash products with a radio button per row. The selected row also expands a nested
 * RecyclerView of that product's extra services and a joined description. The selection is one
 * index shared by all holders; setSelectedItem rebinds only the old and new rows and tells the
 * Listener once per change. Each bind builds a fresh WashProductsSubListAdapter for the row. When
 * the selected row is bound, its sub-adapter is remembered so that getSelectedSubItems can read
 * the chosen extras. Product images load through Picasso with a local washing icon as fallback,
 * and amounts are formatted in the session language.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseProductsFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashBaseProduct;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashProduct;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WashProductsNestedListAdapter extends RecyclerView.Adapter<WashProductsNestedListAdapter.ViewHolder> {

    /**
     * The activity serves as the Context for inflation, resources and SessionData lookups, and for
     * building the sub-adapters.
     */
    private final WashPurchaseProductsFilterActivity context;
    private final List<WashProduct> items;
    private final Listener listener;
    /**
     * No constructor assigns this field, so it starts at Java's default 0 and the first row counts
     * as selected until setSelectedItem is called. -1 is handled as no selection.
     */
    private int selectedItemPosition;
    /**
     * The sub-adapter of the selected row as last bound; null until that row has been bound.
     */
    private WashProductsSubListAdapter selectedItemSubListAdapter;
    /**
     * Layout resource inflated for each row; constructors without it use
     * wash_purchase_product_list_item.
     */
    private final int viewId;

    public WashProductsNestedListAdapter(WashPurchaseProductsFilterActivity context) {
        this(context, null);
    }

    public WashProductsNestedListAdapter(WashPurchaseProductsFilterActivity context, Listener listener) {
        this(context, R.layout.wash_purchase_product_list_item, listener);
    }

    public WashProductsNestedListAdapter(WashPurchaseProductsFilterActivity context, int viewId, Listener listener) {
        this(context, viewId, new ArrayList<WashProduct>(), listener);
    }

    public WashProductsNestedListAdapter(WashPurchaseProductsFilterActivity context, List<WashProduct> items, Listener listener) {
        this(context, R.layout.wash_purchase_product_list_item, items, listener);
    }

    public WashProductsNestedListAdapter(WashPurchaseProductsFilterActivity context, int viewId, List<WashProduct> items, Listener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.viewId = viewId;
    }

    @NonNull
    @Override
    public WashProductsNestedListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WashProductsNestedListAdapter.ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public WashProduct getSelectedItem() {
        // Only -1 maps to null; any other index goes straight to items.get.
        return selectedItemPosition != -1 ? items.get(selectedItemPosition) : null;
    }

    public List<WashBaseProduct> getSelectedSubItems() {
        // Null until the selected row has been bound at least once.
        return selectedItemSubListAdapter != null ? selectedItemSubListAdapter.getSelectedItems() : null;
    }

    public void setSelectedItem(int selectedItemPosition) {
        int oldSelectedItemPosition = this.selectedItemPosition;

        this.selectedItemPosition = selectedItemPosition;

        // Choosing the current row again does nothing. For example, moving from 0 to 2 rebinds
        // rows 2 and 0, then the listener gets (2, items[2]).
        if (oldSelectedItemPosition != selectedItemPosition) {
            notifyItemChanged(selectedItemPosition);
            // Skipped for -1 because there is no previous row to redraw.
            if (oldSelectedItemPosition != -1) notifyItemChanged(oldSelectedItemPosition);
            if (listener != null) listener.notifyItemSelected(selectedItemPosition, getSelectedItem());
        }
    }

    public interface Listener {

        void notifyItemSelected(int position, WashProduct washproduct);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView titleTextView;
        private final TextView subtitleTextView;
        private final TextView descriptionTextView;
        private final TextView mainValueTextView;
        private final TextView secondaryValueTextView;
        private final ImageView imageView;
        private final RadioButton radioButton;

        private final TextView recyclerViewHeaderTextView;
        /**
         * A ConstraintLayout Group applies its visibility to all the views it references, so one
         * call shows or hides the selected row's expanded block.
         */
        private final Group recyclerViewGroup;
        private final RecyclerView recyclerView;
        private final LinearLayoutManager layoutManager;
        /**
         * Replaced on every bind by updateAdapter, so it always matches the product this holder
         * last showed.
         */
        private WashProductsSubListAdapter adapter;
        private final TextView washDescriptionTextView;
        private final TextView washDescriptionTextViewTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.title_textView);
            subtitleTextView = itemView.findViewById(R.id.subtitle_textView);
            descriptionTextView = itemView.findViewById(R.id.description_textView);
            mainValueTextView = itemView.findViewById(R.id.main_value_textView);
            secondaryValueTextView = itemView.findViewById(R.id.secondary_value_textView);
            imageView = itemView.findViewById(R.id.imageView);
            radioButton = itemView.findViewById(R.id.radioButton);

            recyclerViewHeaderTextView = itemView.findViewById(R.id.recyclerView_header_textView);
            recyclerViewGroup = itemView.findViewById(R.id.recyclerView_group);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            // Must run after recyclerView is found. It gives the holder a non-null adapter before
            // its first bind.
            updateAdapter(new ArrayList<WashBaseProduct>());
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // With nested scrolling off, the inner list does not scroll on its own inside the
            // outer list.
            recyclerView.setNestedScrollingEnabled(false);

            subtitleTextView.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.GONE);

            DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
            Drawable drawable = context.getResources().getDrawable(R.drawable.recyclerview_divider_small);
            // Tints the divider drawable light grey; SRC_ATOP keeps the drawable's shape and
            // replaces its colour.
            drawable.setColorFilter(context.getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
            divider.setDrawable(drawable);
            recyclerView.addItemDecoration(divider);
            washDescriptionTextView = itemView.findViewById(R.id.wash_description_textView);
            washDescriptionTextViewTitle = itemView.findViewById(R.id.wash_description_title_textView);

            // The null check allows a layout without a radioButton here. Clicks on the row and on
            // the radio button both go to onClick and select the row.
            if (radioButton != null) radioButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // setSelectedItem ignores a tap on the row that is already selected.
            setSelectedItem(getAdapterPosition());
        }

        public void update(WashProduct washProduct) {
            if (washProduct == null) return;

            // A fresh sub-adapter on each bind means a recycled holder never shows the extras of
            // its previous product.
            updateAdapter(washProduct.getExtraServices());

            ViewUtils.setTextViewText(titleTextView, washProduct.getName());
            // The description view is hidden in the constructor and cleared here; the joined
            // description goes to washDescriptionTextView instead.
            ViewUtils.setTextViewText(descriptionTextView, null);

            if (washProduct.getPrice() != null) {
                // The price's total amount is formatted with the session's language; a null price
                // passes null for the main value.
                ViewUtils.setTextViewText(mainValueTextView, Common_operations.formatAmount(washProduct.getPrice().getTotalAmount(), SessionData.getInstance(context).getLanguage()));

            } else
                ViewUtils.setTextViewText(mainValueTextView, null);

            // The saving follows the same rule in the secondary value view.
            if (washProduct.getSaving() != null) {
                ViewUtils.setTextViewText(secondaryValueTextView, Common_operations.formatAmount(washProduct.getSaving().getTotalAmount(), SessionData.getInstance(context).getLanguage()));
            } else
                ViewUtils.setTextViewText(secondaryValueTextView, null);

            TrackableActivity.tolog(" image url" + washProduct.getImage());
            // A null or empty URL uses the local washing icon directly. A failed Picasso load
            // falls back to the same icon in onError, and a successful one needs no further work.
            if (washProduct.getImage() != null && !washProduct.getImage().isEmpty()) {
                Picasso.get().
                        load(washProduct.getImage()).
                        into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                ViewUtils.setImageView(imageView, R.drawable.washing_icon_1_5);
                            }
                        });
            } else
                ViewUtils.setImageView(imageView, R.drawable.washing_icon_1_5);

            int countExtras=washProduct.getExtraServices().size();

            // With no extras, the header is emptied, hidden and given zero height. The two
            // visibility lines after it evaluate to GONE for an empty list.
            if (countExtras <= 0) {
                System.out.println("update holder countextras A " + countExtras);
                recyclerViewHeaderTextView.setText("");
                recyclerViewHeaderTextView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerViewHeaderTextView.setHeight(0);
                recyclerViewHeaderTextView.setVisibility(washProduct.getExtraServices() != null && !washProduct.getExtraServices().isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(washProduct.getExtraServices() != null && !washProduct.getExtraServices().isEmpty() ? View.VISIBLE : View.GONE);
            } else {

                // TextView.setHeight fixes both the minimum and maximum height, so these calls
                // undo the setHeight(0) a recycled holder may have received in the empty branch.
                recyclerViewHeaderTextView.setMinHeight(0);
                recyclerViewHeaderTextView.setMaxHeight(Integer.MAX_VALUE);
                recyclerViewHeaderTextView.setText(context.getResources().getString(R.string.wash_extras_header_text));
                recyclerViewHeaderTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                TrackableActivity.tolog("update holder countextras B "+ countExtras);
            }

            TrackableActivity.tolog(" parseWashDesciption " + washProduct.getDescription());
            // Joins the description lines with " + " between them and nothing after the last. For
            // example, ["Exterior","Wax"] gives "Exterior + Wax", a single line gives itself, and
            // an empty list gives empty text.
            StringBuilder desc_wash = new StringBuilder();
            List<String> desc_wash_list = washProduct.getDescription();
            TrackableActivity.tolog(" parseWashDesciption " + desc_wash_list.size());

            for (int i = 0; i < desc_wash_list.size(); i++) {
                TrackableActivity.tolog(" parseWashDesciption " + i + "  === " + desc_wash_list.get(i));
                if (i < (desc_wash_list.size() - 1)) {
                    desc_wash.append(desc_wash_list.get(i) + " + ");
                } else {
                    desc_wash.append(desc_wash_list.get(i));
                }
            }
            washDescriptionTextViewTitle.setText(context.getResources().getString(R.string.wash_tit_header_content));
            washDescriptionTextView.setText(desc_wash);

            // Binding the selected row publishes its sub-adapter, so getSelectedSubItems reads the
            // extras chosen in that row.
            if (selectedItemPosition == getAdapterPosition()) {
                selectedItemSubListAdapter = adapter;

                // Even on the selected row, the block stays hidden when the product has no
                // description lines.
                recyclerViewGroup.setVisibility(washProduct.getDescription() != null && !washProduct.getDescription().isEmpty() ? View.VISIBLE : View.GONE);
                radioButton.setChecked(true);
            } else {
                recyclerViewGroup.setVisibility(View.GONE);
                radioButton.setChecked(false);
            }
        }

        /**
         * Replaces both the holder's adapter field and the RecyclerView's adapter, so the two
         * always refer to the same sub-list.
         */
        public void updateAdapter(List<WashBaseProduct> subItems) {
            adapter = new WashProductsSubListAdapter(context, subItems);
            recyclerView.setAdapter(adapter);
        }

    }

}
