/*
 * Lists the extra services of one wash product in a nested RecyclerView, showing each extra's
 * name, its price prefixed with "+", and its saving, both formatted for the session language. The
 * product-based constructor delegates to the list constructor with an empty list, then points this
 * class's item and items fields at the product and its extra services. Binding reads those fields.
 * A click toggles an extra's selection through the multi-selection base class, while the row
 * checkboxes stay hidden.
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
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashProduct;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi selection adapter for the extra services of a wash product
 */
public class WashProductsQuerySubListAdapter extends MultiSelectionListAdapter<WashBaseProduct, WashProductsQuerySubListAdapter.ViewHolder> {

    /**
     * The list constructor runs first, so the base class gets its layout and an empty list. The
     * product's extras are then assigned to this class's own items field.
     */
    public WashProductsQuerySubListAdapter(Context context, WashProduct toQueryProduct) {
        this(context, new ArrayList<WashBaseProduct>());

        item = toQueryProduct;
        items = item.getExtraServices();


    }

    /**
     * Hides the inherited items field, so counting, binding and clicks in this class use the
     * product's extras rather than the list given to the base constructor.
     */
    public List<WashBaseProduct> items;
    public WashProduct item;


    @Override
    public int getItemCount() {

        // A null extras list counts as zero rows.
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
     * @param items   List of Items
     */
    public WashProductsQuerySubListAdapter(Context context, List<WashBaseProduct> items) {
        super(context, R.layout.wash_query_sub_product_list_item, items);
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
            if (this.checkBox != null) this.checkBox.setVisibility(View.GONE); //Don't show checkboxes
        }

        @Override
        public void onClick(View v) {
            // A negative adapter position means the holder is no longer tied to a row, so the
            // click is ignored.
            if (this.getAdapterPosition() < 0) return;
            WashBaseProduct item = items.get(this.getAdapterPosition());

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

            // Example: an extra whose formatted price is 2,50 shows +2,50. A missing price or
            // saving leaves null for that view.
            String amount = null;
            if (item.getPrice() != null) {
                amount = "+" + Common_operations.formatAmount(item.getPrice().getTotalAmount(),
                        sessionData
                                .getLanguage());
            }
            ViewUtils.setTextViewText(this.subtitleTextView, amount);

            String desc = null;
            if (item.getSaving() != null) {
                desc = Common_operations.formatAmount(item.getSaving().getTotalAmount(),
                        sessionData
                                .getLanguage());
            }
            ViewUtils.setTextViewText(this.descriptionTextView, desc);

            // The checkbox was hidden in the constructor but still receives the current selection
            // state.
            this.checkBox.setChecked(isSelected(item));

        }
    }

}
