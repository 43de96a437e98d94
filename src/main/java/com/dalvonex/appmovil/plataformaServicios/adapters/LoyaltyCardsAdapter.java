/*
 * Lists loyalty cards in a RecyclerView, building on LoadingItemsGenericAdapter. The mode is fixed
 * at construction. VIEW_MODE_DETAILS shows the card type with the number's last four digits, the
 * expiry date and an action icon. VIEW_MODE_TYPE shows the card type's name and emissor and hides
 * the icon. Taps go to a Listener: tapping the row reports onItemSelected and tapping the action
 * icon reports onActionButtonSelected, and neither is reported while that card is loading. While a
 * card loads, a progress bar placeholder sits over its action icon and is removed when the row is
 * rebound after loading.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardDetails;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardType;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LoyaltyCardComplete;
import com.dalvonex.appmovil.utils.Common_operations;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyCardsAdapter extends LoadingItemsGenericAdapter<LoyaltyCardComplete, LoyaltyCardsAdapter.ViewHolder> {

    public static final int VIEW_MODE_DETAILS = 0;
    public static final int VIEW_MODE_TYPE = 1;

    /**
     * Optional; when it is null, taps do nothing.
     */
    private final Listener listener;
    private final int viewMode;

    public interface Listener {

        void onItemSelected(LoyaltyCardsAdapter loyaltyCardsAdapter, int position, LoyaltyCardComplete loyaltyCardComplete);

        void onActionButtonSelected(LoyaltyCardsAdapter loyaltyCardsAdapter, int position, LoyaltyCardComplete loyaltyCardComplete);
    }

    public LoyaltyCardsAdapter(Context context, Listener listener, int viewMode) {
        this(context, listener, viewMode, new ArrayList<LoyaltyCardComplete>());
    }

    public LoyaltyCardsAdapter(Context context, Listener listener, int viewMode, List<LoyaltyCardComplete> items) {
        // Always inflates loyalty_card_list_item, whatever the base class's defaults are.
        super(context, R.layout.loyalty_card_list_item, items);
        this.listener = listener;
        this.viewMode = viewMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(viewId, parent, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public int getViewMode() {
        return viewMode;
    }

    public class ViewHolder extends LoadingItemsGenericAdapter.ViewHolder implements View.OnClickListener{

        private final ImageView imageView;
        private final TextView titleTextView;
        private final TextView subtitleTextView;
        private final ImageView actionImageView;
        /**
         * Progress bar attached over the action icon, kept so that the next bind can remove it.
         */
        private ProgressBar progressBar;


        public ViewHolder(View convertView) {
            super(convertView);

            imageView = (ImageView) convertView.findViewById(R.id.imageView);
            titleTextView = (TextView) convertView.findViewById(R.id.title_textView);
            subtitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textView);
            actionImageView = (ImageView) convertView.findViewById(R.id.action_imageView);

            // The action icon also sends taps to onClick, which tells it apart from the row by
            // comparing the clicked view.
            if (actionImageView != null) {
                actionImageView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            int clickedPosition = getAdapterPosition();
            // A negative value covers NO_POSITION, which a row has while it is being removed or
            // before layout.
            if (clickedPosition < 0) {
                return;
            }
            LoyaltyCardComplete clickedItem = items.get(clickedPosition);
            // A card that is loading ignores both kinds of tap.
            if ((listener != null)  && !isLoading(clickedItem)) {
                if (view == actionImageView) {
                    // The action also needs canLoad, so without multi-click no action starts while
                    // another card is loading. Selecting a row has no such limit.
                    if (canLoad(clickedItem)) {
                        listener.onActionButtonSelected(LoyaltyCardsAdapter.this, clickedPosition, clickedItem);
                    }
                } else {
                    listener.onItemSelected(LoyaltyCardsAdapter.this, clickedPosition, clickedItem);
                }
            }
        }

        /**
         * Example: type "Gold" with number "1234567890" gives "Gold (7890)". A number shorter than
         * four characters is left out, and null details give an empty string.
         */
        private String getTypeAndNumber(LoyaltyCardDetails loyaltyCardDetails) {
            StringBuilder result = new StringBuilder();
            if (loyaltyCardDetails != null) {
                if (loyaltyCardDetails.getType() != null) {
                    result.append(loyaltyCardDetails.getType());
                }
                if ((loyaltyCardDetails.getNumber() != null) && (loyaltyCardDetails.getNumber().length() >= 4)) {
                    result.append(" (");
                    result.append(loyaltyCardDetails.getNumber().substring(loyaltyCardDetails.getNumber().length() - 4));
                    result.append(")");
                }
            }
            return result.toString();
        }

        public void update(LoyaltyCardComplete item) {
            // A card without a type is skipped, and its row keeps whatever it showed before.
            if((item == null) || (item.getCardType() == null)) {
                return;
            }
            LoyaltyCardDetails cardDetails = item.getCardDetails();
            LoyaltyCardType cardType = item.getCardType();
            if (imageView != null) {
                // Loads the card type's image with Picasso and shows the placeholder until it
                // arrives. The null callback means no notice is given of success or failure.
                RequestCreator request = Picasso.get().load(cardType.getImage());
                request.placeholder(R.drawable.loyalty_card_placeholder);
                request.into(imageView, null);
            }
            if (viewMode == VIEW_MODE_DETAILS) {
                ViewUtils.setTextViewText(titleTextView, getTypeAndNumber(cardDetails));
                ViewUtils.setTextViewText(subtitleTextView, cardDetails.getFormattedExpireDate());
            } else {
                ViewUtils.setTextViewText(titleTextView, cardType.getType());
                ViewUtils.setTextViewText(subtitleTextView, cardType.getEmissor());
            }

            if (actionImageView != null) {
                actionImageView.setVisibility((viewMode == VIEW_MODE_DETAILS) ? View.VISIBLE : View.GONE);
            }

            // Any earlier bar is removed before a new one is attached, so a recycled row never
            // shows two bars.
            if (isLoading(item)) {
                if (progressBar != null) {
                    Common_operations.removePlaceHolderProgressBar(progressBar);
                }
                progressBar = Common_operations.attachPlaceHolderProgressBar(actionImageView, R.color.agua_marina, 24);
            } else {
                Common_operations.removePlaceHolderProgressBar(progressBar);
                // Clearing the field records that this row has no bar attached.
                progressBar = null;
            }
        }
    }
}
