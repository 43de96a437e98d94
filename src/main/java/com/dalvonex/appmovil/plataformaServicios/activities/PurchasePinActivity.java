/*
 * Runs the PIN step of buying an ITV service: it reads the establishment, vehicle, date and
 * product from the launching intent and shows them in a summary list. Once the window's enter
 * transition ends, it fetches the user's default payment method, builds the reservation and
 * unlocks a four-digit PIN keyboard under a countdown. A full PIN sends the reservation; success
 * opens the finish screen. An error code 418 instead hands the response to the card terminal
 * library, whose OK or KO callback posts a confirmation that decides the finish result. Shared
 * fields such as payment, reservation, responseitv and stateredsys carry state between these
 * asynchronous steps, so each step depends on the one before it having filled them.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.transition.Transition;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.adapters.PurchaseDetailsListAdapter;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.KeyboardFragment;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Product;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ReservationExtended;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableExtendedListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.ProductCatalogue;
import com.dalvonex.appmovil.plataformaServicios.utils.ResponseItvFail;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.tpv.TPV;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.IPaymentResult;
import com.lorlavan.tpvvinapplibrary.ResultResponse;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen that takes a four-digit PIN through KeyboardFragment.Listener and receives the card
 * terminal outcome through IPaymentResult after startTpv passes this activity to the TPV intent.
 */
public class PurchasePinActivity extends BaseActivity implements KeyboardFragment.Listener , IPaymentResult {

    /**
     * Extra keys read in onCreate: the POI, vehicle and product extras hold Gson JSON strings,
     * while DATE_KEY holds a Serializable Date. A missing or unparseable value leaves its field
     * null, and validateIntentData then closes the screen.
     */
    public static final String POI_KEY = "poiKey";
    public static final String VEHICLE_KEY = "vehicleKey";
    public static final String DATE_KEY = "dateKey";
    public static final String PRODUCT_KEY = "productKey";

    /**
     * Both formatters are static but rebuilt in every onCreate with the session language's Locale:
     * dateFormat produces the reservation date string, and dateFormatView produces the date shown
     * in the service row.
     */
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat dateFormatView;

    /**
     * Countdown length in seconds; onCreate turns it into countDownMilis, so 60 becomes 60000 ms.
     */
    private static final long TIMER_SECONDS_DURATION = 60;

    private ImageView closeImageView;
    private View pinBackgroundView;
    private ViewGroup pinLayout;
    private TextView keyboardConfirmTextView;
    private ProgressBar sendPinProgressBar;
    private TextView pinStatusTextView;
    private Vibrator vibrator;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<LinkableListItem> items;
    private KeyboardFragment keyboardFragment;
    private ProgressBar timerProgressBar;

    /**
     * The four PIN dot views, in digit order; the size of this list is the PIN length that
     * onKeyClick checks against.
     */
    private List<ImageView> pinImageViewsList;
    /**
     * True from the moment doPurchaseCommunication starts until its success or informError
     * callback; sendPin reads it so a second purchase request is not launched while one is
     * pending.
     */
    private boolean sendingPin;
    /**
     * Remaining countdown time in ms, overwritten on every tick, so a timer restarted after a
     * wrong PIN resumes from the time left instead of starting again at 60 s.
     */
    private long countDownMilis;
    private CountDownTimer cancelPaymentTimer;
    private NotificationDialog dialog;

    private SessionData session;

    private Client client;
    private ByDPoi poi;
    /**
     * Outcome of the card terminal step: paymentResultOK sets it true, and paymentResultKO and
     * startTpv set it false. The confirmation success handler reads it to choose finish result 0
     * or 2.
     */
    private boolean stateredsys;
    private Vehicle vehicle;
    private Date date;
    private Product product;
    /**
     * Digits typed so far, at most four; clearPin resets it to empty.
     */
    private String pin;
    /**
     * Built by buildReservationObject only after the payment method arrives, and sent as the body
     * of saveReservation.
     */
    private ReservationExtended reservation;
    /**
     * Default payment method returned by the CRM call; its payment id is sent with both the
     * purchase call and the confirmation call.
     */
    private PaymentMethod payment;
    private PurchaseDetailsListAdapter adapter;
    /**
     * Parsed from the body of a 418 purchase response; the TPV callbacks copy the operation id,
     * reservation id and vehicle data from it into the confirmation map.
     */
    private ResponseItvFail responseitv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_pin);
        // Cleared on each launch so no earlier card result can affect a new purchase.
        stateredsys = false;
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ITV_PURCHASE_START);
        session = SessionData.getInstance(PurchasePinActivity.this);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale(session.getLanguage()));
        dateFormatView = new SimpleDateFormat("EEEE, dd MMMM - HH:mm", new Locale(session.getLanguage()));
        client = CachedData.getInstance(PurchasePinActivity.this).getClient();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        closeImageView = (ImageView) findViewById(R.id.close_imageView);
        closeImageView.setOnClickListener(view -> onBackPressed());
        timerProgressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        // Empty PIN and no request pending, set before any key or callback can arrive.
        pin = "";
        sendingPin = false;
        // Without extras, an error dialog routes to MenuActivity and the return skips all view
        // setup, so the PIN views and keyboard are never created.
        if (null == getIntent() || null == getIntent().getExtras()) {
            showCloseErrorMessage(MenuActivity.class);
            return;
        }

        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        poi = gson.fromJson(extras.getString(POI_KEY), ByDPoi.class);
        vehicle = gson.fromJson(extras.getString(VEHICLE_KEY), Vehicle.class);
        date = (Date) extras.getSerializable(DATE_KEY);
        product = gson.fromJson(extras.getString(PRODUCT_KEY), Product.class);

        // validateIntentData shows its own error dialog; returning here stops the rest of the
        // setup.
        if (!validateIntentData()) {
            return;
        }

        // Must run after the extras are parsed, because setRecyclerViewContent(null) reads
        // product, date and poi to build the first rows.
        initializeRecyclerView();
        pinBackgroundView = findViewById(R.id.content_background_view);
        pinBackgroundView.getBackground().setColorFilter(getResources().getColor(R.color.mostaza), PorterDuff.Mode.SRC_ATOP);

        pinLayout = (ViewGroup) findViewById(R.id.pin_layout);
        pinStatusTextView = (TextView) findViewById(R.id.pin_status_message);
        initializePinImageViewsList();

        // The keyboard starts disabled and stays so until setLoadingScreen(false) runs after the
        // payment method arrives, so no PIN can be typed before payment and reservation exist.
        keyboardFragment = new KeyboardFragment();
        keyboardFragment.setKeyboard(KeyboardFragment.getDefaultKeyboardButtons(PurchasePinActivity.this, true, false));
        keyboardFragment.enableKeyboard(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.keyboard_layout, keyboardFragment);
        fragmentTransaction.commit();

        // 60 s × 1000 gives 60000 ms for the first countdown; later restarts reuse whatever the
        // last tick left.
        countDownMilis = TIMER_SECONDS_DURATION * 1000;

        // The payment method is requested once the enter transition has finished
        getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The payment method is fetched only after the enter animation, so the network
                // call and its loading state start once the screen is in place.
                requestPaymentMethod();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                // A cancelled transition also triggers the fetch, so the screen does not sit
                // waiting without a payment method.
                requestPaymentMethod();
            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so its onFinish cannot open an error dialog after the activity is
        // destroyed.
        stopCountDownTimer();
        super.onDestroy();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.PurchasePinActivity_trackingName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code used when MyPaymentMethodsActivity is opened because no default
        // method exists. On return the default method is fetched again, whatever the result code.
        if (requestCode == 1234) {
            //Returning from my payments activity, request payment data again
            requestPaymentMethod();

        }
    }

    @Override
    public void onBackPressed() {
        // Back and the close icon both go through a confirmation dialog instead of leaving
        // straight away.
        showCancelPaymentDialog();
    }


    /**
     * Returns true only when all four extras parsed to non-null values; otherwise it opens the
     * error dialog that routes to MenuActivity.
     */
    private boolean validateIntentData() {
        boolean valid = true;
        if (null == poi || null == vehicle || null == date || null == product) {
            showCloseErrorMessage(MenuActivity.class);
            valid = false;
        }
        return valid;
    }

    /**
     * Hides the timer bar and disables the keyboard before the fetch; the fetch callbacks undo
     * this on success or on code 400.
     */
    private void requestPaymentMethod() {
        setLoadingScreen(true);
        doGetPaymentMethodCommunication();
    }

    /**
     * List index i is the dot for the (i+1)-th digit; updatePinImageView and onKeyClick rely on
     * this order.
     */
    private void initializePinImageViewsList() {
        pinImageViewsList = new ArrayList<>();
        pinImageViewsList.add((ImageView) findViewById(R.id.pin1_imageView));
        pinImageViewsList.add((ImageView) findViewById(R.id.pin2_imageView));
        pinImageViewsList.add((ImageView) findViewById(R.id.pin3_imageView));
        pinImageViewsList.add((ImageView) findViewById(R.id.pin4_imageView));
    }

    /**
     * While loading, the timer bar is made INVISIBLE rather than GONE, so the layout does not
     * shift when it reappears.
     */
    private void setLoadingScreen(boolean load) {
        if (null != keyboardFragment) {
            keyboardFragment.enableKeyboard(!load);
        }
        timerProgressBar.setVisibility(load ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The first content is built with a null payment, which puts a loading placeholder in the
     * payment row until the fetch completes.
     */
    private void initializeRecyclerView() {
        items = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new PurchaseDetailsListAdapter(PurchasePinActivity.this, R.layout.purchase_details_list_item, items);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(PurchasePinActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        setRecyclerViewContent(null);
    }

    private void notifyPurchaseErrorCrashlytics() {
        // Logs a message and a new Exception, so the purchase timeout is recorded with a stack
        // trace that points here.
        Crashlytics.log("PurchasePinActivity", "ITV no realizada por timeout en servicio de reserva (envío del PIN)");
        Crashlytics.logException(new Exception());
    }

    /**
     * Parses the 418 response body as ResponseItvFail and keeps it in responseitv for the later
     * callbacks. It then starts the card terminal intent with this activity as the result
     * listener. If parsing yields null, only a log line is written and the PIN screen stays as it
     * is.
     */
    private void startTpv(String json) {

        TPV tpvitv = new TPV(PurchasePinActivity.this);


        // Reset so that only a later paymentResultOK can mark the card step as successful.
        stateredsys = false;

        Gson gson = new Gson();

        this.responseitv = gson.fromJson(json, ResponseItvFail.class);
        if (this.responseitv != null) {
            // The client's channel text and unique key come from the inherited cache, not from the
            // client field set in onCreate.
            tpvitv.createTPVIntentItv(this.responseitv, session.getLanguage(), cache.getClient().getCanalAltaTexto(), cache.getClient().getClaveUnica(), this);
            TrackableActivity.tolog(" ITV INTENT LANZADO");
        } else {
            TrackableActivity.tolog(" ITV  INTENT RESPONSE NULL");
        }

    }

    // ITV CALL RESERVA CONFIRMACION ITV POST CALL
    private void sendConfirmationReservationItv(Map<String, Object> mapLorlavan) {

        Call<ResponseBody> confirmationcall = ((MapsAPI) RestClient.get(RestClient.RestClientType.MAPS)).confirmReservationItv(session.getToken(), session.getLanguage(), payment.getPaymentId(), mapLorlavan);
        // The same code list as the purchase call. 418 has no case in this switch and falls to
        // default, so it only gets the KO tracking.
        List<Integer> errorCodeList = Arrays.asList(418, 480, 481, 482, 483, 484, 485, 486, 487, 488, 489, 490, 491, 492, 493, 494, 496, 497, 498, 500, 503);

        CallHandler.enqueueSingletonCall(confirmationcall, new BaseCallback<ResponseBody>(PurchasePinActivity.this, errorCodeList) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null response triggers nothing, leaving the user on the PIN screen.
                if (response != null) {
                    TrackableActivity.tolog(" ITV sendConfirmationReservationItv stateredsys" + stateredsys);
                    TrackableActivity.tolog(" ITV sendConfirmationReservationItv OK  json" + response.toString());
                    if (stateredsys) {
                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ITV_PURCHASE_OK);
                        PurchasePinActivity.this.mocaTrackScreen("bd_screen_compra_itv_ok", PurchasePinActivity.this);
                        startFinishPaymentActivity(0);
                    } else {
                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ITV_PURCHASE_KO);
                        PurchasePinActivity.this.mocaTrackScreen("bd_screen_compra_itv_ko", PurchasePinActivity.this);
                        startFinishPaymentActivity(2);
                    }


                }

            }

            @Override
            public void informError(int code, String responseDetail) {
                // The concatenated detail is used only for code 483's message and for logging; the
                // PIN cases receive the raw detail.
                String errorDetail = Common_operations.concatenateJsonStrings(responseDetail);
                TrackableActivity.tolog(" ITV  llamada reserva confirmacion informError code " + code);
                TrackableActivity.tolog(" ITV  llamada reserva confirmacion " + errorDetail);
                // Most codes close the screen with a dialog that routes to the menu, landing,
                // registration or payment methods screen. 481 and 489 keep the screen open, clear
                // the PIN and restart the countdown.
                switch (code) {
                    case 480:
                        showCloseErrorMessage(getString(R.string.bip_pay_error_480), MenuActivity.class);
                        break;
                    case 481:
                        incorrectPin(R.string.bip_pay_pin_available_tries, responseDetail);
                        startCountDownTimer();
                        break;
                    case 482:
                        // The logout request is sent before the dialog, so the session is already
                        // ending when the user is routed to the landing screen.
                        Common_operations.doLogoutCommunication(PurchasePinActivity.this, false, "");
                        showCloseErrorMessage(getString(R.string.bip_pay_blocked_user_error_message), LandingActivity.class);
                        break;
                    case 483:
                        showCloseErrorMessage(errorDetail, MenuActivity.class);
                        break;
                    case 484:
                        showCloseErrorMessage(getString(R.string.bip_pay_unregistered_user), BipPayRegisterActivity.class);
                        break;
                    case 485:
                        showCloseErrorMessage(getString(R.string.bip_pay_pin_pending_to_be_changed), BipPayRegisterActivity.class);
                        break;
                    case 486:
                        showCloseErrorMessage(getString(R.string.bip_pay_pending_conditions), BipPayRegisterActivity.class);
                        break;
                    case 487:
                        showCloseErrorMessage(getString(R.string.bip_pay_no_payment_method_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 488:
                        showCloseErrorMessage(getString(R.string.bip_pay_user_super_blocked), BipPayRegisterActivity.class);
                        break;
                    case 489:
                        startCountDownTimer();
                        incorrectPin(R.string.reset_pin_retry_message, responseDetail);
                        break;
                    case 490:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_date_already_taken), MenuActivity.class);
                        break;
                    case 491:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_during_payment_process), MenuActivity.class);
                        break;
                    case 492:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_payment_denied), MenuActivity.class);
                        break;
                    case 493:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved), MenuActivity.class);
                        break;
                    case 494:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved_without_dalvonex), MenuActivity.class);
                        break;
                    case 496:
                        showCloseErrorMessage(getString(R.string.bip_pay_not_default_payment_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 497:
                        showCloseErrorMessage(getString(R.string.bip_pay_not_valid_payment_for_this_service_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 498:
                        showCloseErrorMessage(getString(R.string.bip_pay_payment_in_blacklist_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 500:
                        showCloseErrorMessage(getString(R.string.error_message_1), MenuActivity.class);
                        break;
                    case 503:
                        showCloseErrorMessage(getString(R.string.external_service_error_itv_hours_text), MenuActivity.class);
                        break;
                    default:
                        break;
                }
                // Every code except 481 is tracked as a KO purchase, even those handled by
                // default; the KO screen is tracked for every code.
                if (code != 481) {
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ITV_PURCHASE_KO, "bd_compra_itv_ko", "codigo_error_" + code);                }

                PurchasePinActivity.this.mocaTrackScreen("bd_screen_compra_itv_ko", PurchasePinActivity.this);

            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                // Only timeouts are recorded; no dialog is shown and the screen is left unchanged.
                if (t instanceof SocketTimeoutException) {
                    notifyPurchaseErrorCrashlytics();
                }
            }
        });
    }

    // ITV CALL RESERVA POST CALL
    private void sendPin() {
        // The validating message is set on every call, even when a request is already pending and
        // no new one is made.
        pinStatusTextView.setText(R.string.bip_pay_pin_validating);
        if (!sendingPin) {
            doPurchaseCommunication(pin);
        }
    }

    // ITV CALL RESERVA POST CALL
    private void doPurchaseCommunication(String pin) {
        // The order matters: the flag blocks duplicate sends, the keyboard is locked with a
        // spinner on the confirm key, and the countdown stops so it cannot expire while the server
        // answers. The success and informError handlers clear the flag and unlock the views.
        sendingPin = true;
        proccessPinViews(true);
        stopCountDownTimer();

        // Uses the MAPS_V3 client and needs both payment and reservation, which are set when the
        // payment method fetch succeeds.
        Call<ResponseBody> purchasecall = ((MapsAPI) RestClient.get(RestClient.RestClientType.MAPS_V3)).saveReservation(session.getToken(), payment.getPaymentId(), pin, reservation);
        List<Integer> errorCodeList = Arrays.asList(418, 480, 481, 482, 483, 484, 485, 486, 487, 488, 489, 490, 491, 492, 493, 494, 496, 497, 498, 500, 503);

        CallHandler.enqueueSingletonCall(purchasecall, new BaseCallback<ResponseBody>(PurchasePinActivity.this, errorCodeList) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response body is not read: any success goes straight to the finish screen
                // with result 0.
                sendingPin = false;
                proccessPinViews(false);
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ITV_PURCHASE_OK);
                PurchasePinActivity.this.mocaTrackScreen("bd_screen_compra_itv_ok", PurchasePinActivity.this);
                startFinishPaymentActivity(0);
            }

            @Override
            public void informError(int code, String responseDetail) {
                sendingPin = false;
                proccessPinViews(false);
                String errorDetail = Common_operations.concatenateJsonStrings(responseDetail);
                TrackableActivity.tolog(" ITV  llamada reserva informError code " + code);
                TrackableActivity.tolog(" ITV  llamada reserva informError " + errorDetail);
                switch (code) {
                    case 418:
                        // The raw detail, not the concatenated one, goes to startTpv because it is
                        // parsed as JSON there. The PIN step ends and the purchase continues in
                        // the card terminal flow, returning through paymentResultOK or
                        // paymentResultKO.
                        startTpv(responseDetail);
                        break;
                    case 480:
                        showCloseErrorMessage(getString(R.string.bip_pay_error_480), MenuActivity.class);
                        break;
                    case 481:
                        // The response detail fills the remaining-tries message, and the countdown
                        // resumes from the time left.
                        incorrectPin(R.string.bip_pay_pin_available_tries, responseDetail);
                        startCountDownTimer();
                        break;
                    case 482:
                        // Logs out before routing to the landing screen, as in the confirmation
                        // handler.
                        Common_operations.doLogoutCommunication(PurchasePinActivity.this, false, "");
                        showCloseErrorMessage(getString(R.string.bip_pay_blocked_user_error_message), LandingActivity.class);
                        break;
                    case 483:
                        showCloseErrorMessage(errorDetail, MenuActivity.class);
                        break;
                    case 484:
                        showCloseErrorMessage(getString(R.string.bip_pay_unregistered_user), BipPayRegisterActivity.class);
                        break;
                    case 485:
                        showCloseErrorMessage(getString(R.string.bip_pay_pin_pending_to_be_changed), BipPayRegisterActivity.class);
                        break;
                    case 486:
                        showCloseErrorMessage(getString(R.string.bip_pay_pending_conditions), BipPayRegisterActivity.class);
                        break;
                    case 487:
                        showCloseErrorMessage(getString(R.string.bip_pay_no_payment_method_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 488:
                        showCloseErrorMessage(getString(R.string.bip_pay_user_super_blocked), BipPayRegisterActivity.class);
                        break;
                    case 489:
                        // Same effect as 481 with a different message; here the timer is started
                        // before the PIN is cleared.
                        startCountDownTimer();
                        incorrectPin(R.string.reset_pin_retry_message, responseDetail);
                        break;
                    case 490:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_date_already_taken), MenuActivity.class);
                        break;
                    case 491:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_during_payment_process), MenuActivity.class);
                        break;
                    case 492:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_payment_denied), MenuActivity.class);
                        break;
                    case 493:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved), MenuActivity.class);
                        break;
                    case 494:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved_without_dalvonex), MenuActivity.class);
                        break;
                    case 496:
                        showCloseErrorMessage(getString(R.string.bip_pay_not_default_payment_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 497:
                        showCloseErrorMessage(getString(R.string.bip_pay_not_valid_payment_for_this_service_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 498:
                        showCloseErrorMessage(getString(R.string.bip_pay_payment_in_blacklist_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 500:
                        showCloseErrorMessage(getString(R.string.error_message_1), MenuActivity.class);
                        break;
                    case 503:
                        showCloseErrorMessage(getString(R.string.external_service_error_itv_hours_text), MenuActivity.class);
                        break;
                    default:
                        break;
                }
                // 418 also counts as a KO here, even though it leads on to the card terminal step.
                if (code != 481) {
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ITV_PURCHASE_KO, "bd_compra_itv_ko", "codigo_error_" + code);
                }
                PurchasePinActivity.this.mocaTrackScreen("bd_screen_compra_itv_ko", PurchasePinActivity.this);
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                // Network failures are tracked as KO, and timeouts are also written to the crash
                // log.
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ITV_PURCHASE_KO);
                PurchasePinActivity.this.mocaTrackScreen("bd_screen_compra_itv_ko", PurchasePinActivity.this);
                if (t instanceof SocketTimeoutException) {
                    notifyPurchaseErrorCrashlytics();
                }
            }
        });
    }

    /**
     * The response is stripped of a JSON array wrapper before formatting, e.g. ["2"] becomes 2 and
     * fills the placeholder of resId. A null response is passed to the format as is. The PIN is
     * then cleared, the phone vibrates for 400 ms and the dots shake.
     */
    private void incorrectPin(int resId, String response) {
        if (null != response) {
            response = response.replace("[\"", "").replace("\"]", "");
        }
        pinStatusTextView.setText(getString(resId, response));
        clearPin();
        vibrator.vibrate(400);
        Animation shake = AnimationUtils.loadAnimation(PurchasePinActivity.this, R.anim.shake_animation);
        pinLayout.startAnimation(shake);
    }

    /**
     * Resetting both the string and every dot is required, because onKeyClick ignores all keys
     * once the PIN is full.
     */
    private void clearPin() {
        pin = "";
        for (int i = 0; i < pinImageViewsList.size(); i++) {
            updatePinImageView(i, false);
        }
    }

    private void updatePinImageView(int orderInList, boolean filled) {
        ImageView imageView = pinImageViewsList.get(orderInList);
        imageView.setBackgroundResource(filled ? R.drawable.pin_image_background : R.drawable.pin_image_background_empty);
    }

    /**
     * Locks or unlocks the keyboard and, while loading, shows a white 24-unit spinner in place of
     * the confirm key's text. The key's text view is looked up once through EMPTY_BUTTON and
     * cached; if it cannot be found, no spinner is attached.
     */
    private void proccessPinViews(boolean load) {
        keyboardFragment.enableKeyboard(!load);
        if (null == keyboardConfirmTextView) {
            View confirmKeyboardButton = keyboardFragment.getItemView(KeyboardFragment.EMPTY_BUTTON);
            if (null != confirmKeyboardButton) {
                keyboardConfirmTextView = (TextView) confirmKeyboardButton.findViewById(R.id.key_text);
            }
        }
        if (load && null != keyboardConfirmTextView) {
            sendPinProgressBar = Common_operations.attachPlaceHolderProgressBar(keyboardConfirmTextView, R.color.white, 24);
        } else {
            Common_operations.removePlaceHolderProgressBar(sendPinProgressBar);
        }
    }

    private void buildReservationObject() {
        Client client = CachedData.getInstance(PurchasePinActivity.this).getClient();
        // With no cached client, the error dialog routes to the menu and reservation stays null.
        if (null == client) {
            //Shouldn't be null... But just in case
            showCloseErrorMessage(MenuActivity.class);
            return;
        }

        reservation = new ReservationExtended();
        // The date is sent in the yyyy-MM-dd'T'HH:mm:ss pattern, built with the session language
        // locale.
        reservation.setDate(dateFormat.format(date));
        reservation.setVehicle(vehicle);
        reservation.setEstablishmentId(poi.getIdStore());
        reservation.setService(product.getProduct());
        reservation.setName(client.getNombre());
        reservation.setEmail(client.getEmail());
        // Uses the mobile number when present, otherwise the landline.
        reservation.setPhone(client.getTelefonoMovil() != null ? client.getTelefonoMovil() : client.getTelefonoFijo());

    }

    /**
     * Rebuilds the list as service row, payment row and establishment row, in that order;
     * startFinishPaymentActivity later passes this same list on.
     */
    private void setRecyclerViewContent(final PaymentMethod payment) {
        items.clear();
        String formattedPrice = Common_operations.formatAmount(product.getPrice(), session.getLanguage());
        String formattedSaving = null;
        // Savings are shown only when the product has a non-null, non-zero saving; otherwise the
        // row gets null.
        if (null != product && null != product.getSaving() && 0 != product.getSaving()) {
            formattedSaving = Common_operations.formatAmount(product.getSaving(), session.getLanguage());
        }
        items.add(new PurchaseDetailsListItem(getString(R.string.purchase_pin_service_title), ProductCatalogue.getProductName(PurchasePinActivity.this, product.getProduct()), R.drawable.itv_icon, null, dateFormatView.format(date), formattedPrice, formattedSaving));


        if (payment != null) {
            String userLabel = null;
            // The personal or professional label is set only when the client has a personal client
            // record; otherwise the row has no subtitle.
            if (client != null && client.getPersonalClient() != null) {
                userLabel = getString(payment.isProfessional() ? R.string.professional : R.string.personal);
            }
            // A null type is mapped to "" because a switch on a null String throws
            // NullPointerException; "" falls through to default.
            String idpayment = payment.getType() != null ? payment.getType() : "";
            switch (idpayment) { // comprobar si el medio de pago es viat o tarjeta
                case PaymentMethod.VIAT_ID:
                    //VIAT PAYMENT ID
                    String viatLabel = getString(R.string.payment_method_viat_subtitle_text) + " " + CardValidator.getLastDigits(payment.getCardNumber());
                    items.add(new LinkableExtendedListItem(getString(R.string.purchase_pin_payment_title), viatLabel, R.drawable.dispositivo, null, userLabel));
                    break;
                case PaymentMethod.CARD_ID:
                    //TPV PAYMENT ID
                    if (payment.getCardNumber() != null && payment.getExpireDate() != null && payment.getExpireDate().length() == 4) {
                        String cardInfo = CardValidator.getCardInfo(payment.getCardNumber(), payment.getExpireDate());
                        items.add(new LinkableExtendedListItem(getString(R.string.purchase_pin_payment_title), cardInfo, R.drawable.credit_card_icon, null, userLabel));
                    }
                    break;
                default:
                    // Unknown types show the raw card number with no icon (resource 0).
                    items.add(new LinkableExtendedListItem(getString(R.string.purchase_pin_payment_title), payment.getCardNumber(), 0, null, userLabel));
                    break;
            }
        } else {
            // Placeholder row shown from initializeRecyclerView until the fetch supplies a
            // payment.
            items.add(new LinkableExtendedListItem(getString(R.string.purchase_pin_payment_title), getString(R.string.purchase_pin_payment_loading_text), R.drawable.credit_card_icon, null, null));
        }
        items.add(new LinkableExtendedListItem(getString(R.string.purchase_pin_establishment_title), poi.getTitle(), R.drawable.shop_icon_1_5, null, poi.getAddress()));
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showCloseErrorMessage(Class activity) {
        // A null message makes the dialog fall back to the generic error title.
        showCloseErrorMessage(null, activity);
    }

    /**
     * Dismisses any open dialog first, so only the latest one is shown and kept in the field. A
     * null or empty text becomes the generic title. Confirm closes the dialog and starts the
     * target activity; with no cancel label the dialog offers only one button.
     */
    private void showCloseErrorMessage(String errorText, final Class targetActivity) {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new NotificationDialog(PurchasePinActivity.this) {
            @Override
            public void onConfirmClick() {
                dismiss();
                NavigationHandler.startActivityAnimated(PurchasePinActivity.this, targetActivity, true);
            }

            @Override
            public void onCancelClick() {

            }
        };
        dialog.setMessages(((null == errorText || errorText.isEmpty()) ? getString(R.string.error_message_generic_title) : errorText), getString(R.string.accept), null);
        dialog.show();

    }


    /**
     * Replaces any open dialog. Confirm tracks the cancel event and goes to MenuActivity, and
     * cancel only closes the dialog. The countdown keeps running while the dialog is open.
     */
    private void showCancelPaymentDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new NotificationDialog(PurchasePinActivity.this) {
            @Override
            public void onConfirmClick() {
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ITV_PURCHASE_CANCEL);
                NavigationHandler.startActivityAnimated(PurchasePinActivity.this, MenuActivity.class, true);
            }

            @Override
            public void onCancelClick() {
                dismiss();
            }
        };
        dialog.setMessages(getString(R.string.bip_pay_cancel_payment), getString(R.string.accept), getString(R.string.cancel));
        dialog.show();
    }

    private void startCountDownTimer() {
        // Creates and starts a new timer from countDownMilis, ticking every 600 ms (10 × 60).
        cancelPaymentTimer = new CountDownTimer(countDownMilis, 10 * 60) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stored so a later restart resumes from here.
                countDownMilis = millisUntilFinished;
                // ms / 600 scales the bar: 60000 ms gives 100 and 30000 ms gives 50, reaching 0 at
                // the end.
                timerProgressBar.setProgress((int) (millisUntilFinished / 60 / 10));
            }

            @Override
            public void onFinish() {
                timerProgressBar.setVisibility(View.GONE);
                // When time runs out, the bar is hidden and the screen closes to the menu with a
                // connection closed message.
                showCloseErrorMessage(getString(R.string.bip_pay_connection_closed), MenuActivity.class);
            }
        }.start();
    }

    private void stopCountDownTimer() {
        if (null != cancelPaymentTimer) {
            cancelPaymentTimer.cancel();
        }
    }

    private void startFinishPaymentActivity(int operationResult) {
        // Stops the countdown first so it cannot fire after the finish screen opens.
        stopCountDownTimer();
        Bundle extras = new Bundle();
        extras.putInt(PurchaseFinishPaymentActivity.OPERATION_RESULT_KEY, operationResult);
        // The summary rows are passed as Gson JSON so the finish screen can show the same details.
        // The result is 0 for a completed purchase and 2 for a confirmed card KO.
        extras.putString(PurchaseFinishPaymentActivity.RECYCLERVIEW_ITEMS_KEY, new Gson().toJson(items));
        NavigationHandler.startActivityAnimated(PurchasePinActivity.this, PurchaseFinishPaymentActivity.class, extras, true);
        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
    }

    private void doGetPaymentMethodCommunication() {
        // Counts as a client only when the personal client record exists and its state equals "1",
        // ignoring case; that flag and "ITV" are sent with the request.
        boolean isClient = client != null && client.getPersonalClient() != null && "1".equalsIgnoreCase(client.getPersonalClient().getEstado());
        Call<PaymentMethod> call = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).getDefaultPaymentMethod(session.getToken(), session.getLanguage(), "ITV", isClient);
        // Only 487, 497 and 498 are listed as handled error codes for this call.
        call.enqueue(new BaseCallback<PaymentMethod>(PurchasePinActivity.this, 0, Arrays.asList(487, 497, 498)) {
            @Override
            public void success(Call<PaymentMethod> call, Response<PaymentMethod> response) {
                // A body is accepted only with no error body and a successful status.
                if (response.errorBody() == null && response.isSuccessful()) {
                    payment = response.body();
                    if (payment != null) {
                        new StringBuilder("Medio de pago recuperado: ").append(payment).toString();
                        // The order matters: fill the list, build the reservation, then unlock the
                        // keyboard and start the countdown, so payment and reservation exist
                        // before a PIN can be entered.
                        setRecyclerViewContent(payment);
                        buildReservationObject();
                        setLoadingScreen(false);
                        startCountDownTimer();
                    } else {
                        NotificationDialog notificationDialog = new NotificationDialog(PurchasePinActivity.this) {
                            @Override
                            public void onConfirmClick() {
                                dismiss();
                                // Opens the payment methods screen for a result with request code
                                // 1234, which onActivityResult uses to fetch the default method
                                // again.
                                NavigationHandler.startActivityAnimated(PurchasePinActivity.this, MyPaymentMethodsActivity.class, null, false, true, 1234);
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        };
                        notificationDialog.setMessages(getString(R.string.bip_pay_not_default_payment_error_message), getString(R.string.accept), null);
                        notificationDialog.show();
                    }
                } else {
                    // A failed status or error body closes the screen with the generic error.
                    showCloseErrorMessage(MenuActivity.class);
                }
            }

            @Override
            public void informError(int code, String responseDetail) {
                // The base handling runs first, then the code-specific routing below.
                super.informError(code, responseDetail);
                switch (code) {
                    case 400:
                        // Code 400 unlocks the keyboard and starts the countdown even though no
                        // payment method has been stored.
                        setLoadingScreen(false);
                        startCountDownTimer();
                        break;
                    case 487:
                        showCloseErrorMessage(getString(R.string.bip_pay_no_payment_method_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 497:
                        showCloseErrorMessage(getString(R.string.bip_pay_not_valid_payment_for_this_service_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 498:
                        showCloseErrorMessage(getString(R.string.bip_pay_payment_in_blacklist_error_message), MyPaymentMethodsActivity.class);
                        break;
                }
            }

            @Override
            public void fail(Call<PaymentMethod> call, Throwable t) {

            }
        });
    }

    ///////////////// Keyboard Listener ///////////////////////////
    @Override
    public void onKeyClick(String keyType, String keyValue) {
        // Keys are accepted only while fewer digits than dots exist; once four are entered, every
        // key, delete included, is ignored until clearPin runs. Delete removes the last digit and
        // empties its dot, EMPTY_BUTTON does nothing, and any other key fills the dot at the old
        // length and appends keyValue. For example, "123" plus "4" fills dot 3, gives "1234" and
        // calls sendPin.
        int currentpinSize = pin.length();
        if (currentpinSize < pinImageViewsList.size()) {
            if (keyType.equals(KeyboardFragment.KEY_DELETE)) {
                if (currentpinSize > 0) {
                    int imageIndex = currentpinSize - 1;
                    updatePinImageView(imageIndex, false);
                    pin = pin.substring(0, imageIndex);
                }
            } else {
                if (!keyType.equals(KeyboardFragment.EMPTY_BUTTON)) {
                    updatePinImageView(currentpinSize, true);
                    pin = new StringBuilder().append(pin).append(keyValue).toString();
                    if (pin.length() == pinImageViewsList.size()) {
                        sendPin();
                    }
                }
            }
        }
    }

    ///TPV
    @Override
    public void paymentResultOK(ResultResponse result) {
        // Set true before the null check, so a later confirmation success reports result 0. The
        // map carries a fixed result code, the operation and reservation ids, an empty error code,
        // the vehicle data and the authorization code.
        stateredsys = true;
        TrackableActivity.tolog("post LorlavanActivity paymentResult OK " + result.toString());
        String codigoautorizacion = result.getAuthorisationCode();
        // Without a stored 418 response, nothing can be confirmed: only a log line is written and
        // the screen stays as it is.
        if (this.responseitv == null) {
            TrackableActivity.tolog("post LorlavanActivity paymentResult KO responseitv null");
            return;
        }
        Map<String, Object> mapLorlavan = new ArrayMap<>();
        mapLorlavan.put("codigoResultado", "20040");
        mapLorlavan.put("idOperacion", this.responseitv.getRespuestaSAE().getIdOperacion());
        mapLorlavan.put("idReserva", this.responseitv.getIdReserva());
        mapLorlavan.put("codigoErrorLorlavan", "");

        // The vehicle fields are copied from the 418 response's vehicle, not from the vehicle
        // extra; paymentResultKO builds the same sub-map.
        Map<String, Object> mapvehiculo = new ArrayMap<>();
        mapvehiculo.put("id", this.responseitv.getVehiculo().getId());
        mapvehiculo.put("matricula", this.responseitv.getVehiculo().getRegistration());
        mapvehiculo.put("idObe", this.responseitv.getVehiculo().getIdObe());
        mapvehiculo.put("tipo", this.responseitv.getVehiculo().getType());
        mapvehiculo.put("combustible", this.responseitv.getVehiculo().getFuelType());
        mapvehiculo.put("fechaUltimaITV", this.responseitv.getVehiculo().getLastItvDate());
        mapvehiculo.put("anioMatriculacion", this.responseitv.getVehiculo().getRegistrationYear());
        mapvehiculo.put("marca", this.responseitv.getVehiculo().getBrand());
        mapvehiculo.put("resultadoITV", this.responseitv.getVehiculo().getItvResult());
        mapvehiculo.put("modelo", this.responseitv.getVehiculo().getModel());
        mapLorlavan.put("vehiculo", mapvehiculo);

        mapLorlavan.put("codigoAutorizacionLorlavan", codigoautorizacion);

        TrackableActivity.tolog("post LorlavanActivity paymentResult OK  json" + mapLorlavan.toString());
        sendConfirmationReservationItv(mapLorlavan);
    }


    @Override
    public void paymentResultKO(ErrorResponse errorResult) {
        // Builds the same map shape as paymentResultOK with a different result code, the library's
        // error code and an empty authorization code. The confirmation success then reports result
        // 2 because stateredsys is false.
        stateredsys = false;
        TrackableActivity.tolog("post LorlavanActivity paymentResult KO " + errorResult.toString());
        String errorcode = errorResult.getCode();
        String errordesc = errorResult.getDesc();
        if (this.responseitv == null) {
            TrackableActivity.tolog("post LorlavanActivity paymentResult KO responseitv null");
            return;
        }
        Map<String, Object> mapLorlavan = new ArrayMap<>();
        mapLorlavan.put("codigoResultado", "20050");
        mapLorlavan.put("idOperacion", this.responseitv.getRespuestaSAE().getIdOperacion());
        mapLorlavan.put("idReserva", this.responseitv.getIdReserva());
        mapLorlavan.put("codigoErrorLorlavan", errorcode);

        Map<String, Object> mapvehiculo = new ArrayMap<>();
        mapvehiculo.put("id", this.responseitv.getVehiculo().getId());
        mapvehiculo.put("matricula", this.responseitv.getVehiculo().getRegistration());
        mapvehiculo.put("idObe", this.responseitv.getVehiculo().getIdObe());
        mapvehiculo.put("tipo", this.responseitv.getVehiculo().getType());
        mapvehiculo.put("combustible", this.responseitv.getVehiculo().getFuelType());
        mapvehiculo.put("fechaUltimaITV", this.responseitv.getVehiculo().getLastItvDate());
        mapvehiculo.put("anioMatriculacion", this.responseitv.getVehiculo().getRegistrationYear());
        mapvehiculo.put("marca", this.responseitv.getVehiculo().getBrand());
        mapvehiculo.put("resultadoITV", this.responseitv.getVehiculo().getItvResult());
        mapvehiculo.put("modelo", this.responseitv.getVehiculo().getModel());
        mapLorlavan.put("vehiculo", mapvehiculo);
        mapLorlavan.put("codigoAutorizacionLorlavan", "");
        TrackableActivity.tolog("post LorlavanActivity paymentResult OK  json" + mapLorlavan.toString());
        sendConfirmationReservationItv(mapLorlavan);
        TrackableActivity.tolog("post LorlavanActivity paymentResult KO  json" + mapLorlavan.toString());
    }
}
