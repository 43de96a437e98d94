/*
 * Shows the final screen of a payment, built from an int result code and a JSON-encoded
 * MqttOperationResultInfo passed in the launching intent. onCreate decodes both, binds the views
 * and picks one of three layouts: success, success after a timeout, or failure. On either success
 * path, when the result carries loyalty card ids, two CRM requests start through the shared
 * CallHandler, and their callbacks store a card type and card details in fields. The activity
 * listens to that handler, and once it reports no active calls, it shows the card image and
 * enables the card section. Tapping the section then opens the details, new-card or card-list
 * screen, depending on what the details request returned.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.ServiceCodes;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.MqttOperationResultInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardDetails;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardType;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LoyaltyCardComplete;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BipPayFinishPaymentActivity extends BaseActivity implements CallHandler.CallHandlerListener {

    public static final String OPERATION_RESULT_KEY = "operationResult";
    public static final String OPERATION_RESULT_INFO = "operationResultInfo";
    /**
     * Result codes read from the OPERATION_RESULT_KEY extra; a missing extra or any other value
     * ends on the failure screen.
     */
    public static final int OPERATION_RESULT_SUCCESS = 0;
    public static final int OPERATION_RESULT_SUCCESS_TIMEOUT = 1;
    public static final int OPERATION_RESULT_FAILURE = 2;
    private int operationResultValue;
    /**
     * Never null after onCreate, so the screen methods can read saving, error code and card ids
     * without null checks.
     */
    private MqttOperationResultInfo resultInfo;

    private CachedData cache;
    private SessionData session;
    private CallHandler callHandler;

    private ImageView headerImageView;
    private TextView headetTitlteTextView;
    private TextView headerDescriptionTextView;
    private ImageView closeImageView;
    private View backgroundView;
    private ViewGroup bottomInfoLayout;
    private ImageView discountImageView;
    private TextView discountTextView;

    private ViewGroup loyaltyCardLayout;
    private ImageView loyaltyCardImageView;
    private ImageView loyaltyCardArrowImageView;
    private LoyaltyCardType loyaltyCardType;
    private LoyaltyCardDetails loyaltyCardDetails;
    /**
     * Set to true as soon as the details request gets a success callback, even when it returns no
     * card; startLoyaltyCardActivity uses it to tell "details known" from "details never loaded".
     */
    private boolean loyaltyCardDetailsOk;
    /**
     * Placeholder spinner created in loadLoyaltySection and removed in updateLoyaltyCardSection.
     */
    private ProgressBar loyaltyCardProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bip_pay_finish_payment);

        cache = CachedData.getInstance(this);
        session = SessionData.getInstance(this);

        callHandler = CallHandler.getInstance();
        // Registration is what makes finishedCall and cancelledCall reach this activity; onDestroy
        // removes it so the singleton does not keep calling a destroyed screen.
        callHandler.addCallHandlerListener(this);

        String info = getIntent().getStringExtra(OPERATION_RESULT_INFO);
        // Gson returns null for a null string, so a missing extra falls through to the zeroed
        // fallback below. Its error code 0 matches no failure case, which hides the failure
        // description.
        resultInfo = new Gson().fromJson(info, MqttOperationResultInfo.class);
        if (resultInfo == null) {
            resultInfo = new MqttOperationResultInfo(0d, 0d, 0, null);
        }

        // Defaults to failure, so a screen opened without a result never shows a success message.
        operationResultValue = getIntent().getIntExtra(OPERATION_RESULT_KEY, OPERATION_RESULT_FAILURE);

        headerImageView = (ImageView) findViewById(R.id.header_icon);
        headetTitlteTextView = (TextView) findViewById(R.id.main_message_textView);
        headerDescriptionTextView = (TextView) findViewById(R.id.secondary_message_textView);
        backgroundView = findViewById(R.id.bottom_info_background_view);
        bottomInfoLayout = (ViewGroup) findViewById(R.id.bottom_info_layout);
        discountImageView = (ImageView) findViewById(R.id.medal_imageView);
        closeImageView = (ImageView) findViewById(R.id.close_imageView);
        // Closing goes through onBackPressed, which sends the user to the menu rather than back
        // into the payment flow.
        closeImageView.setOnClickListener(v -> onBackPressed());

        loyaltyCardLayout = (ViewGroup) findViewById(R.id.loyalty_card_details_layout);
        loyaltyCardImageView = (ImageView) findViewById(R.id.loyalty_card_imageView);
        loyaltyCardArrowImageView = (ImageView) findViewById(R.id.loyalty_card_arrow_imageView);
        // The listener is attached now, but loadLoyaltySection disables the layout until the card
        // data has arrived.
        loyaltyCardLayout.setOnClickListener(v -> startLoyaltyCardActivity());

        switch (operationResultValue) {
            case OPERATION_RESULT_SUCCESS:
                successScreen(false);
                break;
            case OPERATION_RESULT_SUCCESS_TIMEOUT:
                successScreen(true);
                break;
            case OPERATION_RESULT_FAILURE:
                failureScreen();
                break;
            default:
                failureScreen();
                break;
        }

    }

    @Override
    public void onDestroy() {
        callHandler.removeCallHandlerListener(this);
        super.onDestroy();
    }

    //udpate screen methods

    private String getDiscountAmountAsString() {
        // Formats the saving amount for the session language; the same string is later searched
        // for inside the full sentence.
        return Common_operations.formatAmount(resultInfo.getSaving(), session.getLanguage());
    }

    /**
     * The error flag marks the timeout case. The discount block shows only for a non-zero saving
     * without a timeout; otherwise the bottom info and medal are hidden.
     */
    private void successScreen(boolean error) {
        //hide and show perfect/advice views
        if (resultInfo.getSaving() != 0 && !error) {
            discountTextView = (TextView) findViewById(R.id.discount_textView);
            String discountString = getDiscountAmountAsString();
            String rawText = getString(R.string.bip_pay_finish_payment_discount_text, discountString);
            SpannableString spanText = new SpannableString(rawText);
            // Finds where the formatted amount sits in the localized sentence so only the amount
            // is coloured. For example, a 5-character amount starting at offset 10 is coloured
            // over the range 10 to 15, end exclusive.
            int index = rawText.indexOf(discountString);
            spanText.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.mostaza)),
                    index, index + discountString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            discountTextView.setText(spanText);
        } else {
            if (error) {
                headerDescriptionTextView.setText(R.string.bip_pay_finish_payment_secondary_message_timout_text);
            }
            backgroundView.setVisibility(View.GONE);
            bottomInfoLayout.setVisibility(View.GONE);
            discountImageView.setVisibility(View.GONE);
        }

        // Loyalty data is loaded on both success paths, including the timeout one, but never on
        // failure.
        if (resultInfo.getLoyaltyCardIds() != null && !resultInfo.getLoyaltyCardIds().isEmpty()) {
            loadLoyaltySection();
        }
    }

    private void loadLoyaltySection() {
        List<String> loyaltyCardIds = resultInfo.getLoyaltyCardIds();
        // Only the first id is used. The caller already rejects an empty list, so the null branch
        // is not reached from successScreen.
        String loyaltyCardTypeCode = loyaltyCardIds.isEmpty() ? null : loyaltyCardIds.get(0);
        // Both requests are queued before the section is shown; their callbacks fill
        // loyaltyCardType and loyaltyCardDetails, which updateLoyaltyCardSection and the click
        // handler read.
        doGetLoyaltyCardTypeCommunication(loyaltyCardTypeCode);
        doGetLoyaltyCardDetailsCommunication(loyaltyCardTypeCode);
        if (loyaltyCardLayout != null) {
            // Kept disabled and unclickable until updateLoyaltyCardSection finds a card type, so a
            // tap cannot navigate with incomplete data.
            loyaltyCardLayout.setEnabled(false);
            loyaltyCardLayout.setClickable(false);
            loyaltyCardLayout.setVisibility(View.VISIBLE);
            loyaltyCardProgressBar = Common_operations.attachPlaceHolderProgressBar(loyaltyCardArrowImageView, R.color.agua_marina);
        }
    }

    private void failureScreen() {
        headerImageView.setImageResource(R.drawable.bip_pay_big_warning_icon);
        headetTitlteTextView.setText(R.string.bip_pay_finish_payment_main_message_failure_text);

        String msg = null;
        // Only codes 90001 to 90006 have a message; any other code leaves msg null, and the
        // description view is hidden.
        switch (resultInfo.getErrorCode()) {
            case 90001:
                msg = getResources().getString(R.string.mqtt_operation_error_90001);
                break;
            case 90002:
                msg = getResources().getString(R.string.mqtt_operation_error_90002);
                break;
            case 90003:
                msg = getResources().getString(R.string.mqtt_operation_error_90003);
                break;
            case 90004:
                msg = getResources().getString(R.string.mqtt_operation_error_90004);
                break;
            case 90005:
                msg = getResources().getString(R.string.mqtt_operation_error_90005);
                break;
            case 90006:
                msg = getResources().getString(R.string.mqtt_operation_error_90006);
                break;
            default:
                break;
        }

        if (msg != null) {
            headerDescriptionTextView.setText(msg);
        } else {
            headerDescriptionTextView.setVisibility(View.GONE);
        }

        backgroundView.setVisibility(View.GONE);
        bottomInfoLayout.setVisibility(View.GONE);
        discountImageView.setVisibility(View.GONE);

    }

    private void updateLoyaltyCardSection() {
        // Does nothing without a fetched card type; in that case the section stays disabled and
        // the spinner stays over the arrow.
        if (loyaltyCardLayout != null && loyaltyCardType != null) {
            // Picasso loads the card image asynchronously and shows the placeholder drawable until
            // it arrives.
            RequestCreator placeholder = Picasso.get().load(loyaltyCardType.getImage());
            placeholder.placeholder(R.drawable.loyalty_card_placeholder);
            placeholder.into(loyaltyCardImageView, null);

            loyaltyCardLayout.setEnabled(true);
            loyaltyCardLayout.setClickable(true);
            Common_operations.removePlaceHolderProgressBar(loyaltyCardProgressBar);
        }
    }

    private void startLoyaltyCardActivity() {
        // If the details response is known, an existing card opens its details screen and an empty
        // result opens the new-card screen with only the type. Without a details response, the
        // generic card list opens.
        if (loyaltyCardDetailsOk) {
            Bundle extras = new Bundle();
            if (loyaltyCardDetails != null) {
                LoyaltyCardComplete complete = new LoyaltyCardComplete(loyaltyCardDetails, loyaltyCardType);
                // The card and its type travel as one Gson string, along with a flag telling the
                // next screen it was reached from a payment.
                extras.putString(LoyaltyCardDetailsActivity.LOYALITY_CARD_KEY, new Gson().toJson(complete));
                extras.putBoolean(LoyaltyCardDetailsActivity.FROM_PAYMENT_PROCESS_KEY, true);
                NavigationHandler.startActivityAnimated(this, LoyaltyCardDetailsActivity.class, extras, true);
            } else {
                LoyaltyCardComplete complete = new LoyaltyCardComplete(null, loyaltyCardType);
                extras.putString(LoyaltyCardNewActivity.LOYALITY_CARD_KEY, new Gson().toJson(complete));
                extras.putBoolean(LoyaltyCardNewActivity.FROM_PAYMENT_PROCESS_KEY, true);
                NavigationHandler.startActivityAnimated(this, LoyaltyCardNewActivity.class, extras, true);
            }
        } else {
            NavigationHandler.startActivityAnimated(this, LoyaltyCardsActivity.class, true);
        }
    }

    // services communication

    private void doGetLoyaltyCardTypeCommunication(String id) {
        CrmAPIv2 crmAPI = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2));

        // Asks for card types filtered by the code taken from the payment result, using the
        // session token.
        Call<List<LoyaltyCardType>> loyaltyCardTypeCall = crmAPI.getLoyaltyCardTypes(session.getToken(), id);
        callHandler.startCall(loyaltyCardTypeCall);

        loyaltyCardTypeCall.enqueue(new BaseCallback<List<LoyaltyCardType>>(this, 0, ServiceCodes.getErrorsList()) {
            @Override
            public void success(Call<List<LoyaltyCardType>> call, Response<List<LoyaltyCardType>> response) {
                // Cleared on every response, so a failed or empty reply leaves no card type, and
                // updateLoyaltyCardSection then skips the section.
                loyaltyCardType = null;
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    // Only the first type in the list is kept.
                    loyaltyCardType = response.body().get(0);
                }
            }

            @Override
            public void fail(Call<List<LoyaltyCardType>> call, Throwable t) {
            }
        });
    }

    private void doGetLoyaltyCardDetailsCommunication(String loyaltyCardTypeCode) {
        // Reset before the request, so a tap before any success callback goes to the card list.
        loyaltyCardDetailsOk = false;
        CrmAPIv2 crmAPI = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2));

        Call<List<LoyaltyCardDetails>> loyaltyCardTypeCall = crmAPI.getLoyaltyCards(session.getToken(), loyaltyCardTypeCode);
        callHandler.startCall(loyaltyCardTypeCall);

        loyaltyCardTypeCall.enqueue(new BaseCallback<List<LoyaltyCardDetails>>(this, 0, ServiceCodes.getErrorsList()) {
            @Override
            public void success(Call<List<LoyaltyCardDetails>> call, Response<List<LoyaltyCardDetails>> response) {
                loyaltyCardDetails = null;
                // True even when the body is empty: it means the user has no card of this type,
                // which leads to the new-card screen.
                loyaltyCardDetailsOk = true;
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    loyaltyCardDetails = response.body().get(0);
                }
            }

            @Override
            public void fail(Call<List<LoyaltyCardDetails>> call, Throwable t) {
            }
        });
    }

    //events

    @Override
    public void startedCall(Call apiCall) {
        // do nothing
    }

    @Override
    public void cancelledCall(Call apiCall) {
        // A cancelled call also counts as done, so the section is still completed when the last
        // active call ends by cancellation.
        if (callHandler.getActiveCallsCount() == 0) {
            updateLoyaltyCardSection();
        }
    }

    @Override
    public void finishedCall(Call apiCall) {
        // The count covers every call on the shared handler, so the update waits until both
        // loyalty requests, and any others in progress, have ended.
        if (callHandler.getActiveCallsCount() == 0) {
            updateLoyaltyCardSection();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the menu with a fade, never to the screens that came before this
        // one.
        NavigationHandler.startActivityAnimated(this, MenuActivity.class, true);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public String getTrackableScreenName() {
        // Screen name used for analytics tracking, read from string resources.
        return getString(R.string.BipPayFinishPaymentActivity_trackingName);
    }

}
