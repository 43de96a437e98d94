/*
 * Gathers a client's personal data for an upgrade, captures a card through the TPV payment
 * library, and then completes the upgrade or hands the card on. Once the screen animation ends,
 * the user-data fragment is attached and filled by three requests: nationalities, client and
 * address. The action button reads the fragment's content. Locked data goes straight to card
 * capture; otherwise the data is first sent with updateClientPBC and the returned client is
 * cached. The payment callbacks then either call doUpgrade for the PAY promotion, followed by a
 * re-login and PIN setup, or open the details screen with the card.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.Nationality;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayPinConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.ScrollViewByD;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.registration.UpgradeProcessUserDataFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.CrmAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradeBody;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradeClient;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradePromotion;
import com.dalvonex.appmovil.plataformaServicios.utils.LoginServicesHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.tpv.TPV;
import com.dalvonex.appmovil.tpv.TPVErrors;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.IPaymentResult;
import com.lorlavan.tpvvinapplibrary.ResultResponse;

import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import com.dalvonex.appmovil.analitycs.AppsFlyerUtils;

/**
 * Three listener roles meet here: CallHandler events drive the loading state, IPaymentResult
 * receives the card capture outcome, and LoginServicesHandler.Listener receives the result of the
 * login that is rerun after an upgrade.
 */
public class UpgradeDataFormActivity extends BaseActivity implements CallHandler.CallHandlerListener, IPaymentResult, LoginServicesHandler.Listener {

    /**
     * Intent extra that carries the selected promotion as a JSON string, which getExtrasInfo
     * parses with Gson.
     */
    public static final String SELECTED_PROMOTION_KEY = "selectedProductKey";

    private ConstraintLayout rootLayout;
    private ScrollViewByD scrollView;
    private ProgressBar progressBar;
    private Button actionButton;

    private CallHandler callHandler;
    private LoginServicesHandler loginServicesHandler;
    private NotificationDialog backPressedDialog;

    /**
     * Pending client update request. While it is non-null, doUpdateClientWithPBCCommunication
     * returns at once, so repeated taps cannot send a second update.
     */
    private Call<Client> clientPbcCall;

    private UpgradePromotion selectedPromotion;
    private UpgradeProcessUserDataFragment userDataFragment;
    private UpgradeClient upgradeClient;

    /**
     * Computed once in onCreate from the cached client. When true, the fragment stays disabled and
     * the button skips the client update.
     */
    private boolean shouldLockUserData;
    /**
     * Set by either payment callback. onDestroy reads it, together with onshowWebview, to label
     * the Crashlytics trace as an OK or KO return.
     */
    private boolean onResponseWebView;
    /**
     * Set only in startLorlavanActivity, so onDestroy sends a trace only if card capture was
     * actually launched.
     */
    private boolean onshowWebview;
    /**
     * Trace text built by tologInfo, starting with the header added in onCreate, and sent to
     * Crashlytics in onDestroy.
     */
    private  StringBuilder errorMsglog;

    /**
     * Loads the address whose id comes from the cached client and writes it into the fragment's
     * address fields. A failed request leaves the fields untouched, because fail does nothing
     * here.
     */
    private void doGetAddressCommunication(String id) {
        Call<Address> call = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2))
                .getAddressMapped(session.getToken(), session.getLanguage(), id);

        // The request is registered with the shared CallHandler before it is enqueued.
        // finishedCall and cancelledCall use that handler's active-call count to decide when
        // loading ends.
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<Address>(this) {
            @Override
            public void success(Call<Address> apiCall, Response<Address> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    Address loadedAddress = response.body();
                    userDataFragment.fillAddressFieldsWithInitialInfo(loadedAddress);
                }
            }

            @Override
            public void fail(Call<Address> apiCall, Throwable throwable) {

            }
        });
    }

    /**
     * Loads the session's client and fills the fragment's general fields with it. Only a
     * successful response with no error body is used.
     */
    private void doGetClientCommunication() {
        Call<Client> call = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2))
                .getCliente(session.getToken(), session.getLanguage());

        callHandler.startCall(call);
        call.enqueue(new BaseCallback<Client>(this) {
            @Override
            public void success(Call<Client> apiCall, Response<Client> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    tolog("CLIENTE NACIONALIDAD from activity " + response.body());
                    userDataFragment.fillFieldsWithInitialInfo(response.body());
                }
            }

            @Override
            public void fail(Call<Client> apiCall, Throwable throwable) {

            }
        });
    }

    /**
     * Fetches the nationality list by language alone, without the session token. The list feeds
     * the fragment's spinner, and the null check skips the update if the fragment is gone.
     */
    private void doNationalitiesCommunication() {
        Call<List<Nationality>> call = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2))
                .getNacionalidades(session.getLanguage());

        callHandler.startCall(call);
        call.enqueue(new BaseCallback<List<Nationality>>(this) {
            @Override
            public void success(Call<List<Nationality>> apiCall, Response<List<Nationality>> response) {

                if (response.errorBody() == null && response.isSuccessful()) {
                    if (userDataFragment != null) {
                        userDataFragment.updateNationalitiesSpinner(response.body());
                    }
                }
            }

            @Override
            public void fail(Call<List<Nationality>> apiCall, Throwable throwable) {

            }
        });
    }

    /**
     * Sends the form data to the server before card capture. On success the returned client
     * replaces the cached one and card capture starts. A 400 response shows the server message,
     * and any other failure just clears the pending call.
     */
    private void doUpdateClientWithPBCCommunication(UpgradeClient loadingClient) {
        if (clientPbcCall != null) {
            return;
        }

        clientPbcCall = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2))
                .updateClientPBC(session.getToken(), session.getLanguage(), loadingClient);

        callHandler.startCall(clientPbcCall);

        // 400 is listed for this callback, and informError below handles that status.
        CallHandler.enqueueSingletonCall(clientPbcCall, new BaseCallback<Client>(this, Collections.singletonList(400)) {

            @Override
            public void success(Call<Client> apiCall, Response<Client> response) {

                if (response.errorBody() == null && response.isSuccessful()) {

                    clientPbcCall = null;

                    if (response.body() != null) {
                        cache.setClient(response.body());
                    }

                    // The returned client is cached before the payment screen opens, because
                    // startLorlavanActivity reads the channel and key from cache.getClient().
                    startLorlavanActivity();
                }
            }

            @Override
            public void informError(int errorCode, String errorMessage) {
                super.informError(errorCode, errorMessage);

                tolog("AÑADIR MEDIO PAGO ERROR " + errorCode + "    " + errorMessage);

                // The pending call is cleared so the user can correct the data and submit again
                // after reading the dialog.
                if (errorCode == 400) {

                    clientPbcCall = null;

                    NotificationDialog notificationDialog = new NotificationDialog(UpgradeDataFormActivity.this) {
                        @Override
                        public void onConfirmClick() {
                            dismiss();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    };

                    // The dialog has only an accept button, since the cancel text is null. It
                    // shows the error body as joined by concatenateJsonStrings.
                    notificationDialog.setMessages(Common_operations.concatenateJsonStrings(errorMessage), getString(R.string.accept), null);
                    notificationDialog.show();

                }
            }

            @Override
            public void fail(Call<Client> apiCall, Throwable throwable) {
                clientPbcCall = null;
            }
        });
    }

    /**
     * Completes the upgrade with the captured card. The body holds the cached client's
     * getTipoAgrupacion value, the fixed "400", a null third field and a one-item card list, and
     * it is sent through the CRM_V4 client cast to CrmAPIv3. Success tracks the event and screen,
     * then reruns login. A failure or a 400 response closes the session with a message.
     */
    private void doUpgradeCommunication(PaymentMethod loadingPaymentMethod) {

        List<PaymentMethod> paymentMethodList = Collections.singletonList(loadingPaymentMethod);

        UpgradeBody loadingBody = new UpgradeBody(
                cache.getClient().getTipoAgrupacion(),
                "400",
                null,
                paymentMethodList
        );

        Call<ResponseBody> call = ((CrmAPIv3) RestClient.get(RestClient.RestClientType.CRM_V4))
                .doUpgrade(session.getToken(), session.getLanguage(), loadingBody);

        callHandler.startCall(call);

        CallHandler.enqueueSingletonCall(call, new BaseCallback<Client>(this, Collections.singletonList(400)) {
            @Override
            public void success(Call<Client> apiCall, Response<Client> response) {

                AnalyticsManager.trackEvent(AppsFlyerUtils.UPGRADE_PAY_CLIENT);
                mocaTrackScreen("bd_screen_bienvenida_pay", UpgradeDataFormActivity.this);
                updateUserInfoProcess();
            }

            @Override
            public void fail(Call<Client> apiCall, Throwable throwable) {

                // A transport failure here closes the session with the
                // upgrade_completed_with_refresh_error text.
                Common_operations.closeSessionWithCustomMessage(UpgradeDataFormActivity.this,
                        getString(R.string.upgrade_completed_with_refresh_error));
            }

            @Override
            public void informError(int errorCode, String errorMessage) {
                super.informError(errorCode, errorMessage);

                // A 400 response closes the session with the server's joined error text.
                if (400 == errorCode) {
                    Common_operations.closeSessionWithCustomMessage(UpgradeDataFormActivity.this,
                            Common_operations.concatenateJsonStrings(errorMessage));
                }
            }
        });
    }

    /**
     * Treats a null intent or missing extras as an empty bundle, so an absent key gives a null
     * string. Gson returns null for a null string, which leaves selectedPromotion null.
     */
    private void getExtrasInfo(Intent intent) {

        Bundle extras;

        if (intent != null) {
            extras = intent.getExtras();
        } else {
            extras = new Bundle();
        }

        if (extras == null) {
            extras = new Bundle();
        }

        String promotionKey = null;

        if (extras.containsKey(UpgradeDataFormActivity.SELECTED_PROMOTION_KEY)) {
            promotionKey = extras.getString(UpgradeDataFormActivity.SELECTED_PROMOTION_KEY);
        }

        // A null promotion later sends every card to the details screen, because paymentResultOK
        // calls doUpgrade only for the PAY code.
        selectedPromotion = new Gson().fromJson(promotionKey, UpgradePromotion.class);
    }

    /**
     * Starts the three fill requests in parallel. The address request runs only when the cached
     * client has an address id.
     */
    private void loadInitialContentFromServices() {
        doNationalitiesCommunication();
        doGetClientCommunication();

        if (cache.getClient() != null && cache.getClient().getDireccionCliente() != null) {
            doGetAddressCommunication(cache.getClient().getDireccionCliente());
        }
    }

    /**
     * A progress bar is attached only if none exists, so repeated startedCall events add just one.
     * Turning loading off removes the bar and clears the field.
     */
    private void setLoadingViews(boolean isLoading) {

        scrollView.setScrollingEnabled(!isLoading);

        if (isLoading) {
            if (progressBar == null) {
                progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView,
                        R.color.agua_marina, 52, 10);
            }
        } else {
            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
        }

        if (userDataFragment != null) {
            // The fragment can be edited only when nothing is loading and the data is not locked.
            userDataFragment.setEnabledContent(!isLoading && !shouldLockUserData);
        }

        if (actionButton != null) {
            actionButton.setEnabled(!isLoading);
        }
    }

    /**
     * Passes the promotion, the card and, when the form gave one, the address as JSON extras to
     * UpgradeProcessDetailsActivity.
     */
    private void startProcessDetailsActivity(PaymentMethod paymentMethodFromActivity) {

        Bundle loadingBundle = new Bundle();

        Gson gson = new Gson();

        loadingBundle.putString(UpgradeProcessDetailsActivity.SELECTED_PROMOTION_KEY, gson.toJson(selectedPromotion));
        loadingBundle.putString(UpgradeProcessDetailsActivity.PAYMENT_METHOD_KEY, gson.toJson(paymentMethodFromActivity));

        if (upgradeClient != null && upgradeClient.getAddress() != null) {
            loadingBundle.putString(UpgradeProcessDetailsActivity.ADDRESS_KEY, gson.toJson(upgradeClient.getAddress()));
        }

        NavigationHandler.startActivityAnimated(this, UpgradeProcessDetailsActivity.class, loadingBundle, true);
    }

    /**
     * Launches card capture with the session language and the cached client's channel and key, so
     * it needs a cached client. Passing this as the result listener routes the outcome to
     * paymentResultOK or paymentResultKO.
     */
    private void startLorlavanActivity() {

        TPV tpv = new TPV(this);
        tolog("    cache.getClient().getCanalAltaTexto()" + cache.getClient().getCanalAltaTexto());
        tolog("    cache.getClient().getClaveUnica()" + cache.getClient().getClaveUnica());

        // Set before the launch so that onDestroy knows capture began, even if no result ever
        // arrives.
        onshowWebview = true;

        tolog(" FORMULARIO onshowWebview Start" + onshowWebview);

        tpv.createTPVIntent("0.001",
                session.getLanguage(), cache.getClient().getCanalAltaTexto(), cache.getClient().getClaveUnica(), this, true, true);
    }

    /**
     * Starts the login only if it is not already running. Its result arrives in
     * notifyLoginCompletedSucessfully or notifyLoginCompletedWithError.
     */
    private void updateUserInfoProcess() {
        if (loginServicesHandler != null && !loginServicesHandler.isRunning()) {
            loginServicesHandler.initLogin(session.getToken());
        }
    }

    /**
     * Locks the data only for a client in the AGRUPACION_DORA collective who has a non-empty
     * identity document. For example, such a client with an empty document string stays editable.
     */
    private boolean validateShouldLockUserData() {

        Client cacheClient = cache.getClient();

        return Client.checkClientColective(Client.AGRUPACION_DORA, cacheClient) &&
                (cacheClient.getDocumentoIdentidad() != null && !cacheClient.getDocumentoIdentidad().isEmpty());
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * LISTENER IMPLEMENTATION ---------------------------------------------------------------------
     * ---------------------------------------------------------------------------------------------
     */

    @Override
    public void startedCall(Call apiCall) {
        setLoadingViews(true);
    }

    @Override
    public void cancelledCall(Call apiCall) {
        // Loading ends only when no calls remain and the login handler is idle. This keeps the
        // loading state through the login that follows an upgrade.
        if (callHandler.getActiveCallsCount() == 0 && !loginServicesHandler.isRunning()) {
            setLoadingViews(false);
        }
    }

    @Override
    public void finishedCall(Call apiCall) {
        if (callHandler.getActiveCallsCount() == 0 && !loginServicesHandler.isRunning()) {
            setLoadingViews(false);
        }
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * OVERRIDE METHODS ----------------------------------------------------------------------------
     * ---------------------------------------------------------------------------------------------
     */

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.UpgradeLandingActivity_trackingName);
    }

    @Override
    public void notifyLoginCompletedSucessfully() {
            // After the login succeeds, the user goes on to PIN configuration.
            startPinActivity();
    }

    @Override
    public void notifyLoginCompletedWithError(String error) {
        // After a failed login, loading is turned off and the session is closed with the
        // refresh-error message.
        setLoadingViews(false);

        Common_operations.closeSessionWithCustomMessage(UpgradeDataFormActivity.this,
                getString(R.string.upgrade_completed_with_refresh_error));
    }

    @Override
    public void notifyCurrentProccess(String currentProccess) {}

    /**
     * The confirm button calls the superclass onBackPressed, which actually leaves the screen.
     * Cancel just closes the dialog and stays.
     */
    public void initializeBackPressedDialog() {
        backPressedDialog = new NotificationDialog(this) {
            @Override
            public void onCancelClick() {
                dismiss();
            }

            @Override
            public void onConfirmClick() {
                UpgradeDataFormActivity.super.onBackPressed();
                dismiss();
            }
        };

        backPressedDialog.setMessages(
                R.string.upgrade_cancel_process_dialog_title,
                R.string.accept, R.string.cancel);
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the confirmation dialog. If the dialog were null, back would do
        // nothing.
        if (backPressedDialog != null) {
            backPressedDialog.show();
        }
    }

    /**
     * The login handler is created before this activity registers with CallHandler, because
     * cancelledCall and finishedCall dereference it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_data_form);
        tolog(" FORMULARIO " + getLocalClassName());
        onResponseWebView = false;
        onshowWebview = false;
        errorMsglog = new StringBuilder();
        errorMsglog.append("SEGUIMIENTO CONTROL RESPUESTA LORLAVAN : ");
        tolog(" FORMULARIO onshowWebview" + onshowWebview);
        loginServicesHandler = new LoginServicesHandler(UpgradeDataFormActivity.this, this);

        // Read before any request starts, so it reflects the client already cached when the screen
        // opens.
        shouldLockUserData = validateShouldLockUserData();

        getExtrasInfo(getIntent());

        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);

        selectedMenuOption = MenuOptions.NOONE;

        rootLayout = findViewById(R.id.root_layout);

        scrollView = findViewById(R.id.scrollView);

        // The fragment is only created here. It is placed in onScreenAnimationFinish.
        userDataFragment = UpgradeProcessUserDataFragment.newInstance();

        actionButton = findViewById(R.id.action_button);

        // SlowClickListener handles the taps. On top of that, the pending-call check in
        // doUpdateClientWithPBCCommunication blocks a second update while one is in flight.
        actionButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View view) {

                if (userDataFragment != null) {

                    tolog(" click añadir medio pago");

                    // An exception from getContent, or a failed cast, counts as an invalid form.
                    // upgradeClient becomes null and the tap does nothing.
                    try {
                        upgradeClient = (UpgradeClient) userDataFragment.getContent();
                    } catch (Exception e) {
                        upgradeClient = null;
                        tolog(" upgradeClient = null");
                    }

                    if (upgradeClient != null) {

                        // Locked data was not editable, so the update request is skipped and card
                        // capture opens directly.
                        if (shouldLockUserData) {
                            startLorlavanActivity();
                            tolog(" upgradeClient != null A");

                        } else {
                            tolog(" upgradeClient != null B");
                            doUpdateClientWithPBCCommunication(upgradeClient);
                        }

                    }
                }
            }
        });

        initializeBackPressedDialog();

        addScreenAnimationListener();
    }

    @Override
    public void onDestroy() {

        // If card capture was launched, the trace is logged under an OK or KO heading, depending
        // on whether any payment result arrived. It is also recorded as a non-fatal exception.
        tolog(" FORMULARIO onshowWebview onDestroy A " + onshowWebview);

            if (onshowWebview) {
                tolog(" FORMULARIO onshowWebview onDestroy" + onshowWebview);

                tologInfo(" Webview_return onshowWebview " + onshowWebview);
                tologInfo(" Webview_return  onResponseWebView " + onResponseWebView);
                if(onResponseWebView){
                    Crashlytics.log("NO ES ERRORCONTROL LORLAVAN Webview_return OK RESPONSE",errorMsglog.toString());
                    }
                else{
                    Crashlytics.log("NO ES ERROR CONTROL LORLAVAN Webview_return KO RESPONSE",errorMsglog.toString());
                }
                Throwable ex = new Throwable(errorMsglog.toString());
                Crashlytics.logException(ex);
            }

        super.onDestroy();

        // Pending calls are cleared and this listener is removed from the shared handler, so no
        // further call events reach the destroyed activity.
        callHandler.clearAll();
        callHandler.removeCallHandlerListener(this);
    }

    /**
     * The fragment is placed after the entry animation. The fill requests start only then, since
     * their responses write into the fragment.
     */
    @Override
    public void onScreenAnimationFinish() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.upgrade_user_data_fragment, userDataFragment);
        fragmentTransaction.commit();

        loadInitialContentFromServices();
    }

    @Override
    public void paymentResultKO(ErrorResponse errorResponse) {
        onResponseWebView = true;

        tolog(" FORMULARIO onshowWebview paymentResultKO" + onshowWebview);
        if(errorResponse != null){
            tolog(" FORMULARIO onshowWebview paymentResultKO errorResponse Code " + errorResponse.getCode()
                    + " Desc " + errorResponse.getDesc());
            tologInfo(" Webview_return paymentResultKO  "+errorResponse.toString());
            errorResponse.getCode();
            errorResponse.getDesc();
        }
        // The error is handled only if it matches neither excluded pair: code "5548" with
        // "OPERATION_CANCELED_BY_USER", or code "78" with "9915" (descriptions compared ignoring
        // case). For example, code "5548" with "operation_canceled_by_user" shows nothing.
        if (errorResponse == null || !("5548".equals(errorResponse.getCode()) &&
                "OPERATION_CANCELED_BY_USER".equalsIgnoreCase(errorResponse.getDesc()))
                && !("78".equals(errorResponse.getCode()) &&
                "9915".equalsIgnoreCase(errorResponse.getDesc())))
        {
            // With no response, or neither code nor description present, there is nothing to look
            // up, so the card failure is only recorded and no dialog is shown.
            if (errorResponse == null || (errorResponse.getCode() == null && errorResponse.getDesc() == null)) {
                Common_operations.informInvalidCard("Error de lorlavan no especificado por la librería.");
            } else if (TPVErrors.isDefinedError(errorResponse.getCode())) {
                Common_operations.showInformativeDialog(this, TPVErrors.getErrorString(this, errorResponse.getCode()));
                Common_operations.informInvalidCard("Error al validar la tarjeta. Código de error: " + errorResponse.getCode());
            } else if (TPVErrors.isDefinedError(errorResponse.getDesc())) {
                Common_operations.showInformativeDialog(this, TPVErrors.getErrorString(this, errorResponse.getDesc()));
                Common_operations.informInvalidCard("Error al validar la tarjeta. Código de error: " + errorResponse.getDesc());
            } else {
                Common_operations.showInformativeDialog(this, errorResponse.getDesc());
                Common_operations.informInvalidCard("Error al validar la tarjeta. Código de error: " + errorResponse.getDesc());
            }
        }
    }

    /**
     * Marks that a result arrived, then builds a card from it. createCreditCard shows its own
     * closing dialog when the result is unusable, and neither branch runs in that case.
     */
    @Override
    public void paymentResultOK(ResultResponse resultResponse) {
        onResponseWebView = true;

        if(resultResponse != null){
            tologInfo(" Webview_return paymentResultOK  " + resultResponse.toString());
            PaymentMethod resultCreditCard = createCreditCard(resultResponse);

            // Only the PAY promotion upgrades directly here. Any other promotion, or none at all,
            // goes to the details screen carrying the card. Without a valid card neither happens.
            if (resultCreditCard != null && selectedPromotion != null &&
                    "PAY".equalsIgnoreCase(selectedPromotion.getCode())) {

                doUpgradeCommunication(resultCreditCard);

            } else if (resultCreditCard != null) {
                startProcessDetailsActivity(resultCreditCard);
            }
            tolog(" FORMULARIO onshowWebview paymentResultOK" + onshowWebview);

            tolog(" FORMULARIO onshowWebview paymentResultOK resultResponse ResponseCode" + resultResponse.getResponseCode()
                    + " terminal " + resultResponse.getTerminal() + " Order " + resultResponse.getOrder());
        }else{
            tologInfo(" Webview_return paymentResultOK  resultResponse.toString() null");

        }
        String output = "Result Data: " + resultResponse;

    }

    /**
     * Builds a default card payment method only when TPV accepts the response and its reference,
     * masked number and expiry are all non-empty. Otherwise it reports an invalid card, shows a
     * dialog that closes the screen, and returns null.
     */
    private PaymentMethod createCreditCard(ResultResponse resultResponse) {
        PaymentMethod paymentMethod = null;

        if (TPV.isValidResponse(resultResponse)) {
            /* Validate and create payment method */
            if (!TPV.getReference(resultResponse).isEmpty()
                    && !TPV.getPanAsteriskNumber(resultResponse).isEmpty()
                    && !TPV.getExpiryCardDate(resultResponse).isEmpty()) {
                paymentMethod = new PaymentMethod();
                paymentMethod.setType(PaymentMethod.CARD_ID);
                paymentMethod.setCardToken(TPV.getReference(resultResponse));
                paymentMethod.setCardNumber(TPV.getPanAsteriskNumber(resultResponse));
                paymentMethod.setExpireDate(TPV.getExpiryCardDate(resultResponse));
                paymentMethod.setDefault(true);
                tolog("Reference 2" + paymentMethod.getCardToken());
            } else {
                Common_operations.informInvalidCard("No se ha podido validar la tarjeta, la librería no ha informado alguno de los campos obligatorios de la tarjeta en la salida");
                Common_operations.showCloseActivityDialog(this, getString(R.string.lorlavan_generic_card_error));
            }

        } else {
            // The invalid-card report includes the response code returned by the library.
            Common_operations.informInvalidCard("No se ha podido validar la tarjeta, Error devuelto: " + resultResponse.getResponseCode());
            Common_operations.showCloseActivityDialog(this, getString(R.string.lorlavan_generic_card_error));
        }

        return paymentMethod;
    }

    /**
     * Opens PIN configuration with pinMethodKey set to "pinMethodAddupgrade" to mark the upgrade
     * flow.
     */
    public void startPinActivity() {

        Bundle pinBundle = new Bundle();
        pinBundle.putString("pinMethodKey", "pinMethodAddupgrade");
        NavigationHandler.startActivityAnimated(UpgradeDataFormActivity.this, BipPayPinConfigurationActivity.class, pinBundle, false, true, 0);
        tolog(" PIN AACTIVITY FROM FORMULARIO UPGRADE");

    }
    /**
     * Appends each entry on a new indented line of the trace. Nothing is appended before onCreate
     * creates the builder.
     */
    public void tologInfo(String error){

        if(errorMsglog != null) {
            errorMsglog.append("\n  " + error);
        }
    }
}
