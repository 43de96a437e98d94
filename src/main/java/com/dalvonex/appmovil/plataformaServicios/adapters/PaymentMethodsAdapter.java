/*
 * Lists a user's saved payment methods, choosing each row's layout from the item's service type.
 * Layout resource IDs serve directly as view types, so onCreateViewHolder inflates whatever
 * getItemViewType returns. Each holder wires its change, delete and default buttons to separate
 * click listener classes that receive the holder. update fills the row according to the item's
 * lowercased type. notifyActionStarted and notifyActionCompleted are meant to be called as a pair
 * around an action: they clear and restore the public clickable flag and add and remove a
 * placeholder progress bar.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;

import app.common.base.strings.DebugLog;
import app.ui.adapters.PaymentMethodDefaultClickListener;
import app.ui.adapters.PaymentMethodDeleteClickListener;
import app.ui.adapters.PaymentMethodItemButtonClickListener;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.ViewHolder> {
    /**
     * Both constants are layout resource IDs that double as view type values.
     */
    private static final int DEFAULT_VIEW = R.layout.payment_method_editable_item;
    private static final int ONLINE_VIEW = R.layout.payment_method_online_item;
    private final Context context;
    private final int viewId;
    /**
     * This is the list passed in by the caller, exposed both publicly and through getItems, so
     * edits made elsewhere show up on the next bind.
     */
    public final List<PaymentMethod> items;
    public final Listener listener;
    /**
     * Cleared by notifyActionStarted and restored by notifyActionCompleted. Nothing in this file
     * reads it.
     */
    public boolean clickable;
    /**
     * Holds only the bar from the most recent notifyActionStarted, so a second start before
     * completion replaces the reference.
     */
    private ProgressBar actionProgressBar;

    public PaymentMethodsAdapter(Context context, Listener listener, int viewId) {
        // A custom layout ID combined with an empty list that the caller fills through the items
        // field.
        this(context, listener, viewId, new ArrayList<PaymentMethod>());
    }

    public PaymentMethodsAdapter(Context context, Listener listener, List<PaymentMethod> items) {
        this(context, listener, DEFAULT_VIEW, items);
    }

    private PaymentMethodsAdapter(Context context, Listener listener, int viewId, List<PaymentMethod> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.viewId = viewId;
        // New adapters start clickable.
        this.clickable = true;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PaymentMethod item = items.get(position);
        holder.update(item);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Items whose service type matches the online identifier get the online layout. All
        // others, including null items, get the adapter's layout.
        PaymentMethod item = items.get(position);
        // Online service type
        if (item != null && PaymentMethod.SERVICE_TYPE_ONLINE.equals(item.getServiceType()))
            return ONLINE_VIEW;
        return viewId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout ID, so it is inflated directly without any mapping.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    public List<PaymentMethod> getItems() {
        return this.items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleTextView;
        public TextView subtitleTextView;
        public Button button;
        public ImageView deleteButton;
        public ImageView defaultButton;

        public ViewHolder(View v) {
            super(v);

            imageView = v.findViewById(R.id.imageView);
            titleTextView = v.findViewById(R.id.title_textView);
            subtitleTextView = v.findViewById(R.id.subtitle_textView);
            button = v.findViewById(R.id.button);
            deleteButton = v.findViewById(R.id.deleteButton);
            defaultButton = v.findViewById(R.id.defaultButton);

            // Layouts without a change button skip this block. Visibility is computed once when
            // the holder is created: the button shows only when the app configuration allows
            // changing payment methods and checkClientColective with "210" is false for the cached
            // client.
            if (button != null) {
                CachedData cachedData = CachedData.getInstance(context);
                boolean showChangeButton = cachedData.getAppConfiguration().canChangePaymentMethods()
                && !Client.checkClientColective("210", cachedData.getClient());
                button.setVisibility(showChangeButton ? View.VISIBLE : View.GONE);
                button.setOnClickListener(new PaymentMethodItemButtonClickListener(this));
            }
            if (deleteButton != null)
                deleteButton.setOnClickListener(new PaymentMethodDeleteClickListener(this));
            if (defaultButton != null)
                defaultButton.setOnClickListener(new PaymentMethodDefaultClickListener(this));
        }

        /**
         * The validator receives only the first four characters, or an empty string when the
         * number is null or shorter than four characters. Both views are made visible first, so a
         * recycled row that an earlier bind hid is restored. Result codes 0 to 2 show masked text
         * as "type (masked number)" plus an icon. Any other code shows the default card text and
         * hides the icon.
         */
        private void setCreditCardFields(String creditCardNumber, TextView textView, ImageView imageView){
            int creditCardType = new CardValidator().validate(creditCardNumber != null && creditCardNumber.length() >= 4 ? creditCardNumber.substring(0, 4): "");
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            String type = CardValidator.getCardTypeText(creditCardNumber);
            switch (creditCardType)
            {
                case 0: // Visa
                    DebugLog.setMaskedText(creditCardNumber, 4, DebugLog.concat(type, " ("), ")", textView);
                    imageView.setImageResource(R.drawable.visa);
                    break;
                case 1: // MasterCard
                    DebugLog.setMaskedText(creditCardNumber, 4, DebugLog.concat(type, " ("), ")", textView);

                    imageView.setImageResource(R.drawable.master_card);
                    break;
                case 2: // American Express
                    DebugLog.setMaskedText(creditCardNumber, 4, DebugLog.concat(type, " ("), ")", textView);
                    imageView.setImageResource(R.drawable.american_express);
                    break;
                default:
                    textView.setText(R.string.default_card_text);
                    imageView.setVisibility(View.GONE);
                    break;
            }
        }

        public void update(PaymentMethod item) {
            // A null item leaves the row showing whatever a previous bind put there.
            if (item == null)
                return;
            if (button != null)
                button.setText(R.string.cambiar);
            if (defaultButton != null)
                defaultButton.setImageResource(item.isDefault() ? R.drawable.like_full : R.drawable.like);

            // A null type becomes an empty string so the switch does not throw. The type is
            // lowercased before it is compared with the case constants.
            switch (item.getType() != null ? item.getType().toLowerCase() : "") {
                // Credit card
                case PaymentMethod.CARD_ID:
                    // Clears the tint the device case applies to the same image view, so a
                    // recycled row does not keep it.
                    imageView.setColorFilter(null);
                    setCreditCardFields(item.getCardNumber(), titleTextView, imageView);
                    ViewUtils.setTextViewText(subtitleTextView, item.getFormattedExpireDate() != null ? "Cad. " + item.getFormattedExpireDate() : null);

                    if(deleteButton != null)
                        deleteButton.setVisibility(View.VISIBLE);

                    break;

                // Bank account
                case PaymentMethod.BANK_ACCOUNT_ID:
                    imageView.setVisibility(View.GONE);
                    // Only the last four characters are kept. For example, "12345678" becomes
                    // "**** **** **** **** 5678". A null account, or one shorter than four
                    // characters, passes null to the title.
                    ViewUtils.setTextViewText(titleTextView, item.getAccount() != null && item.getAccount().length() >= 4 ? "**** **** **** **** " + item.getAccount().substring(item.getAccount().length() - 4) : null);
                    // The subtitle joins the bank-entity label with the name that
                    // mapBankByBankNumber returns for the item's bank.
                    ViewUtils.setTextViewText(subtitleTextView, context.getString(R.string.payment_methods_bank_entity) + PaymentMethod.mapBankByBankNumber(item.getBank()));
                    break;

                // Transference
                case PaymentMethod.TRANSFERENCE_PAYMENT_TYPE:
                    imageView.setVisibility(View.GONE);
                    ViewUtils.setTextViewText(titleTextView, context.getString(R.string.payment_methods_transference_type));
                    ViewUtils.setTextViewText(subtitleTextView, null);
                    break;

                // No payment method
                case PaymentMethod.NO_PAYMENT_METHOD_TYPE:
                    imageView.setVisibility(View.GONE);
                    // The wording depends on whether the cached client is lite or pay.
                    if (Client.isLiteOrPay(CachedData.getInstance(context).getClient()))
                        ViewUtils.setTextViewText(titleTextView, context.getString(R.string.payment_methods_no_payment_method_type));
                    else
                        ViewUtils.setTextViewText(titleTextView, context.getString(R.string.payment_methods_no_payment_method_type_hierarchic));
                    ViewUtils.setTextViewText(subtitleTextView, null);
                    break;

                // VIA-T device
                case PaymentMethod.VIAT_ID:
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.dispositivo);
                    // Tints the device icon. The card case later clears this tint with
                    // setColorFilter(null).
                    imageView.setColorFilter(context.getResources().getColor(R.color.agua_marina));
                    ViewUtils.setTextViewText(titleTextView, item.getCardNumber());
                    ViewUtils.setTextViewText(subtitleTextView, context.getString(R.string.payment_method_viat_subtitle_text));
                    if(deleteButton != null){
                        deleteButton.setVisibility(View.GONE);
                    }
                    break;

                case PaymentMethod.NULL_PAYMENT:
                    imageView.setVisibility(View.GONE);
                    ViewUtils.setTextViewText(titleTextView, context.getString(R.string.undefined_payment_method_text));
                    ViewUtils.setTextViewText(subtitleTextView, null);
                    if (button != null)
                        button.setText(R.string.add);
                    break;

                default:
                    imageView.setVisibility(View.GONE);
                    ViewUtils.setTextViewText(titleTextView, context.getString(R.string.unknown_payment_method));
                    ViewUtils.setTextViewText(subtitleTextView, null);
                    break;
            }
        }
    }

    /**
     * Disables clicks and overlays an 18-sized progress bar in the given color on the view that
     * started the action.
     */
    public final void notifyActionStarted(View view) {
        setClickable(false);
        actionProgressBar = Common_operations.attachPlaceHolderProgressBar(view, R.color.agua_marina, 18);
    }

    public void notifyActionCompleted() {
        // Removes the bar saved by the last notifyActionStarted and then restores clicks.
        Common_operations.removePlaceHolderProgressBar(actionProgressBar);
        setClickable(true);
    }

    private void setClickable(boolean b) {
        clickable = b;
    }

    /**
     * Each callback receives the adapter, so the handler can call notifyActionStarted and
     * notifyActionCompleted and read items. The delete and default callbacks also get the row
     * position and its payment method.
     */
    public interface Listener {
        void onItemButtonClick(PaymentMethodsAdapter adapter);
        void onDeleteItemClick(PaymentMethodsAdapter adapter, int position, PaymentMethod paymentMethod);
        void onDefaultItemClick(PaymentMethodsAdapter adapter, int position, PaymentMethod paymentMethod);
    }
}
