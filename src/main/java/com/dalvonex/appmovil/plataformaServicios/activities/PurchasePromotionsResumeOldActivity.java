/*
 * Shows a summary screen for buying promotions and sends the purchase once the user confirms.
 * onCreate parses a purchase bag from the launching intent, lists its items in a fragment, shows
 * loading placeholders, then asks the CRM API for the user's payment method and delivery address.
 * Each response stores its field and refreshes its own panel. updateConfirmButtonState recomputes
 * whether confirm is enabled from the loading flag, both loaded values and the conditions
 * checkbox. Confirming sends the acquire request and, on success, opens a completion screen; while
 * it runs, back presses are ignored.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.fragments.PurchaseBagDetailsListFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PurchaseBag;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PurchaseBagItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.UserConditionsHandler;
import com.google.gson.Gson;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers itself with the shared CallHandler so it hears when calls finish, and hosts the bag
 * list fragment as its listener.
 */
public class PurchasePromotionsResumeOldActivity extends BaseActivity implements CallHandler.CallHandlerListener, PurchaseBagDetailsListFragment.Listener
{
    /**
     * Intent extra holding the purchase bag as a JSON string. It is effectively required, because
     * onCreate reads the bag's items right after parsing it.
     */
    public static final String PURCHASE_BAG_KEY = "purchaseBagKey";

    private ImageView paymentImageView, addressImageView;
    private TextView paymentTitleTextView, addressTitleTextView, paymentSubtitleTextView, addressSubtitleTextView;
    private Button paymentButton, addressButton, confirmButton;
    private ProgressBar paymentProgressBar, addressProgressBar, progressBar;
    private ViewGroup paymentLayout, addressLayout;
    private CheckBox conditionsCheckBox;

    private CallHandler callHandler;
    private PurchaseBag purchaseBag;
    private PurchaseBagDetailsListFragment purchaseBagFragment;
    /**
     * Stays null until doGetPaymentMethodCommunication gets a body; the payment panel treats null
     * as still loading.
     */
    private PaymentMethod paymentMethod;
    /**
     * Set from the address request or from the edit screen's result; null keeps the address panel
     * in its loading state.
     */
    private Address deliveryAddress;
    /**
     * Set only by setLoadingViewsVisibility. While true, confirm stays disabled and back presses
     * are ignored.
     */
    private boolean isLoading = false;

    private void configureConditionsCheckBox()
    {
        String fullText = getString(R.string.conditions_section_checkbox_not_accepted_text);
        String linkableText = getString(R.string.conditions_linkable_text);

        int linkableTextPosition;
        ClickableSpan span;

        // Both strings are lower-cased, so a difference in case between the label and the link
        // text still matches.
        linkableTextPosition = fullText.toLowerCase().indexOf(linkableText.toLowerCase());
        SpannableString spanText = new SpannableString(fullText);

        if (linkableTextPosition != -1) {
            span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    new UserConditionsHandler(PurchasePromotionsResumeOldActivity.this, UserConditionsHandler.GENERAL_CONDITIONS, UserConditionsHandler.findUserType(PurchasePromotionsResumeOldActivity.this.cache.getClient())).startPdfActivity();
                }

                @Override
                public void updateDrawState(TextPaint drawState)
                {
                    // super applies the standard link styling first; only the color is then
                    // replaced with agua_marina.
                    super.updateDrawState(drawState);
                    drawState.setColor(getResources().getColor(R.color.agua_marina));
                }
            };
            spanText.setSpan(span, linkableTextPosition, linkableTextPosition + linkableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        conditionsCheckBox.setText(spanText);
        // Without LinkMovementMethod, taps on the span would not reach its onClick.
        conditionsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // Every toggle recomputes the confirm button, because the checkbox is one of its
        // conditions.
        conditionsCheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
            updateConfirmButtonState();
        });
    }

    /**
     * Does nothing when there is no cached client. Otherwise it shows the loading state and sends
     * the token, the language, the client's two consent flags and the bag's obes ids.
     */
    private void doAcquirePromotionsCommunication()
    {
        Client client;

        if (cache != null && cache.getClient() != null) {

            setLoadingViewsVisibility(true);

            client = cache.getClient();

            Call<ResponseBody> call = ((CrmAPIv2)RestClient.get(RestClient.RestClientType.CRM_V2)).acquirePromotions(
                    session.getToken(),
                    session.getLanguage(),
                    client.getComunicacionComercial(),
                    client.getBeneficioDescuentos(),
                    purchaseBag.getObesIds()
            );

            call.enqueue(new BaseCallback<ResponseBody>(this)
            {
                @Override
                public void success(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    Bundle bundle = new Bundle();

                    // A 2xx status with no error body opens the completion screen, whose button
                    // leads to LandingActivity. Any other response shows the close-activity
                    // dialog.
                    if (response.errorBody() == null && response.isSuccessful()) {
                        bundle.putInt(ProcessCompletedActivity.HEADER_IMAGE_ID_KEY, R.drawable.registration_completed_image);
                        bundle.putString(ProcessCompletedActivity.TITLE_TEXT_KEY, getString(R.string.purchase_promotions_completed_title));
                        bundle.putString(ProcessCompletedActivity.DESCRIPTION_TEXT_KEY, getString(R.string.purchase_promotions_completed_description));
                        bundle.putString(ProcessCompletedActivity.BUTTON_TEXT_KEY, getString(R.string.to_access));
                        bundle.putSerializable(ProcessCompletedActivity.TARGET_ACTIVITY_KEY, LandingActivity.class);
                        NavigationHandler.startActivityAnimated(PurchasePromotionsResumeOldActivity.this, ProcessCompletedActivity.class, bundle, true);
                    } else
                        Common_operations.showCloseActivityDialog(PurchasePromotionsResumeOldActivity.this);
                }

                @Override
                public void fail(Call<ResponseBody> call, Throwable t)
                {
                }
            });
        }
    }

    /**
     * Checks the first four digits with CardValidator and shows the brand plus the last four
     * digits. For example, if the validator returns 1 for an account ending in 1234, the subtitle
     * reads "MASTERCARD (1234)". An account that is null or has four characters or fewer is
     * validated as an empty string.
     */
    private void setCreditCardFields(String account, TextView subtitleView, ImageView iconView)
    {
        // 0: Visa, 1: Mastercard, 2: American Express
        int creditCard = new CardValidator().validate(account != null && account.length() > 4 ? account.substring(0, 4) : "");

        // Both views are shown first; only the default branch hides the icon again.
        subtitleView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);

        switch (creditCard) {
            case 1:
                subtitleView.setText("MASTERCARD (" + account.substring(account.length() - 4) + ")");
                iconView.setImageResource(R.drawable.master_card);
                break;

            case 0:
                subtitleView.setText("VISA (" + account.substring(account.length() - 4) + ")");
                iconView.setImageResource(R.drawable.visa);
                break;

            case 2:
                subtitleView.setText("AMEX (" + account.substring(account.length() - 4) + ")");
                iconView.setImageResource(R.drawable.american_express);
                break;

            default:
                // An unrecognised brand shows a generic label with the last four digits, or the
                // no-card text when the account is null. In both cases the icon is hidden.
                if (account != null)
                    subtitleView.setText("TARJETA (" + account.substring(account.length() - 4) + ")");
                else
                    subtitleView.setText(R.string.payment_methods_no_available_card);

                iconView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Keeps isLoading in step with the confirm button. The placeholder progress bar is attached to
     * backImageView and kept in progressBar, so the later call with false can remove that same
     * instance.
     */
    private void setLoadingViewsVisibility(boolean shouldDisplay)
    {
        isLoading = shouldDisplay;
        updateConfirmButtonState();

        if (shouldDisplay)
            progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
        else
            Common_operations.removePlaceHolderProgressBar(progressBar);
    }

    /**
     * A loaded address shows its full text and the edit button. While it is null, a spinner and
     * loading text are shown and the edit button is hidden.
     */
    private void updateAddressViews()
    {
        if (deliveryAddress != null) {
            addressProgressBar.setVisibility(View.GONE);
            addressSubtitleTextView.setText(deliveryAddress.getCompleteAddress());
            addressButton.setVisibility(View.VISIBLE);
        } else {
            addressProgressBar.setVisibility(View.VISIBLE);
            addressSubtitleTextView.setText(R.string.loading_dots);
            addressButton.setVisibility(View.GONE);
        }
    }

    private void updateConfirmButtonState()
    {
        // Confirm is enabled only when nothing is being acquired, both remote values are loaded
        // and the conditions box is checked.
        confirmButton.setEnabled(!isLoading && paymentMethod != null && deliveryAddress != null && conditionsCheckBox != null && conditionsCheckBox.isChecked());
    }

    /**
     * Clears the grey filter and tint used in the loading state before it draws the loaded method.
     * The type is compared in lower case, and a null type becomes "" and reaches the
     * unknown-method default.
     */
    private void updatePaymentMethodViews()
    {
        if (paymentMethod != null) {
            paymentProgressBar.setVisibility(View.GONE);
            paymentImageView.setColorFilter(null);
            paymentImageView.setImageTintList(null);

            switch (paymentMethod.getType() != null ? paymentMethod.getType().toLowerCase() : "") {
                // bank account
                case PaymentMethod.BANK_ACCOUNT_ID:
                    String subtitle;

                    // Shows a masked number ending in the account's last four digits. It then
                    // appends the bank entity label and name when mapBankByBankNumber returns a
                    // non-empty name, for example "**** **** **** **** 7890 - " followed by the
                    // label and the bank name.
                    subtitle = paymentMethod.getAccount() != null && paymentMethod.getAccount().length() >= 4 ? "**** **** **** **** " + paymentMethod.getAccount().substring(paymentMethod.getAccount().length() - 4) : null;
                    subtitle = !PaymentMethod.mapBankByBankNumber(paymentMethod.getBank()).isEmpty() ? subtitle + " - " + getString(R.string.payment_methods_bank_entity) + PaymentMethod.mapBankByBankNumber(paymentMethod.getBank()) : subtitle;
                    paymentSubtitleTextView.setText(subtitle);
                    paymentImageView.setVisibility(View.GONE);
                    break;

                // no payment method
                case PaymentMethod.NO_PAYMENT_METHOD_TYPE:
                    // The wording depends on whether the cached client is lite or pay.
                    if (Client.isLiteOrPay(cache.getClient()))
                        paymentSubtitleTextView.setText(getString(R.string.payment_methods_no_payment_method_type));
                    else
                        paymentSubtitleTextView.setText(getString(R.string.payment_methods_no_payment_method_type_hierarchic));

                    paymentImageView.setVisibility(View.GONE);
                    break;

                // credit card
                case PaymentMethod.CARD_ID:
                    setCreditCardFields(paymentMethod.getCardNumber(), paymentSubtitleTextView, paymentImageView);
                    break;

                // transference
                case PaymentMethod.TRANSFERENCE_PAYMENT_TYPE:
                    paymentSubtitleTextView.setText(getString(R.string.payment_methods_transference_type));
                    paymentImageView.setVisibility(View.GONE);
                    break;

                default:
                    paymentSubtitleTextView.setText(getString(R.string.unknown_payment_method));
                    paymentImageView.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Loading state: a spinner, loading text and a grey-filtered credit card icon.
            paymentProgressBar.setVisibility(View.VISIBLE);
            paymentSubtitleTextView.setText(R.string.loading_dots);
            paymentImageView.setImageResource(R.drawable.credit_card_icon);
            paymentImageView.setColorFilter(getResources().getColor(R.color.light_grey), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * onCreate calls this before any request, so both panels start in their loading state.
     */
    private void updateViews()
    {
        updatePaymentMethodViews();
        updateAddressViews();
    }


    //region Communication

    public void doGetAddressCommunication(String addressId)
    {
        // Fetches the address with the given id. Only a 2xx response with a body replaces
        // deliveryAddress; any other outcome leaves the panel as it was.
        Call<Address> call = ((CrmAPIv2)RestClient.get(RestClient.RestClientType.CRM_V2)).getAddressMapped(
                session.getToken(),
                session.getLanguage(),
                addressId
        );

        // Registers the call with the shared CallHandler, whose active-call count is checked in
        // finishedCall.
        callHandler.startCall(call);

        call.enqueue(new BaseCallback<Address>(this)
        {
            @Override
            public void success(Call<Address> call, Response<Address> response)
            {
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    deliveryAddress = response.body();
                    updateAddressViews();
                }
            }

            @Override
            public void fail(Call<Address> call, Throwable t)
            {
            }
        });
    }

    public void doGetPaymentMethodCommunication()
    {
        // Fetches the session user's payment method. The same rule applies: only a successful,
        // non-empty response updates the field and its panel.
        Call<PaymentMethod> call = ((CrmAPIv2)RestClient.get(RestClient.RestClientType.CRM_V2)).getPaymentMethod(
                session.getToken(),
                session.getLanguage()
        );

        callHandler.startCall(call);

        call.enqueue(new BaseCallback<PaymentMethod>(this)
        {
            @Override
            public void success(Call<PaymentMethod> call, Response<PaymentMethod> response)
            {
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    paymentMethod = response.body();
                    updatePaymentMethodViews();
                }
            }

            @Override
            public void fail(Call<PaymentMethod> call, Throwable t)
            {
            }
        });
    }

    //endregion


    //region CallHandlerListener

    @Override
    public void startedCall(Call call) {

    }

    @Override
    public void finishedCall(Call call)
    {
        // Rechecks the confirm button only after the last active call has finished.
        if (callHandler.getActiveCallsCount() == 0)
            updateConfirmButtonState();
    }

    @Override
    public void cancelledCall(Call call) {

    }

    //endregion


    //region BaseActivity

    @Override
    public String getTrackableScreenName() {
        // Screen name reported to tracking.
        return getString(R.string.PurchasePromotionsResumeActivity_trackingName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A RESULT_OK result that carries an address JSON replaces the delivery address, whatever
        // the request code. The panel is refreshed in every case.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey(NewAddressActivity.ADDRESS_KEY))
                deliveryAddress = new Gson().fromJson(data.getExtras().getString(NewAddressActivity.ADDRESS_KEY), Address.class);
        }

        updateAddressViews();
    }

    @Override
    public void onBackPressed()
    {
        // Blocked while the acquire request runs; the close icon also goes through this method.
        if (!isLoading)
            super.onBackPressed();
    }

    //endregion


    //region Life cycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManger;
        FragmentTransaction transaction;

        setContentView(R.layout.activity_purchase_promotions_resume);
        setToolbarTitle(getString(R.string.PurchasePromotionsActivity));

        // The bag comes in as JSON under PURCHASE_BAG_KEY and is decoded with Gson.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();

            if (bundle.containsKey(PURCHASE_BAG_KEY))
                purchaseBag = new Gson().fromJson(bundle.getString(PURCHASE_BAG_KEY), PurchaseBag.class);
        }

        // Registers with the shared CallHandler so finishedCall is called here.
        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);

        // Hides the inherited back view, then rebinds the field to the close icon. The loading
        // placeholder is later attached to that icon.
        if (backImageView != null)
            backImageView.setVisibility(View.GONE);

        backImageView = findViewById(R.id.close_imageView);
        backImageView.setOnClickListener(v -> onBackPressed());

        // The fragment runs in resume list mode and gets the bag's items before it is committed.
        purchaseBagFragment = PurchaseBagDetailsListFragment.newInstance("resumeListMode");
        purchaseBagFragment.updateContent(purchaseBag.getItems());

        fragmentManger = getSupportFragmentManager();
        transaction = fragmentManger.beginTransaction();
        transaction.replace(R.id.purchase_bag_layout, purchaseBagFragment);
        transaction.commit();

        //payment method
        paymentLayout = findViewById(R.id.payment_details_layout);
        paymentImageView = paymentLayout.findViewById(R.id.imageView);
        paymentTitleTextView = paymentLayout.findViewById(R.id.title_textView);
        paymentSubtitleTextView = paymentLayout.findViewById(R.id.subtitle_textView);
        paymentButton = paymentLayout.findViewById(R.id.button);
        paymentProgressBar = paymentLayout.findViewById(R.id.progressBar);
        paymentProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
        paymentImageView.setImageResource(R.drawable.credit_card_icon);
        paymentTitleTextView.setText(R.string.payment_method_step);
        // No payment-change button is offered on this screen.
        paymentButton.setVisibility(View.GONE);


        //address
        addressLayout = findViewById(R.id.address_details_layout);
        addressImageView = addressLayout.findViewById(R.id.imageView);
        addressTitleTextView = addressLayout.findViewById(R.id.title_textView);
        addressSubtitleTextView = addressLayout.findViewById(R.id.subtitle_textView);
        addressButton = addressLayout.findViewById(R.id.button);
        addressProgressBar = addressLayout.findViewById(R.id.progressBar);
        addressProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
        // Opens the address editor with the current address as JSON and the delivery type. The
        // edited address comes back through onActivityResult.
        addressButton.setOnClickListener(v -> {
            Bundle addressBundle = new Bundle();
            addressBundle.putString(NewAddressActivity.ADDRESS_KEY, new Gson().toJson(deliveryAddress));
            addressBundle.putString(NewAddressActivity.ADDRESS_TYPE_KEY, NewAddressActivity.ADDRESS_TYPE_DELIVERY_KEY);
            addressBundle.putBoolean(NewAddressActivity.WITH_BOTTOM_MENU, false);
            NavigationHandler.startActivityAnimated(this, NewAddressActivity.class, addressBundle, false, true);
        });
        addressImageView.setImageResource(R.drawable.route_arrow_icon);
        addressTitleTextView.setText(R.string.delivery_address_header_textView);

        //conditions
        conditionsCheckBox = findViewById(R.id.conditions_section_checkbox);
        configureConditionsCheckBox();

        //confirm button
        confirmButton = (Button)findViewById(R.id.confirm_button);
        // Starts disabled; it is only enabled later through updateConfirmButtonState.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(v -> {
            if (purchaseBag != null)
                doAcquirePromotionsCommunication();
        });

        // Placeholders are drawn before the requests start. The address request runs only with a
        // cached client and uses its shipping address id.
        updateViews();
        doGetPaymentMethodCommunication();

        if (cache.getClient() != null)
            doGetAddressCommunication(cache.getClient().getDireccionEnvio());
    }

    //endregion


    //region PurchaseBagDetailsListFragment.Listener

    @Override
    public void onAddPurchaseBagItemClick()
    {

    }

    /**
     * Left empty, like the other list callbacks, so add, delete and deleting-state events from the
     * fragment have no effect here.
     */
    @Override
    public void onPurchaseBagItemDeleteClick(PurchaseBagItem item)
    {

    }

    @Override
    public void isDeletingItems(boolean isDeleting)
    {

    }

    //endregion
}
