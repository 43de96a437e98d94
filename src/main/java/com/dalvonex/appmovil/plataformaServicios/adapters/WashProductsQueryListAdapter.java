/*
 * Shows wash products as a vertical list in which each row displays the name, the formatted price
 * and saving, an image with a fallback icon, the description parts joined by " + ", and a nested
 * list of the product's extra services. onBindViewHolder passes each product to the row holder's
 * update, which fills the views and installs a new WashProductsQuerySubListAdapter on the inner
 * RecyclerView. A toggle in each row shows or hides the row's recyclerView_group. The holder keeps
 * the toggle state in its own field and finds the product's position through a tag set during
 * binding.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseProductsFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashProduct;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Outer adapter for the product list. The items list is replaced through setItems and is read by
 * binding and by the toggle listener, which looks up the entry at the tagged position.
 */
public class WashProductsQueryListAdapter extends RecyclerView.Adapter<WashProductsQueryListAdapter.WahViewHolder> {

    /**
     * Layout inflated for every row. It is fixed in the constructor, so the adapter has a single
     * view type.
     */
    private final int viewId;
    private List<WashProduct> items;
    private final WashPurchaseProductsFilterActivity activity;
    /**
     * Starts at the int default of 0 and changes only through setSelectedItem.
     */
    private int selectedItemPosition;


    /**
     * The activity is the context for inflating rows, reading resources and strings, building the
     * inner layout managers and looking up SessionData.
     */
    public WashProductsQueryListAdapter(WashPurchaseProductsFilterActivity activity, List<WashProduct> items, WashPurchaseProductsFilterActivity listener) {
        this.activity = activity;
        this.items = items;
        this.viewId = R.layout.wash_purchase_details_product_list_item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Swaps the backing list and redraws every row. The redraw and the size and content logging
     * happen only for a non-null list.
     */
    public void setItems(List<WashProduct> items) {
        this.items = items;
        if (this.items != null) {
            notifyDataSetChanged();
            TrackableActivity.tolog("adapter items "+this.items.size());
            TrackableActivity.tolog("adapter items all "+this.items.toString());
        }
    }

    /**
     * Notifies the newly selected row and then the previously selected one, so both rebind.
     * Nothing is notified when the position is unchanged, and an old value of -1 means there is no
     * previous row to refresh. Example: moving from 2 to 5 rebinds row 5, then row 2.
     */
    public void setSelectedItem(int position) {
        int oldSelected = selectedItemPosition;
        selectedItemPosition = position;
        if (oldSelected != selectedItemPosition) {
            notifyItemChanged(selectedItemPosition);
            if (oldSelected != -1) {
                notifyItemChanged(oldSelected);
            }
        }
    }




    @Override
    public void onBindViewHolder(@NonNull WahViewHolder holder, int position) {
        // update receives the holder itself as its second argument, so inside it holder and this
        // are the same object.
        WashProduct service = items.get(position);
        holder.update(service, holder, position);
    }

    @NonNull
    @Override
    public WahViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params without adding it. RecyclerView attaches the row later.
        View view = LayoutInflater
                .from(activity)
                .inflate(viewId, parent, false);
        final WahViewHolder holder = new WahViewHolder(view);
        // The holder is also stored as the row view's tag.
        view.setTag(holder);
        return holder;
    }


    @Override
    public void onViewAttachedToWindow(@NonNull final WahViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Row holder. Besides its views, it keeps the current inner adapter and isselected, a toggle
     * state that belongs to the holder rather than to a product and is written only by
     * onCheckedChanged.
     */
    public class WahViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private final TextView titleTextView;
        private final TextView subtitleTextView;
        private final TextView descriptionTextView;
        private final TextView mainValueTextView;
        private final TextView secondaryValueTextView;
        private final ImageView imageView;
        private final ToggleButton toggleButton;
        private final Group recyclerViewGroup;
        private final RecyclerView recyclerView;
        private final TextView recyclerViewHeaderTextView;
        private final TextView washDescriptionTextView;
        private final TextView washDescriptionTextViewTitle;
        private boolean isselected = false;
        private WashProductsQuerySubListAdapter adapter;
        private final LinearLayoutManager layoutManager;

        public WahViewHolder(View itemView) {
            super(itemView);
            this.titleTextView = itemView.findViewById(R.id.title_textView);
            this.subtitleTextView = itemView.findViewById(R.id.subtitle_textView);
            this.descriptionTextView = itemView.findViewById(R.id.description_textView);
            this.mainValueTextView = itemView.findViewById(R.id.main_value_textView);
            this.secondaryValueTextView = itemView.findViewById(R.id.secondary_value_textView);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.toggleButton = itemView.findViewById(R.id.toogleButton);
            this.recyclerViewGroup = itemView.findViewById(R.id.recyclerView_group);
            this.recyclerView = itemView.findViewById(R.id.recyclerView);
            this.recyclerViewHeaderTextView = itemView.findViewById(R.id.recyclerView_header_textView);
            this.washDescriptionTextView = itemView.findViewById(R.id.wash_description_textView);
            this.washDescriptionTextViewTitle = itemView.findViewById(R.id.wash_description_title_textView);
            // Each row gets its own vertical layout manager for its inner list of extras. Nested
            // scrolling is turned off so the inner list does not take part in the outer list's
            // scrolling.
            this.layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setNestedScrollingEnabled(false);

            // initial state:
            this.subtitleTextView.setVisibility(View.GONE); // always hidden
            this.descriptionTextView.setVisibility(View.GONE); // always hidden

            // The listener reads the position tag, which is set only in update. setChecked calls
            // the listener only when the checked state actually changes.
            if (this.toggleButton != null) {
                this.toggleButton.setOnCheckedChangeListener(this);
                this.toggleButton.setChecked(isselected);

            }


            // The extras group starts hidden, matching the unchecked state; isselected is always
            // false at this point.
            if (!isselected) {
                this.recyclerViewGroup.setVisibility(View.GONE);
            }

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    activity,
                    DividerItemDecoration.VERTICAL);

            // The divider drawable is tinted with the lightest grey using SRC_ATOP, which keeps
            // the drawable's shape but replaces its colour.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.recyclerview_divider_small);
            drawable.setColorFilter(activity.getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
            dividerItemDecoration.setDrawable(drawable);
            recyclerView.addItemDecoration(dividerItemDecoration);

        }

        /**
         * Joins the description parts with " + " between neighbours and nothing after the last.
         * For example, [Exterior, Interior, Wax] gives "Exterior + Interior + Wax". An empty list
         * leaves the text empty, while the title is still set.
         */
        private void parseWashDescription(final WahViewHolder holder, WashProduct item) {
            String separator;
            TrackableActivity.tolog(" parseWashDesciption " + item.getDescription());
            StringBuilder desc = new StringBuilder();
            List<String> items = item.getDescription();
            TrackableActivity.tolog(" parseWashDesciption " + items.size());
            for (int i = 0; i < items.size(); i++) {
                TrackableActivity.tolog(" parseWashDesciption " + i + "  === " + items.get(i));
                if (i < items.size() - 1) {
                    separator = " + ";
                    desc.append(items.get(i) + separator);
                } else {
                    desc.append(items.get(i));
                }
            }
            holder.washDescriptionTextViewTitle.setText(activity.getResources().getString(R.string.wash_tit_header_content));
            holder.washDescriptionTextView.setText(desc);
        }

        /**
         * Shows the extras header and inner list only when the product has at least one extra
         * service. With none, both are hidden and the header's text and height are cleared, so the
         * header takes no space.
         */
        private void show_wash_tit(WashProduct item, final WahViewHolder holder) {

            //SHOW ALL EXTRAS LIST if contains
            int countextras = item.getExtraServices().size();
            if (countextras <= 0) {
                holder.recyclerViewHeaderTextView.setText("");
                holder.recyclerViewHeaderTextView.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.GONE);
                holder.recyclerViewHeaderTextView.setHeight(0);

            } else {

                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.recyclerViewHeaderTextView.setText(activity.getResources().getString(R.string.wash_extras_header_text));
                // setHeight(0) in the other branch fixes both the minimum and maximum height.
                // Resetting the min and max lines lifts that limit again when a reused holder now
                // shows a product with extras.
                holder.recyclerViewHeaderTextView.setMinLines(0);
                holder.recyclerViewHeaderTextView.setMaxLines(Integer.MAX_VALUE);
                holder.recyclerViewHeaderTextView.setVisibility(View.VISIBLE);
                holder.recyclerView.setVisibility(View.VISIBLE);

            }

        }
        /**
         * Runs when the toggle changes, whether through the user or through setChecked in update.
         * The tag must already hold the Integer position. The handler shows or hides the
         * recyclerView_group found through the toggle's parent, then records the new state in
         * isselected.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            TrackableActivity.tolog(" view change position " + compoundButton.getTag());
            View view = (View) compoundButton.getParent();
            int position = (Integer) compoundButton.getTag();
            WashProduct entry = items.get(position);

            if (b) {
                TrackableActivity.tolog(" view change isChecked A");
                Group recyclerViewGroup = view.findViewById(R.id.recyclerView_group);
                recyclerViewGroup.setVisibility(View.VISIBLE);
                isselected = true;
            } else {
                TrackableActivity.tolog(" view change isChecked B");
                Group recyclerViewGroup = view.findViewById(R.id.recyclerView_group);
                recyclerViewGroup.setVisibility(View.GONE);
                isselected = false;
            }
        }

        /**
         * Fills the row for one product. It returns early for null, which leaves the earlier
         * content in the views. Price and saving are formatted with the session language and
         * cleared when missing. The tag must hold the new position before setChecked runs, because
         * setChecked may call onCheckedChanged, which casts that tag.
         */
        public void update(WashProduct parsedContent, final WahViewHolder holder, int position) {
            if (parsedContent == null) {
                return;
            }

            TrackableActivity.tolog("update holder name" + parsedContent.getName());
            ViewUtils.setTextViewText(this.titleTextView, parsedContent.getName());
            ViewUtils.setTextViewText(this.descriptionTextView, null);


            if (parsedContent.getPrice() != null) {
                ViewUtils.setTextViewText(this.mainValueTextView, Common_operations.formatAmount(parsedContent.getPrice().getTotalAmount(),
                        SessionData.getInstance(activity)
                                .getLanguage()));

            } else {
                ViewUtils.setTextViewText(this.mainValueTextView, null);
            }

            if (parsedContent.getSaving() != null) {
                ViewUtils.setTextViewText(this.secondaryValueTextView, Common_operations.formatAmount(parsedContent.getSaving().getTotalAmount(),
                        SessionData.getInstance(activity)
                                .getLanguage()));
            } else {
                ViewUtils.setTextViewText(this.secondaryValueTextView, null);
            }


            // SHOW IMAGE if available
            if ((parsedContent.getImage() != null) && !parsedContent.getImage().isEmpty()) {
                // Picasso loads the image asynchronously and shows the fallback wash icon on
                // failure. A null or empty image value shows the same icon without loading.
                Picasso.get().load(parsedContent.getImage()).into(this.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // nothing here
                    }

                    @Override
                    public void onError(Exception exception) {
                        ViewUtils.setImageView(imageView, R.drawable.washing_icon_1_5);
                    }
                });
            } else {
                ViewUtils.setImageView(this.imageView, R.drawable.washing_icon_1_5);
            }

            // SHOW WASH EXTRAS TITILE
            this.recyclerViewHeaderTextView.setText(activity.getResources().getString(R.string.wash_extras_header_text));
            // SHOW WASH EXTRAS TITILE section if CONTAINS
            show_wash_tit(parsedContent, holder);

            // SHOW update extras
            updateAdapter(parsedContent);

            // SHOW PARSED WASH DESCRIPTIOn
            parseWashDescription(holder, parsedContent);

            // update toggle button isselected
            if (this.toggleButton != null) {
                toggleButton.setTag(position); // tagging allows to reassign entry reference for every update to a ViewHOlder
                this.toggleButton.setChecked(isselected);
            }


        }



        /**
         * Builds a new sub-adapter from the product on every bind instead of refreshing the
         * earlier one, so the inner list always follows the product bound last.
         */
        public void updateAdapter(WashProduct item) {
            this.adapter = new WashProductsQuerySubListAdapter(activity, item);
            this.recyclerView.setAdapter(adapter);

        }
    }
}
