/*
 * Shows payment methods in a single fixed layout, each row with an optional icon and a card or
 * device description. When the cached client has a personal client, each row also gets a personal
 * or professional label. The client is fetched once at construction, and every bind checks that
 * same reference. setContent swaps the whole list and redraws every row.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.CardValidator;

import java.util.ArrayList;
import java.util.List;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.ViewHolder>
{
    private final Context context;

    /**
     * Replaced wholesale by setContent. getItemCount reads its size directly, so the list must not
     * be null.
     */
    private List<PaymentMethod> items;
    private final Client client;
    private final int viewID;

    public PaymentsAdapter(Context context)
    {
        this(context, new ArrayList<PaymentMethod>());
    }

    private PaymentsAdapter(Context context, List<PaymentMethod> items)
    {
        // Every instance uses the same row layout and starts with an empty list.
        this(context, R.layout.payment_method_recyclerview_item, items);
    }

    private PaymentsAdapter(Context context, int viewID, List<PaymentMethod> items)
    {
        this.context = context;
        this.viewID = viewID;
        this.items = items;
        // The client reference is fetched once here and reused by each bind.
        this.client = CachedData.getInstance(context).getClient();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        PaymentMethod item = items.get(position);
        holder.update(item);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public void setContent(List<PaymentMethod> content)
    {
        items = content;
        // The whole set is redrawn because nothing about which rows changed is known.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(viewID, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public View view;

        public ImageView cardImageView;
        public TextView cardTypeTextView;
        public TextView paymentTypeTextView;

        public ViewHolder(View v)
        {
            super(v);

            view = v;
            cardImageView = v.findViewById(R.id.imageView);
            cardTypeTextView = view.findViewById(R.id.card_type_textView);
            paymentTypeTextView = view.findViewById(R.id.payment_type_textView);
        }

        public void update(PaymentMethod paymentMethod)
        {
            // A null method leaves the row with its previous contents.
            if (paymentMethod == null)
                return;

            // Credit card
            if (PaymentMethod.CARD_ID.equalsIgnoreCase(paymentMethod.getType()))
            {
                // Both type checks ignore case, and a null type falls through to the generic
                // branch.
                cardImageView.setVisibility(View.VISIBLE);
                cardImageView.setImageResource(R.drawable.credit_card_icon);

                ViewUtils.setTextViewText(cardTypeTextView, CardValidator.getCardInfo(paymentMethod.getCardNumber(), paymentMethod.getExpireDate()));
            }
            // VIA-T device
            else if (PaymentMethod.VIAT_ID.equalsIgnoreCase(paymentMethod.getType()))
            {
                cardImageView.setVisibility(View.VISIBLE);
                cardImageView.setImageResource(R.drawable.dispositivo);

                // The card number is shown with a fixed device suffix in parentheses.
                ViewUtils.setTextViewText(cardTypeTextView, paymentMethod.getCardNumber() + " " + "(VIA-T)");
            }
            else
            {
                // For other types the icon is hidden and the raw card number is shown, which may
                // be null.
                cardImageView.setVisibility(View.GONE);

                ViewUtils.setTextViewText(cardTypeTextView, paymentMethod.getCardNumber());
            }

            // The label appears only when the client has a personal client. Each method's
            // professional flag then picks the professional or personal string.
            if (client != null && client.getPersonalClient() != null)
            {
                paymentTypeTextView.setText(context.getResources().getString(paymentMethod.isProfessional() ? R.string.professional : R.string.personal));
                paymentTypeTextView.setVisibility(View.VISIBLE);
            }
            else
                paymentTypeTextView.setVisibility(View.GONE);
        }
    }
}
