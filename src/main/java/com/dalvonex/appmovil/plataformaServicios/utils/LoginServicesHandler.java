/*
 * Runs the app's login sequence against the backend and reports progress and the outcome to an
 * optional Listener. Social, Caixa and generic logins first exchange a credential for a token in
 * doLoginV2Communication, then rejoin the classic path in initLogin(token). That path fetches the
 * app configuration, then the client, then, if the configuration asks for it, the pending general
 * conditions. Each step is an asynchronous Retrofit call whose success callback enqueues the next,
 * so the steps run strictly in order, and any failure ends the chain through
 * notifyLoginCompletedWithError. The running flag is shared state: progress notifications set it
 * and either completion clears it. The parking meter and analytics property requests are started
 * alongside and never change running or call the listener.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.TipoGasto;
import com.dalvonex.appmovil.plataformaServicios.notifications.NotificationsSender;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.ServiceCodes;
import com.dalvonex.appmovil.plataformaServicios.services.apis.CrmAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.apis.LoginAPIv2;
import com.dalvonex.appmovil.plataformaServicios.services.apis.OraAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AnalyticsUserProperty;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.DocumentVersionInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoginContent;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.uiModels.CarLocation;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.UserConditionsHandler;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;

import app.ui.activity.listeners.SaveFailureCompleteListener;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LoginServicesHandler {
    /**
     * Login type keys: the switches below compare them case-sensitively, while initLogin(token,
     * loginType) compares the classic key ignoring case, and any other or null value falls through
     * to the generic login.
     */
    public static final String LOGIN_TYPE_FACEBOOK = "loginTypeFacebook";
    public static final String LOGIN_TYPE_GOOGLE = "loginTypeGoogle";
    public static final String LOGIN_TYPE_CAIXA = "loginTypeCaixa";
    public static final String LOGIN_TYPE_CLASSIC = "loginTypeClassic";
    /**
     * Sent as the error text when a client is rejected but no user-facing message is available, so
     * the listener can tell this case apart from a real message.
     */
    public static final String LOGIN_ERROR_DISMISS_POPUP = "DISMISS_POPUP_ERROR_KEY";
    private final Context context;
    private final CrmAPIv2 crmAPI;
    private final CrmAPIv3 crmAPIv3;
    /**
     * Typed as CrmAPIv3 but built from the CRM_V4 client; only the configuration request uses it.
     */
    private final CrmAPIv3 crmAPIv4;
    private final SessionData session;
    private final CachedData cache;
    private final Listener listener;
    private final Activity activity;
    private final CallHandler callHandler;
    /**
     * True from the first progress notification until either completion notification; setRunning
     * can also change it from outside.
     */
    private boolean running;

    /**
     * Every callback is optional, since the handler can be built with a null listener.
     */
    public interface Listener {
        void notifyCurrentProccess(String text);

        void notifyLoginCompletedSucessfully();

        void notifyLoginCompletedWithError(String error);
    }

    /**
     * Without a listener the outcome shows only in running and in the session and cache contents.
     */
    public LoginServicesHandler(Activity act) {
        this(act, null);
    }

    public LoginServicesHandler(Activity act, Listener listener) {
        // The application context is used for every string lookup in the steps below, so a null
        // act leaves no context to read messages from.
        this.context = (act != null) ? act.getApplicationContext() : null;
        this.activity = act;
        this.listener = listener;
        crmAPI = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        crmAPIv3 = (CrmAPIv3) RestClient.get(RestClient.RestClientType.CRM_V3);
        crmAPIv4 = (CrmAPIv3) RestClient.get(RestClient.RestClientType.CRM_V4);
        session = SessionData.getInstance(act);
        cache = CachedData.getInstance(act);
        callHandler = CallHandler.getInstance();
        running = false;
    }

    /**
     * Any progress step also marks the process as running, which is how running becomes true.
     */
    private void notifyCurrentProccess(String text) {
        running = true;
        if (listener != null) {
            listener.notifyCurrentProccess(text);
        }
    }

    private void notifyLoginCompletedSucessfully() {
        running = false;
        if (listener != null) {
            listener.notifyLoginCompletedSucessfully();
        }
    }

    private void notifyLoginCompletedWithError() {
        notifyLoginCompletedWithError(null);
    }

    /**
     * Clears user session data and all calls tracked by the CallHandler before telling the
     * listener, so the listener runs after the session has been wiped.
     */
    private void notifyLoginCompletedWithError(String message) {
        session.clearUserSessionData();
        running = false;
        callHandler.clearAll();

        if (listener != null) {
            listener.notifyLoginCompletedWithError(message);
        }
    }

    /**
     * Classic entry with a known token: tracks the login event, resets cached preferences, stores
     * the token and starts the configuration step. The V2 path also arrives here after its own
     * call succeeds.
     */
    public void initLogin(String token) {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_LOGIN);
        cache.clearPreferences();
        session.setToken(token);
        doAppConfigurationCommunication();
    }

    /**
     * For non-classic types the cache is cleared here and, after the token exchange succeeds,
     * cleared again inside initLogin(token).
     */
    public void initLogin(String token, String loginType) {
        cache.clearPreferences();
        if (LOGIN_TYPE_CLASSIC.equalsIgnoreCase(loginType)) {
            initLogin(token);
        } else {
            doLoginV2Communication(token, loginType);
        }
    }

    public void initCaixaLogin(String token) {
        doLoginV2Communication(token, LOGIN_TYPE_CAIXA);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Turns an HTTP status into listener text: 400 yields the server text joined by
     * concatenateJsonStrings, 500 yields a fixed resource string, and any other code, such as 404,
     * yields null, which is passed on as a null message.
     */
    private String getProcessErrorText(int httpResultCode, String huskyText) {
        String errText = null;

        switch (httpResultCode) {
            case 400:
                errText = Common_operations.concatenateJsonStrings(huskyText);
                break;
            case 500:
                errText = context.getString(R.string.error_message_1);
                break;
            default:
                break;
        }

        return errText;
    }


    /**
     * First step after a token is stored: on a successful response it starts the client step and,
     * alongside it, the parking meter lookup; any other response or failure ends the login with an
     * error.
     */
    private void doAppConfigurationCommunication() {

        notifyCurrentProccess(context.getString(R.string.main_loading_app_data_text));

        Call<AppConfiguration> call = crmAPIv4.getConfiguracion(session.getToken(), "g11");

        call.enqueue(new BaseCallback<AppConfiguration>(activity, ServiceCodes.getErrorsList()) {

            @Override
            public void success(Call<AppConfiguration> call, Response<AppConfiguration> response) {
                // The body must be present because it is handed to the client step, which caches
                // it.
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    tolog("APP CONFIGURATION LOGINHANDLER" + response.body());
                    doGetClientCommunication(response.body());
                    doGetParkingmeterStartedAsyncCommunication();
                } else {
                    notifyLoginCompletedWithError();
                }
            }

            @Override
            public void fail(Call<AppConfiguration> call, Throwable t) {
                tolog(t.getMessage());
                notifyLoginCompletedWithError();
            }

            @Override
            public void informError(int httpResultCode, String errorText) {
                super.informError(httpResultCode, errorText);
                notifyLoginCompletedWithError(getProcessErrorText(httpResultCode, errorText));
            }
        });
    }

    public static void tolog(String text) {
    }


    /**
     * Final optional step, public so it can also be run on its own; it still ends through the
     * completion notifications, so running and the session are affected.
     */
    public void doGetConditionsCommunication() {
        Call<List<DocumentVersionInfo>> call = crmAPI.getDocumentsInfo(session.getToken(), session.getLanguage(), UserConditionsHandler.GENERAL_CONDITIONS, UserConditionsHandler.PENDING);

        call.enqueue(new BaseCallback<List<DocumentVersionInfo>>(activity, ServiceCodes.getErrorsList()) {

            @Override
            public void success(Call<List<DocumentVersionInfo>> call, Response<List<DocumentVersionInfo>> response) {
                // A non-empty list caches only its first document as the pending conditions before
                // completing successfully.
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    List<DocumentVersionInfo> list = response.body();

                    cache.setPendingConditions(list.get(0));
                    notifyLoginCompletedSucessfully();

                } else if (response.errorBody() == null && response.isSuccessful()) {
                    notifyLoginCompletedSucessfully();
                } else {
                    notifyLoginCompletedWithError();
                }
            }

            @Override
            public void fail(Call<List<DocumentVersionInfo>> call, Throwable t) {
                notifyLoginCompletedWithError();
            }

            @Override
            public void informError(int httpResultCode, String errorText) {
                super.informError(httpResultCode, errorText);
                notifyLoginCompletedWithError(getProcessErrorText(httpResultCode, errorText));
            }
        });
    }


    /**
     * Side request with no effect on the login outcome: failures are ignored and nothing calls the
     * listener or touches running.
     */
    private void doGetParkingmeterStartedAsyncCommunication() {
        final OraAPI oraAPI = (OraAPI) RestClient.get(RestClient.RestClientType.ORA);
        Call<ParkingmeterBSM> call = oraAPI.getParkingmeterStart(session.getToken(), session.getLanguage());

        call.enqueue(new BaseCallback<ParkingmeterBSM>(activity, true, ServiceCodes.getErrorsList()) {
            @Override
            public void success(Call<ParkingmeterBSM> call, Response<ParkingmeterBSM> response) {
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    ParkingmeterBSM parkingmeter = response.body();

                    // isSuccessful accepts any 2xx status, but only an exact 200 schedules the
                    // notification and stores the location, so a 204 stores nothing.
                    if (response.raw().code() == 200) {
                        NotificationsSender.setupFinishParkingMeterNotification(context, parkingmeter);

                        // Stores an ORA-type car location for the client read from CachedData,
                        // with an address resolved from the meter's coordinates.
                        UserPersistentData.getInstance(context, CachedData.getInstance(context).getClient()).setCarLocation(new CarLocation(CarLocation.TYPE_ORA, parkingmeter.getLocationAsLatLng(), LocationTransformer.getAddressFromLocation(context, parkingmeter.getLocationAsLatLng())));
                    }
                }
            }

            @Override
            public void fail(Call<ParkingmeterBSM> call, Throwable t) {
            }
        });
    }

    /**
     * Second step: checks that the client may log in, then records its identity for crash reports
     * and analytics, caches the client, configuration, configuration time and expense types, and
     * either runs the conditions step or completes.
     */
    private void doGetClientCommunication(AppConfiguration appConfiguration) {

        notifyCurrentProccess(context.getString(R.string.main_loading_user_data_text));

        Call<Client> call = crmAPI.getCliente(session.getToken(), session.getLanguage(), false);

        call.enqueue(new BaseCallback<Client>(activity, ServiceCodes.getErrorsList()) {

            @Override
            public void success(Call<Client> call, Response<Client> response) {
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    Client client = response.body();

                    // Access needs a valid status, plus a passing registration check for premium
                    // or collective clients; for example, a premium client with a valid status
                    // whose registration check returns false is rejected with the registration
                    // message.
                    if (Client.hasValidStatusToAccess(client) &&
                            (!Client.isPremiumClientOrColective(client) || Common_operations.checkUserRegistrationProgress(activity, client, appConfiguration))) {

                        Crashlytics.setUserIdentifier(client.getClaveUnica());
                        Crashlytics.setUserEmail(client.getEmail());

                        AnalyticsManager.setUserId(client.getClaveUnica());

                        cache.setClient(client);
                        cache.setAppConfiguration(appConfiguration);
                        // Epoch milliseconds at which this configuration was cached.
                        cache.setLastAppConfigurationTime(System.currentTimeMillis());
                        cache.setTiposGasto(TipoGasto.getTiposGastosFromConfiguration(activity));

                        // Started without waiting; its result never affects whether login
                        // completes.
                        doGetUserPropertiesAsyncCommunication();//Get the user properties from backend and set them to analytics

                        //Do the GG-CC verification
                        if (cache.getAppConfiguration().isVerifyGGCC()) {
                            doGetConditionsCommunication();
                        } else {
                            notifyLoginCompletedSucessfully();
                        }

                    } else {
                        // Session data is cleared here and again inside
                        // notifyLoginCompletedWithError.
                        session.clearUserSessionData();

                        String userErrorMessage;
                        if (!Client.hasValidStatusToAccess(client)) {
                            userErrorMessage = activity.getString(R.string.login_error_invalid_user_status);
                        } else {
                            userErrorMessage = Common_operations.checkUserRegistrationProgressMessage(activity, client, appConfiguration);
                        }
                        // A null registration message is replaced by the dismiss-popup key, so the
                        // listener never gets a null message for a rejected client.
                        notifyLoginCompletedWithError(userErrorMessage == null ? LOGIN_ERROR_DISMISS_POPUP : userErrorMessage);
                    }
                } else {
                    notifyLoginCompletedWithError();
                }
            }

            @Override
            public void fail(Call<Client> call, Throwable t) {
                notifyLoginCompletedWithError();
            }

            @Override
            public void informError(int httpResultCode, String errorText) {
                super.informError(httpResultCode, errorText);
                notifyLoginCompletedWithError(getProcessErrorText(httpResultCode, errorText));
            }
        });
    }

    /**
     * Analytics side request on a local CRM_V3 client that shadows the field; only errorBody and
     * isSuccessful are checked, so a null body is passed to setUserProperties as is, and failures
     * are dropped.
     */
    private void doGetUserPropertiesAsyncCommunication() {
        final CrmAPIv3 crmAPIv3 = (CrmAPIv3) RestClient.get(RestClient.RestClientType.CRM_V3);
        Call<List<AnalyticsUserProperty>> call = crmAPIv3.getUserProperties(session.getToken(), session.getLanguage());

        call.enqueue(new BaseCallback<List<AnalyticsUserProperty>>(activity, true, ServiceCodes.getErrorsList()) {
            @Override
            public void success(Call<List<AnalyticsUserProperty>> call, Response<List<AnalyticsUserProperty>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    List<AnalyticsUserProperty> userProperties = response.body();

                    AnalyticsManager.setUserProperties(userProperties);
                }
            }

            @Override
            public void fail(Call<List<AnalyticsUserProperty>> call, Throwable t) {
            }

            @Override
            public void informError(int httpResultCode, String errorText) {
                super.informError(httpResultCode, errorText);
            }
        });
    }

    /**
     * Builds the agent from OS release, SDK level, manufacturer and model, then swaps spaces for
     * hyphens; for example, release "11", SDK 30, manufacturer "M" and model "X 1" give
     * "Android.11(30)_M(X-1)_v." followed by the fixed version suffix.
     */
    public static String getUserAgent() {
        return ("Android." + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")_" + Build.MANUFACTURER + "(" + Build.MODEL + ")_" + "v." + "2021.06.001").replace(" ", "-");
    }

    /**
     * Picks the login request by type, null counting as the generic case, and shows the matching
     * progress text first; social logins pass the provider name to the same loginSocial call.
     */
    public void doLoginV2Communication(String token, String loginType) {
        Call<LoginContent> networkService = null;
        switch (loginType != null ? loginType : "") {
            case LOGIN_TYPE_FACEBOOK:
                notifyCurrentProccess(context.getString(R.string.main_loading_user_facebook_credentials_text));
                networkService = ((LoginAPIv2) RestClient.get(RestClient.RestClientType.LOGIN_V2)).loginSocial(token, getUserAgent(), "facebook");
                break;
            case LOGIN_TYPE_GOOGLE:
                notifyCurrentProccess(context.getString(R.string.main_loading_user_google_credentials_text));
                networkService = ((LoginAPIv2) RestClient.get(RestClient.RestClientType.LOGIN_V2)).loginSocial(token, getUserAgent(), "google");
                break;
            case LOGIN_TYPE_CAIXA:
                notifyCurrentProccess(context.getString(R.string.main_loading_user_credentials_text));
                networkService = ((LoginAPIv2) RestClient.get(RestClient.RestClientType.LOGIN_V2)).loginCaixa(token, getUserAgent());
                break;
            default:
                notifyCurrentProccess(context.getString(R.string.main_loading_user_credentials_text));
                networkService = ((LoginAPIv2) RestClient.get(RestClient.RestClientType.LOGIN_V2)).loginV2(token, getUserAgent());
                break;
        }

        networkService.enqueue(new BaseCallback<LoginContent>(activity, 0, ServiceCodes.getErrorsList()) {

            @Override
            public void success(Call<LoginContent> call, Response<LoginContent> response) {
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    LoginContent login = response.body();
                    // Records which kind of login produced the session so it is stored with the
                    // login content.
                    switch (loginType != null ? loginType : "") {
                        case LOGIN_TYPE_FACEBOOK:
                            login.setLoginType(LoginContent.FACEBOOK);
                            break;
                        case LOGIN_TYPE_GOOGLE:
                            login.setLoginType(LoginContent.GOOGLE);
                            break;
                        case LOGIN_TYPE_CAIXA:
                            login.setLoginType(LoginContent.CAIXA);
                            break;
                        default:
                            login.setLoginType(LoginContent.GENERIC);
                            break;
                    }

                    session.setLoginContent(login);
                    // Continues with the server-issued token through the classic path, so
                    // configuration, client and conditions are loaded the same way for every login
                    // type.
                    initLogin(login.getTokenWithType());
                } else {
                    notifyLoginCompletedWithError(getLoginErrorBasedOnType());
                }
            }

            // Unlike the other steps, the HTTP status is ignored here: Facebook and Google
            // failures get the non-existing user text, while Caixa and generic logins get the
            // general login error.
            private String getLoginErrorBasedOnType() {
                switch (loginType != null ? loginType : "") {
                    case LOGIN_TYPE_FACEBOOK:
                    case LOGIN_TYPE_GOOGLE:
                        return context.getString(R.string.login_error_non_existing_user);
                    default:
                        return context.getString(R.string.login_error);
                }
            }

            @Override
            public void fail(Call<LoginContent> call, Throwable t) {
                notifyLoginCompletedWithError(getLoginErrorBasedOnType());
            }

            @Override
            public void informError(int httpResultCode, String errorText) {
                super.informError(httpResultCode, errorText);
                notifyLoginCompletedWithError(getLoginErrorBasedOnType());
            }
        });
    }

    /**
     * Independent of the login chain: saves the user id and password through the Play services
     * Credentials API with the save dialog forced, and hands the completion to
     * SaveFailureCompleteListener.
     */
    public static void storeCredentials(Activity activity, String userId, String password) {
        CredentialsClient mCredentialsClient = Credentials.getClient(activity, new CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build());

        Credential credential = new Credential.Builder(userId)
                .setPassword(password)
                .build();

        mCredentialsClient.save(credential)
                .addOnCompleteListener(new SaveFailureCompleteListener(activity));
    }
}
