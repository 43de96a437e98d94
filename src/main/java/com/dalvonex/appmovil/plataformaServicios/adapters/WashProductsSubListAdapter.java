/*
 * Lists wash base products with multi-selection, showing each product's name, formatted price and
 * formatted saving in the session language. It relies on the MultiSelectionListAdapter base for
 * the context, the layout, the list and the selection state, and the one-argument constructor
 * starts from an empty list. A click on a row toggles that product between selected and
 * unselected. Binding a non-null product sets the row's checkbox to match its selection.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashBaseProduct;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi selection adapter for wash products list
 */
public class WashProductsSubListAdapter extends MultiSelectionListAdapter<WashBaseProduct, WashProductsSubListAdapter.ViewHolder> {

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        WashBaseProduct service = items.get(position);
        holder.update(service);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(context)
                .inflate(viewId, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Constructor
     *
     * @param context Context is required
     */
    public WashProductsSubListAdapter(Context context) {
        this(context, new ArrayList<WashBaseProduct>());
    }

    /**
     * Constructor
     *
     * @param context Context is required
     * @param items   List of Items
     */
    public WashProductsSubListAdapter(Context context, List<WashBaseProduct> items) {
        // Every row uses the purchase sub-product layout passed to the base class.
        super(context, R.layout.wash_purchase_sub_product_list_item, items);
    }

    // section: ViewHolder
    public class ViewHolder extends MultiSelectionListAdapter.ViewHolder implements View.OnClickListener {
        private final TextView titleTextView;
        private final TextView subtitleTextView;
        private final TextView descriptionTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.titleTextView = itemView.findViewById(R.id.title_textView);
            this.subtitleTextView = itemView.findViewById(R.id.subtitle_textView);
            this.descriptionTextView = itemView.findViewById(R.id.description_textView);
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive while the holder has no adapter position, such as during removal,
            // are ignored.
            if (this.getAdapterPosition() < 0) return;
            WashBaseProduct item = items.get(this.getAdapterPosition());

            // Flips the selection: an already selected product becomes unselected, and any other
            // product becomes selected.
            if (isSelected(item)) {
                notifyItemUnselected(item);
            } else {
                notifyItemSelected(item);
            }
        }

        public void update(WashBaseProduct item) {
            if (item == null) return;

            SessionData sessionData = SessionData.getInstance(context);

            ViewUtils.setTextViewText(this.titleTextView, item.getName());

            // Unlike the query sub-list, the price has no "+" prefix. A missing price or saving
            // leaves the matching text null.
            String amount = null;
            if (item.getPrice() != null) {
                amount = Common_operations.formatAmount(item.getPrice().getTotalAmount(),
                        sessionData.getLanguage());
            }
            ViewUtils.setTextViewText(this.subtitleTextView, amount);

            String desc = null;
            if (item.getSaving() != null) {
                desc = Common_operations.formatAmount(item.getSaving().getTotalAmount(),
                        sessionData.getLanguage());
            }
            ViewUtils.setTextViewText(this.descriptionTextView, desc);

            // Syncs the checkbox with the selection state each time the row is bound, since a
            // reused holder may still show the earlier product's state.
            this.checkBox.setChecked(isSelected(item));

        }
    }

}
