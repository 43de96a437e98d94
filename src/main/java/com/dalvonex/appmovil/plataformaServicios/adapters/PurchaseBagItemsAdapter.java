/*
 * Shows the contents of a purchase bag as one card per item: the promotion name, each fee net of
 * its discount beside the struck-through discount, and a delete icon that becomes a spinner while
 * that item's removal is pending. A tap on the icon calls addDeletingItem, which records the item
 * in deletingItems, rebinds the row and tells the Listener. The caller later resolves it with
 * deleteItem when the item is gone or updateLoadingFinishedItem when it stays. Both report through
 * isDeletingItems whether any removal is still pending, and hideButtons can hide icon and spinner
 * on every row.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Promotion;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PurchaseBagItem;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.ArrayList;
import java.util.List;

public class PurchaseBagItemsAdapter extends RecyclerView.Adapter<PurchaseBagItemsAdapter.ViewHolder> {

    private final Context context;
    private final Listener listener;
    private final int viewID;
    private final SessionData session;
    /**
     * Holds items whose deletion has started but is not yet resolved. Membership relies on
     * PurchaseBagItem.equals through contains and remove, and update reads it to choose between
     * spinner and delete icon.
     */
    private final List<PurchaseBagItem> deletingItems;
    /**
     * Not final because setContent swaps in a new list; the adapter keeps the caller's list object
     * and removes from it in deleteItem.
     */
    private List<PurchaseBagItem> items;
    /**
     * When true, every bound row hides both the delete icon and the spinner, whatever
     * deletingItems holds.
     */
    private boolean hideButtonsFlag;

    public interface Listener {
        void onItemDeleteClick(@SuppressWarnings("UnusedParameters") int position, @SuppressWarnings("UnusedParameters") PurchaseBagItem item);
        void isDeletingItems(boolean isDeleting);
    }

    public PurchaseBagItemsAdapter(Context context, Listener listener) {
        this(context, listener, new ArrayList<PurchaseBagItem>());
    }

    /**
     * Supplies a no-op Listener, so taps still mark rows as deleting but nothing outside is told.
     */
    public PurchaseBagItemsAdapter(Context context, List<PurchaseBagItem> itemList) {
        this(context, new Listener() {
            @Override
            public void onItemDeleteClick(@SuppressWarnings("UnusedParameters") int position, @SuppressWarnings("UnusedParameters") PurchaseBagItem item) { }

            @Override
            public void isDeletingItems(boolean isDeleting) { }
        }, itemList);
    }

    public PurchaseBagItemsAdapter(Context context, Listener listener, List<PurchaseBagItem> itemList) {
        this(context, listener, R.layout.purchase_bag_details_recyclerview_item, itemList);
    }

    @SuppressWarnings("SameParameterValue")
    public PurchaseBagItemsAdapter(Context context, Listener listener, @LayoutRes int viewID, List<PurchaseBagItem> itemList) {
        this.context = context;
        this.listener = listener;
        this.viewID = viewID;
        items = itemList;
        deletingItems = new ArrayList<>();
        session = SessionData.getInstance(context);
        hideButtonsFlag = false;
    }

    /**
     * Replaces the list and rebinds every row; deletingItems is left as it was.
     */
    public void setContent(List<PurchaseBagItem> itemList){
        items = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PurchaseBagItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, @SuppressWarnings("UnusedParameters") int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(viewID, parent, false);
        return new PurchaseBagItemsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PurchaseBagItemsAdapter.ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    /**
     * A second tap on a row already in deletingItems does nothing, so the listener hears about
     * each pending deletion once. notifyItemChanged makes the row rebind with the spinner in place
     * of the icon.
     */
    private void addDeletingItem(int position){
        PurchaseBagItem item = items.get(position);
        if(!deletingItems.contains(item)){
            deletingItems.add(item);
            notifyItemChanged(position);
            if(listener != null){
                listener.onItemDeleteClick(position, item);
                listener.isDeletingItems(true);
            }
        }
    }

    /**
     * The index is read while the item is still in the list, because after items.remove, indexOf
     * would return -1. The listener is then told whether other deletions remain, even when the
     * item was not found. For example, with two items deleting, the first deleteItem reports true
     * and the second reports false.
     */
    public void deleteItem(PurchaseBagItem item){
        if(items.contains(item)){
            notifyItemRemoved(items.indexOf(item));
            items.remove(item);
            deletingItems.remove(item);
        }
        if(listener != null){
            listener.isDeletingItems(!deletingItems.isEmpty());
        }
    }

    /**
     * Ends a deletion that left the item in the bag: the row is rebound so the delete icon
     * returns, and the listener learns whether any removal is still pending.
     */
    public void updateLoadingFinishedItem(PurchaseBagItem item){
        if(items.contains(item)){
            notifyItemChanged(items.indexOf(item));
            deletingItems.remove(item);
        }
        if(listener != null){
            listener.isDeletingItems(!deletingItems.isEmpty());
        }
    }

    /**
     * Only sets the flag; rows change on their next bind unless the two-argument form is called
     * with update true.
     */
    public void hideButtons(boolean hideButtons){
        hideButtons(hideButtons, false);
    }

    public void hideButtons(boolean hideButtons, boolean update){
        hideButtonsFlag = hideButtons;
        if(update){
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView promotionNameTextView;
        private final TextView anualFeeDiscountTextView;
        private final TextView anualFeeAmountTextView;
        private final TextView deviceRegistrationDiscountTextView;
        private final TextView deviceRegistrationAmountTextView;
        private final TextView deliveryDiscountTextView;
        private final TextView deliveryAmountTextView;
        private final TextView taxesPercentageTextView;
        private final TextView taxesDiscountTextView;
        private final TextView taxesAmountTextView;
        private final TextView totalAmountLabelTextView;
        private final TextView totalAmountTextView;
        private final ImageView deleteImageView;
        private final ProgressBar progressBar;
        public View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            promotionNameTextView = v.findViewById(R.id.product_value_textView);
            anualFeeDiscountTextView = view.findViewById(R.id.anual_service_fee_discount_textView);
            anualFeeAmountTextView = view.findViewById(R.id.anual_service_fee_amount_textView);
            deviceRegistrationDiscountTextView = view.findViewById(R.id.device_registration_discount_textView);
            deviceRegistrationAmountTextView = view.findViewById(R.id.device_registration_amount_textView);
            deliveryDiscountTextView = view.findViewById(R.id.delivery_discount_textView);
            deliveryAmountTextView = view.findViewById(R.id.delivery_amount_textView);
            taxesPercentageTextView = view.findViewById(R.id.taxes_textView);
            taxesDiscountTextView = view.findViewById(R.id.taxes_discount_textView);
            taxesAmountTextView = view.findViewById(R.id.taxes_amount_textView);
            totalAmountLabelTextView = view.findViewById(R.id.total_amount_label_textView);
            totalAmountTextView = view.findViewById(R.id.total_amount_textView);
            deleteImageView = view.findViewById(R.id.delete_imageView);
            progressBar = view.findViewById(R.id.progressBar);

            // Tints the spinner aqua; the check skips this when no context was given.
            if(context != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
            }

            // OR-ing STRIKE_THRU_TEXT_FLAG into the current flags keeps the other paint flags, so
            // the discount amounts show crossed out.
            anualFeeDiscountTextView.setPaintFlags(anualFeeDiscountTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            deviceRegistrationDiscountTextView.setPaintFlags(deviceRegistrationDiscountTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            deliveryDiscountTextView.setPaintFlags(deliveryDiscountTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            taxesDiscountTextView.setPaintFlags(taxesDiscountTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            deleteImageView.setOnClickListener(this);
        }

        /**
         * A null amount always passes null. A non-null amount is formatted for the session
         * language only when it is positive, or at any value when alwaysShowZeroValues is true.
         * For example, 0.0 with false passes null, so a zero discount shows nothing, while 0.0
         * with true shows a formatted zero fee.
         */
        private void setAmountTextViewText(TextView textView, Double amount, boolean alwaysShowZeroValues){
            if(amount != null && (alwaysShowZeroValues || amount > 0d)){
                ViewUtils.setTextViewText(textView, Common_operations.formatAmount(amount, session.getLanguage()));
            }else{
                ViewUtils.setTextViewText(textView, null);
            }
        }

        @Override
        public void onClick(@SuppressWarnings("UnusedParameters") View v) {
            // Ignores taps that arrive after the row lost its adapter position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            addDeletingItem(getAdapterPosition());
        }

        public void update(PurchaseBagItem item) {
            // Rows with no item or no promotion are left untouched and keep a recycled holder's
            // previous contents.
            if(item == null || item.getPromotion() == null) {
                return;
            }

            Promotion promotion = item.getPromotion();
            ViewUtils.setTextViewText(promotionNameTextView, promotion.getName());
            setAmountTextViewText(anualFeeDiscountTextView, promotion.calculateMaintenanceDiscount(), false);
            // Each fee shown is its cost minus its discount: a maintenance cost of 100 with a
            // discount of 20 shows 20 struck through and 80 as the fee.
            setAmountTextViewText(anualFeeAmountTextView, promotion.getMaintenanceCost() - promotion.calculateMaintenanceDiscount(), true);
            setAmountTextViewText(deviceRegistrationDiscountTextView, promotion.calculateDeviceDiscount(), false);
            setAmountTextViewText(deviceRegistrationAmountTextView, promotion.getCurrentCost() - promotion.calculateDeviceDiscount(), true);
            setAmountTextViewText(deliveryDiscountTextView, promotion.calculateDeliveryDiscount(), false);
            setAmountTextViewText(deliveryAmountTextView, promotion.getDeliveryCost() - promotion.calculateDeliveryDiscount(), true);
            // The three tax fields are always blanked.
            ViewUtils.setTextViewText(taxesPercentageTextView, null);
            ViewUtils.setTextViewText(taxesDiscountTextView, null);
            ViewUtils.setTextViewText(taxesAmountTextView, null);
            // The total is still written, but it and its label are hidden right after.
            setAmountTextViewText(totalAmountTextView, promotion.calculateTotalCost(), true);
            totalAmountLabelTextView.setVisibility(View.GONE);
            totalAmountTextView.setVisibility(View.GONE);

            // INVISIBLE hides a view but keeps its space in the layout; only the idle spinner uses
            // GONE.
            if(hideButtonsFlag){
                progressBar.setVisibility(View.INVISIBLE);
                deleteImageView.setVisibility(View.INVISIBLE);
            }else{
                // A pending deletion swaps the icon for the spinner, and because invisible views
                // receive no taps, the icon cannot be pressed again.
                if(deletingItems.contains(item)) {
                    progressBar.setVisibility(View.VISIBLE);
                    deleteImageView.setVisibility(View.INVISIBLE);
                }else{
                    progressBar.setVisibility(View.GONE);
                    deleteImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
