/*
 * Lists promotions with their name and formatted total cost, shows a spinner over a row's arrow
 * while that promotion is loading, and forwards row taps to a Listener. Item storage, the loading
 * checks (isLoading, canLoad) and the session come from LoadingItemsGenericAdapter.
 * onBindViewHolder looks up the promotion by position, and the ViewHolder's update writes it into
 * the row.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Promotion;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.ArrayList;
import java.util.List;

public class PromotionsAdapter extends LoadingItemsGenericAdapter<Promotion, PromotionsAdapter.ViewHolder> {

    /**
     * May be null; taps are then ignored.
     */
    private final Listener listener;

    public interface Listener {
        void onItemClick(Promotion item);
    }

    public PromotionsAdapter(Context context, Listener listener) {
        this(context, listener, R.layout.promotion_list_item);
    }

    @SuppressWarnings({"SameParameterValue"})
    public PromotionsAdapter(Context context, Listener listener, @LayoutRes int viewId) {
        // Supplies a fresh empty ArrayList as the starting item list.
        this(context, listener, viewId, new ArrayList<Promotion>());
    }

    public PromotionsAdapter(Context context, Listener listener, List<Promotion> itemList){
        this(context, listener, R.layout.promotion_list_item, itemList);
    }

    public PromotionsAdapter(Context context, Listener listener, @LayoutRes int viewId, List<Promotion> itemList) {
        super(context, viewId, itemList);
        this.listener = listener;
    }

    @Override
    public PromotionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, @SuppressWarnings("UnusedParameters") int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(viewId, parent, false);
        return new PromotionsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PromotionsAdapter.ViewHolder holder, final int position) {
        holder.update(items.get(position));
    }

    public class ViewHolder extends LoadingItemsGenericAdapter.ViewHolder {
        private final TextView titleTextView;
        private final TextView mainValueTextView;
        private final ImageView arrowImageView;
        private ProgressBar progressBar;

        public ViewHolder(View v) {
            super(v);
            titleTextView      = v.findViewById(R.id.title_textView);
            mainValueTextView  = v.findViewById(R.id.main_value_textView);
            arrowImageView     = v.findViewById(R.id.arrow_imageView);
        }

        /**
         * Reports a tap only when the holder is still bound (getAdapterPosition returns -1 during
         * removal or before layout) and the inherited canLoad check accepts the promotion.
         */
        @Override
        public void onClick(@SuppressWarnings("UnusedParameters") View v) {
            if (getAdapterPosition() < 0) return;
            Promotion item = items.get(getAdapterPosition());
            if (listener != null && canLoad(item)) {
                listener.onItemClick(item);
            }
        }

        /**
         * A null promotion leaves the row showing whatever a recycled holder last displayed.
         */
        public void update(Promotion item) {
            if(item==null){
                return;
            }

            ViewUtils.setTextViewText(titleTextView, item.getName());
            // The total comes from Promotion.calculateTotalCost and is formatted for the session's
            // language.
            ViewUtils.setTextViewText(mainValueTextView, Common_operations.formatAmount(item.calculateTotalCost(), session.getLanguage()));

            if (isLoading(item)) {
                // The spinner is created lazily and at most once per holder, so rebinding a
                // loading row does not stack a second placeholder over the arrow.
                if (progressBar == null) {
                    progressBar = Common_operations.attachPlaceHolderProgressBar(arrowImageView, R.color.agua_marina);
                }
            } else {
                // When loading ends, the placeholder is removed and the field is reset, so the
                // next loading phase attaches a new one.
                Common_operations.removePlaceHolderProgressBar(progressBar);
                progressBar = null;
            }
        }
    }
}
