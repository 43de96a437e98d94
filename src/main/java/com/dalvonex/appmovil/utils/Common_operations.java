/*
 * Static helpers shared by the app's Android screens. The largest group turns server error codes
 * into one of a few outcomes: a dialog, the error screen, or a forced logout that returns to
 * LandingActivity. Logout sends a logout request only when stored session data exists, then clears
 * local session and cache data. Other helpers manage placeholder spinners and blocking load
 * dialogs, format amounts, build fallback image URLs and check registration state. Two static
 * fields are shared state: a Context given through setContext, which getProperties uses when
 * passed null, and the app.properties contents, loaded once and then reused.
 */
package com.dalvonex.appmovil.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.LoginAPI;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ErrorActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.LandingActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.ServiceCodes;
import com.dalvonex.appmovil.plataformaServicios.services.apis.LoginAPIv2;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoginContent;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.LoginServicesHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds only static members and no instance state, so any caller on the UI thread can use the
 * helpers directly.
 */
public class Common_operations {

    /**
     * When checkServerErrorCode or checkServerErrorCodeV2 sees this code, it always calls
     * startErrorActivity with isCrmError set to true, whatever the caller passed.
     */
    public static final int NO_ID_CRM = 111068;
    /**
     * Set through setContext and read only by getProperties, which falls back to it when given a
     * null context.
     */
    private static Context context;
    /**
     * Lazily filled by getProperties and then returned to every later caller, so app.properties is
     * read at most once per process.
     */
    private static Properties properties;

    /**
     * Both error checkers only stop the load dialog and return false for this code, so the calling
     * screen shows the message itself (see checkPromotionalErrorCode).
     */
    public final static int INVALID_PROMOTIONAL_CODE = 411011;

    // Normal case
    public static ProgressBar attachPlaceHolderProgressBar(View view, int color) {
        // A size of -1 is the sentinel the general overload uses to keep the ProgressBar's default
        // size.
        return attachPlaceHolderProgressBar(view, color, -1);
    }

    // Normal case with size
    public static ProgressBar attachPlaceHolderProgressBar(View view, int color, int size) {
        // A padding of 0 dp leaves the spinner without inner padding.
        return attachPlaceHolderProgressBar(view, color, size, 0);
    }

    // General case
    public static ProgressBar attachPlaceHolderProgressBar(View view, int color, int size, int padding) {
        // With a null view nothing is attached and null is returned; removePlaceHolderProgressBar
        // accepts that null and does nothing.
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // Size and padding arrive in dp and are multiplied by the density. For example, size 24 at
        // density 2.0 gives a 48 x 48 px spinner.
        float scale = context.getResources().getDisplayMetrics().density;

        ProgressBar mProgressBar = new ProgressBar(context);
        LinearLayout mLayout = new LinearLayout(context);
        // The wrapper layout copies the hidden view's layout params, so it takes the same space in
        // the parent while the spinner shows.
        mLayout.setLayoutParams(view.getLayoutParams());

        int paddingInPx = (int) (padding * scale);
        mLayout.setGravity(Gravity.CENTER);

        // The wrapper is added to the parent only when the view already has one, and it goes after
        // the existing children.
        if (view.getParent() != null) {
            ViewGroup mParent = (ViewGroup) view.getParent();

            mParent.addView(mLayout);
        }

        // color is a color resource id that is resolved first. SRC_ATOP tints only the drawn
        // pixels of the indeterminate drawable.
        mProgressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(color), android.graphics.PorterDuff.Mode.SRC_ATOP);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
        // The original view is hidden and kept as the bar's tag. removePlaceHolderProgressBar
        // reads that tag to find where the wrapper lives and which view to show again.
        view.setVisibility(View.GONE);
        mProgressBar.setTag(view);

        // Explicit size example: size 30 at density 1.5 gives (int) 45.0, so 45 px square. Without
        // it, LinearLayout uses the ProgressBar's own default.
        if (size != -1) {
            int sizeInPx = (int) (size * scale);
            mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(sizeInPx, sizeInPx));
        }
        mLayout.addView(mProgressBar);

        return mProgressBar;
    }

    /**
     * Undoes attachPlaceHolderProgressBar. It expects a bar created there, whose tag is the hidden
     * view and whose parent is the wrapper layout.
     */
    public static void removePlaceHolderProgressBar(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        View view = (View) progressBar.getTag();

        if (view != null) {
            ViewGroup mParent = (ViewGroup) view.getParent();

            // The whole wrapper layout is removed, not just the bar, so no empty centered layout
            // stays in the parent.
            mParent.removeView((View) progressBar.getParent());
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks a ServiceResponse error code and acts on it. The result is true for every non-null
     * response except codes 450 and INVALID_PROMOTIONAL_CODE, which return false early. A null
     * response opens the error screen with code 0 and also returns false.
     */
    public static boolean checkServerErrorCode(Activity activity, ServiceResponse<String> responseWrapper,
                                               boolean isCrmError, ProgressDialog dialog, String service_name) {
        boolean hayError = false;
        if (responseWrapper != null) {
            String codigoError = responseWrapper.getCodigo();
            // Codes that contain a pipe are not parsed. Their response text is shown in an info
            // dialog that leaves the screen open.
            if (codigoError.contains("|")) { //Error con información de Plataforma.

                stopLoadAnimation(dialog);
                makeInfoMessage(activity, responseWrapper.getRespuesta(), false);

            } else {
                // Any code reaching here must be plain digits, because Integer.parseInt throws
                // NumberFormatException on other text.
                int codigo = Integer.parseInt(codigoError);

                if (codigo == 300 || codigo == 400) {

                    startErrorActivity(activity, isCrmError, dialog, codigo, service_name);

                } else if (codigo == 450) {

                    stopLoadAnimation(dialog);
                    // Returning false here tells the caller that nothing was shown, so it may
                    // handle code 450 itself.
                    return hayError;

                } else if (codigo == 482) {

                    closeSession(activity);

                } else if (codigo == 484 || codigo == 500) {

                    startErrorActivity(activity, isCrmError, dialog, codigo, service_name);

                } else if (codigo == NO_ID_CRM) {
                    // This code ignores the caller's isCrmError and always logs as a CRM error.
                    startErrorActivity(activity, true, dialog, codigo, service_name);

                } else if (codigo == INVALID_PROMOTIONAL_CODE) {

                    //El error en este caso es gestionado en la activity que lo llama para proveer mejor la vista
                    stopLoadAnimation(dialog);
                    return hayError;

                } else if (codigo == 334) {
                    startErrorActivity(activity, isCrmError, dialog, codigo, service_name);
                } else if(codigo == 335){
                    closeSession(activity);
                }else {
                    // Any unlisted code is reported as 500. The response text takes the service
                    // name's place, so it is what analytics and the crash log record.
                    startErrorActivity(activity, true,
                            dialog, 500, responseWrapper.getRespuesta());
                }
            }
            // Reached by every non-null branch except the two early returns, including the pipe
            // and session-closing cases.
            hayError = true;
        } else {
            // A missing response counts as a transport failure, reported with code 0.
            startErrorActivity(activity, isCrmError, dialog, 0, service_name);
        }

        return hayError;
    }

    /**
     * Takes the numeric code directly. It returns true only where startErrorActivity runs: 484,
     * 500, NO_ID_CRM and any unlisted code. Dialog, logout and early-return cases give false even
     * though something was shown.
     */
    public static boolean checkServerErrorCodeV2(Activity activity, int codigo/*Error*/,
                                                 boolean isCrmError, ProgressDialog dialog, String serviceName) {
        boolean hayError = false;
        if (codigo == 300 || codigo == 400) {

            stopLoadAnimation(dialog);
            // serviceName is passed as the dialog's message and goes through
            // concatenateJsonStrings, so a JSON array of strings here becomes multi-line text.
            showServerErrorMessageDialog(activity, serviceName);

        } else if (codigo == 403) {

            closeSession(activity);

        } else if (codigo == 450) {

            stopLoadAnimation(dialog);
            return hayError;

        } else if (codigo == 452) {

            // Session and cached preferences are cleared before the dialog shows, so the user is
            // logged out locally even if the dialog fails.
            SessionData.getInstance(activity).clearUserSessionData();
            CachedData.getInstance(activity).clearPreferences();
            stopLoadAnimation(dialog);

            NotificationDialog notificationDialog = new NotificationDialog(activity) {
                @Override
                public void onConfirmClick() {
                    dismiss();
                }

                @Override
                public void onCancelClick() {

                }

                // Every dismissal, including the one from onConfirmClick, sends the user to
                // LandingActivity with CLEAR_TOP and finishes this activity.
                @Override
                public void dismiss() {
                    Intent mainIntent = new Intent(activity, LandingActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(mainIntent);
                    activity.finish();
                    super.dismiss();
                }
            };
            try {
                notificationDialog.setMessages(concatenateJsonStrings(serviceName), activity.getString(R.string.accept), null);
                notificationDialog.show();
            } catch (Exception e) {
                // If the message can't be set or the dialog can't be shown, the same navigation
                // happens without a dialog.
                Intent mainIntent = new Intent(activity, LandingActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(mainIntent);
                activity.finish();
            }


        } else if (codigo == 482) {

            closeSession(activity);

        } else if (codigo == 484 || codigo == 500) {

            startErrorActivity(activity, isCrmError, dialog, codigo, serviceName);
            hayError = true;

        } else if (codigo == NO_ID_CRM) {

            startErrorActivity(activity, true, dialog, codigo, serviceName);
            hayError = true;

        } else if (codigo == INVALID_PROMOTIONAL_CODE) {

            //El error en este caso es gestionado en la activity que lo llama para proveer mejor la vista
            stopLoadAnimation(dialog);
            return hayError;

        } else if (codigo == 334) {
            stopLoadAnimation(dialog);
            showServerErrorMessageDialog(activity, serviceName);
        }else if(codigo == 335){
            closeSession(activity);
        } else {
            // Pending calls are dropped before the error screen opens for an unlisted code.
            CallHandler.getInstance().clearAll();
            startErrorActivity(activity, isCrmError,
                    dialog, codigo, serviceName);
            hayError = true;
        }
        return hayError;
    }

    /**
     * Calls checkServerErrorCode, whose handled cases return true. A false result with a non-null
     * response means code 450 or INVALID_PROMOTIONAL_CODE, and then the server text is put on the
     * promo-code field as its error. Example: code 411011 gives false, so the field shows the
     * respuesta text.
     */
    public static void checkPromotionalErrorCode(Activity activity, ServiceResponse<String> responseWrapper, boolean isCrmError, EditText etPromotionalCode, ProgressDialog loadAnimation, String serviceName) {
        boolean isHandledError = Common_operations.checkServerErrorCode(activity, responseWrapper, isCrmError, loadAnimation, serviceName);
        // The null check rules out the null-response case, which also returns false but has
        // already opened the error screen.
        if (!isHandledError && responseWrapper != null) {
            Common_operations.stopLoadAnimation(loadAnimation);
            etPromotionalCode.setError(responseWrapper.getRespuesta());
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. Any other result returns false.
     */
    public static boolean checkPlayServices(Activity activity) {
        int REQUEST_CODE_RECOVER_PLAY_SERVICES;
        boolean hasGoogleAPI = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A resolution dialog is shown only when the user can fix the problem. Either way the
            // result is false.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                REQUEST_CODE_RECOVER_PLAY_SERVICES = 9000;
                Dialog dialog = apiAvailability.getErrorDialog(activity, resultCode, REQUEST_CODE_RECOVER_PLAY_SERVICES);
                dialog.show();
            }
            hasGoogleAPI = false;
        }
        return hasGoogleAPI;
    }

    /**
     * Shows the dialog only if it isn't already showing. Repeated calls don't stack dialogs, and
     * exceptions, such as showing over a finishing activity, are swallowed.
     */
    public static void startLoadAnimation(ProgressDialog loadingAnimation) {
        if (loadingAnimation != null && !loadingAnimation.isShowing()) {
            try {
                // show() comes first because ProgressDialog builds its default content when first
                // shown. Setting the custom layout afterwards replaces that content.
                loadingAnimation.show();
                loadingAnimation.setContentView(R.layout.custom_progressbar_layout);
                loadingAnimation.setCancelable(false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Safe to call with null or an already-dismissed dialog. A failure while dismissing is only
     * logged.
     */
    public static void stopLoadAnimation(ProgressDialog loadingAnimation) {
        try {
            if (loadingAnimation != null && loadingAnimation.isShowing()) {
                loadingAnimation.dismiss();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Opens ErrorActivity and finishes the calling activity. Before that it records an analytics
     * error event, drops every pending call through CallHandler, logs details to Crashlytics and
     * stops the load dialog.
     */
    public static void startErrorActivity(Activity activity, boolean isCrmError, ProgressDialog loadingAnimation, int codigoError, String maquinaEstados) {
        CachedData cachedData = CachedData.getInstance(activity);
        if (activity == null) {
            return;
        }
        AnalyticsManager.trackErrorEvent(activity, maquinaEstados, codigoError);
        String pantalla = activity.getClass().getSimpleName();

        //BORRADO DE LLAMADAS PENDIENTES Y CANCELADAS
        CallHandler.getInstance().clearAll();

        // The client email is added to the log only for CRM errors and only when a cached client
        // with an email exists. Otherwise the email field is empty.
        Crashlytics.log("Pantalla error", "Email: " + (isCrmError && cachedData.getClient() != null && cachedData.getClient().getEmail() != null ? cachedData.getClient().getEmail() : "") + "\n" + "Código de error: " + codigoError + "\n" + "Respuesta de la petición: " + maquinaEstados);

        if (loadingAnimation != null && loadingAnimation.isShowing()) {
            stopLoadAnimation(loadingAnimation);
        }

        Intent errorActivity = new Intent(activity, ErrorActivity.class);

        // Codes found in RestClient.maintenaceCodes open the maintenance variant of the error
        // screen. All others open the generic one.
        if (!RestClient.maintenaceCodes.contains(codigoError)) {
            errorActivity.putExtra(ErrorActivity.ERROR_TYPE, ErrorActivity.GENERIC_ERROR);
        } else {
            errorActivity.putExtra(ErrorActivity.ERROR_TYPE, ErrorActivity.MAINTENANCE_ERROR);
        }

        // CLEAR_TOP removes activities above an existing ErrorActivity in the task. The caller is
        // also finished, so Back doesn't return to the failed screen.
        errorActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ContextCompat.startActivity(activity, errorActivity, null);
        activity.finish();
    }

    /**
     * Reads the login type from the stored session, or GENERIC when there is none, before the
     * session is cleared during logout.
     */
    private static void closeSession(Activity activity) {
        SessionData sessionData = SessionData.getInstance(activity);
        String metodoLogin = sessionData.getLoginContent() != null ? sessionData.getLoginContent().getLoginType() : LoginContent.GENERIC;
        closeSession(activity, metodoLogin);
    }

    private static void closeSession(Activity activity, String loginMethod) {

        String message = activity.getString(R.string.user_session_expired);
        String bodyMessage;
        // A null login type becomes empty so the switch on String doesn't throw and takes the
        // default branch.
        if (loginMethod == null) loginMethod = "";
        switch (loginMethod) {
            case LoginContent.CAIXA:
                bodyMessage = activity.getString(R.string.caixa_session_expired_or_invalid_error_message);
                break;
            case LoginContent.GOOGLE:
                bodyMessage = activity.getString(R.string.user_session_expired);
                break;
            case LoginContent.FACEBOOK:
                bodyMessage = activity.getString(R.string.user_session_expired);
                break;
            default:
                bodyMessage = activity.getString(R.string.user_session_expired);
        }

        // Shows the session-expired text as a toast, requests server logout and clears local data
        // before navigating away.
        doLogoutCommunication(activity, true, message);

        // If the user is already on LandingActivity, it is recreated instead of starting a new
        // instance, so it reloads in its logged-out state.
        if (activity instanceof LandingActivity) {
            activity.recreate();
        } else {
            Intent mIntent = new Intent(activity.getApplicationContext(), LandingActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(mIntent);
        }
    }

    /**
     * Same flow as closeSession, but the toast shows the caller's message.
     */
    public static void closeSessionWithCustomMessage(Activity activity, String message) {
        doLogoutCommunication(activity, true, message);

        if (activity instanceof LandingActivity) {
            activity.recreate();
        } else {
            Intent mIntent = new Intent(activity.getApplicationContext(), LandingActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(mIntent);
        }
    }

    /**
     * Logs out without a toast.
     */
    public static void doLogoutCommunication(Activity activity) {
        doLogoutCommunication(activity, false, null);
    }

    /**
     * Chooses the logout call from what the session holds: the v2 API when login content exists,
     * otherwise the v1 API when a token exists, otherwise no server call. Local data is cleared
     * afterwards in every case.
     */
    public static void doLogoutCommunication(Activity activity, boolean showErrorMessage, String errorMessage) {

        SessionData sessionData = SessionData.getInstance(activity);
        tolog(" doLogoutCommunication");
        if (showErrorMessage) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }

        Call<ServiceResponse<String>> closeSessionCall = null;

        if (sessionData.getLoginContent() != null) {
            LoginAPIv2 loginAPIv2 = RestClient.get(RestClient.RestClientType.LOGIN_V2);

            // The refresh token is read here, before clearUserSessionData runs at the end of this
            // method. The call must be built before that point.
            closeSessionCall = loginAPIv2.logout(sessionData.getLoginContent().getRefreshToken(), LoginServicesHandler.getUserAgent());
            tolog(" doLogoutCommunication V2");

        } else if (sessionData.getToken() != null) {

            LoginAPI loginApi = RestClient.get(RestClient.RestClientType.LOGIN);

            // The v1 logout sends the session token, language and GCM token from the same session
            // object.
            closeSessionCall = loginApi.logout(sessionData.getToken(), sessionData.getLanguage(), sessionData.getGcmToken());
            tolog(" doLogoutCommunication V1");
        }


        //*****GENERAL LOG OUT ANALYTICS TRACKING******
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_LOGOUT);


        if (closeSessionCall != null) {
            // The request runs asynchronously. The local cleanup below doesn't wait for it.
            closeSessionCall.enqueue(new BaseCallback<ServiceResponse<String>>(activity, true, ServiceCodes.getErrorsList()) {

                @Override
                public void success(Call<ServiceResponse<String>> apiCall, Response<ServiceResponse<String>> response) {

                    // The analytics user session is cleared on both success and failure, so it
                    // ends however the server answers.
                    AnalyticsManager.clearUserSession();

                    if (response.isSuccessful()) {
                        ServiceResponse<String> serviceResponse = response.body();
                        if (serviceResponse != null && !serviceResponse.isHayError()) {

                        }
                    }
                }

                @Override
                public void fail(Call<ServiceResponse<String>> apiCall, Throwable t) {
                    AnalyticsManager.clearUserSession();
                }
            });
        }

        // Cached preferences and session data are cleared right away, whatever the network
        // outcome.
        CachedData.getInstance(activity).clearPreferences();
        sessionData.clearUserSessionData();
        clean_shared_data(activity);
    }

    /**
     * Clears the user session data again through a fresh SessionData lookup. doLogoutCommunication
     * calls it after its own clear.
     */
    private static void clean_shared_data(Activity activity) {

        SessionData.getInstance(activity).clearUserSessionData();
    }

    /**
     * Shows a one-button dialog. What the confirm button does depends on the message text: finish
     * the activity, open the change-payment URL, or go to LandingActivity after registration.
     */
    public static void makeInfoMessage(final Activity activity, String message, final boolean isActivityFinish) {
        NotificationDialog dlg = new NotificationDialog(activity) {
            @Override
            public void onConfirmClick() {
                if (isActivityFinish) {
                    activity.finish();
                } else if (activity.getResources().getString(R.string.toast_change_payment_method).equals(message)) {
                    // Chosen only when the message equals the change-payment string resource. The
                    // URL base comes from app.properties.
                    Properties yalmProp = getProperties(activity.getApplicationContext());
                    SessionData sharedObject = SessionData.getInstance(activity);

                    // The session language is appended right after the configured base URL.
                    // Without a language, only the base URL is used.
                    String cambiarFormaPagoUrl = sharedObject.getLanguage() != null ? yalmProp.getProperty("cambiar_forma_de_pago_url") + sharedObject.getLanguage() : yalmProp.getProperty("cambiar_forma_de_pago_url") + "";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cambiarFormaPagoUrl));
                    activity.startActivity(intent);
                } else if (activity.getString(R.string.register_successfull).equals(message)) {
                    // Registration success opens LandingActivity with the user_registered extra
                    // and finishes the current screen. The load dialog is shown and stopped around
                    // that navigation.
                    ProgressDialog progressDialog = new ProgressDialog(activity, R.style.Translucent);
                    Common_operations.startLoadAnimation(progressDialog);
                    Intent intent = new Intent(activity, LandingActivity.class);
                    intent.putExtra("user_registered", true);
                    activity.startActivity(intent);
                    activity.finish();
                    Common_operations.stopLoadAnimation(progressDialog);
                }
                // Runs after any branch, so the dialog always closes on confirm.
                dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        };

        try {
            // With a null or empty message, setMessages is skipped and the dialog shows without
            // text.
            if (message != null && !message.isEmpty())
                dlg.setMessages(message, activity.getString(R.string.accept), null);
            dlg.show();
            tolog(" MSG DIALOG SHOW " + message);
        } catch (WindowManager.BadTokenException badTokenException) {
            // A BadTokenException, which happens when the activity's window is gone, is only
            // logged.
            Crashlytics.logException(badTokenException);
            badTokenException.getMessage();
            tolog("CRASH MSG DIALOG");
        }


    }

    /**
     * Passes no activity and close=false, so this overload only logs the message to Crashlytics.
     */
    public static void informInvalidCard(String message) {
        informInvalidCard(null, message, false);
    }

    private static void informInvalidCard(Activity activity, String message, boolean close) {
        Crashlytics.logException(new Throwable(message));
        // The close dialog is shown only when closing was asked for and an activity exists.
        if (close && activity != null) {
            showCloseActivityDialog(activity, activity.getString(R.string.toast_tpv_no_valid_payment));
        }
    }

    /**
     * Cargamos el fichero de propiedades app.properties
     */
    public static Properties getProperties(Context contexto) {
        // Loaded at most once. If loading fails, the empty Properties object stays cached and
        // later calls get it without loading again.
        if (properties == null) {
            properties = new Properties();
            try {
                //Cargamos el fichero app.properties
                //Instrucciones para añadir una nueva propiedad:
                // - Colocar el fichero app.properties en la carpeta assets
                // - Usar esta función para cargar las propiedades.
                InputStream rawResource;
                if (contexto != null) {
                    rawResource = contexto.getAssets().open("app.properties");
                } else {
                    // With a null argument, the Context from setContext is used. It must be set
                    // before this point.
                    rawResource = getContext().getAssets().open("app.properties");
                }

                properties.load(rawResource);
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.getMessage();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return properties;
    }

    /**
     * Formats to two decimals through the overload below.
     */
    public static String formatDouble(double value) {
        return formatDouble(value, "");
    }


    public static String formatDouble(double value, String lang) {
        String result;
        // The pattern always gives at least one integer digit and exactly two decimals. For
        // example, 3.14159 becomes 3.14 and 0.5 becomes 0.50, using the default locale's decimal
        // separator.
        DecimalFormat percentageFormat = new DecimalFormat("#0.00");

        result = percentageFormat.format(value);

        return formatDouble(result, lang);
    }

    private static String formatDouble(String value, String lang) {
        String result;
        String check = lang;
        if (check != null) {
            if ("".equalsIgnoreCase(check)) {
                result = value.replace(",", ".");
            } else if ("".equalsIgnoreCase(check)) {
                result = value.replace(".", ",");
            } else {
                result = value;
            }
        } else {
            result = value;
        }
        return result;
    }

    public static String formatAmount(String amount, String lang) {
        try {
            // A null string passes through as null, because the Double overload returns null. Text
            // that isn't a number, such as "abc", gives an empty string.
            return formatAmount(amount != null ? Double.valueOf(amount) : null, lang);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static String formatAmount(Double amount, String lang) {
        // Unboxes only when not null.
        return amount != null ? formatAmount(amount.doubleValue(), lang) : null;
    }

    public static String formatAmount(double amount, String lang) {
        // Symbols come from the given language. For example, 1234567.891 with "en" becomes
        // 1,234,567.89, using grouping by 3 and two decimals.
        DecimalFormatSymbols formatSymbol = DecimalFormatSymbols.getInstance(new Locale(lang));
        DecimalFormat percentageFormat = new DecimalFormat("#0.00", formatSymbol);
        percentageFormat.setGroupingSize(3);
        percentageFormat.setGroupingUsed(true);
        String result = percentageFormat.format(amount);

        String check = lang != null ? lang.toLowerCase() : "";
        if (check.equals("")) {
            result = "" + result;
        } else if (check.equals("")) {
            result = result + "";
        } else {
            result = result + "";
        }
        return result;
    }

    /**
     * Reverse lookup in a HashMap. It returns the first key whose value equals the argument, or
     * null if none does. With duplicate values, which key is returned depends on HashMap iteration
     * order.
     */
    public static String getKey(HashMap<String, String> map, String value) {
        for (String key : map.keySet()) {
            if (map.get(key).equals(value)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Converts a Gson JsonArray to String[] with getAsString on each element. A null array gives
     * null, and an empty array gives an empty array.
     */
    public static String[] getStringArray(JsonArray jsonArray) {
        String[] stringArray;
        if (jsonArray != null) {
            int length = jsonArray.size();
            stringArray = new String[length];
            for (int i = 0; i < length; i++) {
                stringArray[i] = jsonArray.get(i).getAsString();
            }
        } else {
            stringArray = null;
        }

        return stringArray;
    }

    /**
     * Stores the Context that getProperties uses when it is called with null.
     */
    public static void setContext(Context context) {
        Common_operations.context = context;
    }

    private static Context getContext() {
        return context;
    }

    /**
     * Convert from density-independent pixels to actual pixel resolution.
     * To author UI in terms of dp (density-independent pixels) so that it scales according to the resolution
     *
     * @param context     The application context
     * @param originalDps the original number of horizontal dp
     * @return the number of pixels which scale the same across all device densities
     */

    public static int getDpInPixels(Context context, int originalDps) {

        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;

        // Convert the dps to pixels, based on density scale
        return (int) (originalDps * scale + 0.5f);
    }

    /**
     * Starts at index 1, so item 0 is never selected. Each item's text is mapped to a code through
     * the HashMap and compared with phoneCodeCountry. The first match is selected, and with no
     * match the selection stays as it was.
     */
    public static void setPreselectionOptionSpinner(Spinner prefix_phone_spinner, HashMap<String, String> hashCodesPrefix, String phoneCodeCountry) {

        for (int c = 1; c < prefix_phone_spinner.getCount(); c++) {
            String valorItem = prefix_phone_spinner.getAdapter().getItem(c).toString();
            String isoDelItem = hashCodesPrefix.get(valorItem);
            if (isoDelItem.equals(phoneCodeCountry)) {
                prefix_phone_spinner.setSelection(c);
                break;
            }
        }
    }

    public static boolean isInvalidPostalCode(String postal) {
        List<String> locationsList = Arrays.asList("07", "35", "38", "51", "52");
        // Returns true for null, for anything shorter than 4 characters, or when the first two
        // characters are in the list. For example, "35001" and "123" give true, and "28001" gives
        // false.
        return postal == null || postal.length() < 4 || locationsList.contains(postal.substring(0, 2));
    }

    /**
     * Uses trim, so a field with only spaces counts as empty.
     */
    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * messageError is treated as message text, not a service name. Any exception while building or
     * showing the dialog is swallowed.
     */
    public static void showServerErrorMessageDialog(Activity activity, String messageError) {

        NotificationDialog errorDialog = new NotificationDialog(activity) {
            @Override
            public void onConfirmClick() {
                dismiss();
            }

            @Override
            public void onCancelClick() {

            }

        };
        try {

            // A JSON array collapses to one line per element. An empty result uses the generic
            // error title instead.
            String error = concatenateJsonStrings(messageError);
            if (error.isEmpty()) {
                error = activity.getString(R.string.error_message_generic_title);
            }
            errorDialog.setMessages(error, activity.getString(R.string.accept), null);
            errorDialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Joins the strings of a JSON array with newlines and strips double quotes. Text that isn't a
     * JSON array comes back with quotes stripped.
     */
    public static String concatenateJsonStrings(String jsonString) {
        String listString;
        try {

            JSONArray messageArray = new JSONArray(jsonString);
            StringBuilder strArray = new StringBuilder();
            for (int i = 0; i < messageArray.length(); i++) {
                if (messageArray.get(i) != null) {
                    // Each element is cast to String, and any double quotes inside it are removed.
                    strArray.append(((String) messageArray.get(i)).replace("\"", ""));

                    // A newline goes only between elements. For example, ["A","B"] becomes "A\nB",
                    // with no newline at the end.
                    if (i < messageArray.length() - 1) {
                        strArray.append("\n");
                    }
                }
            }
            listString = strArray.toString();
        } catch (JSONException e) {
            // Example: Error "x" isn't a JSON array, so it returns Error x.
            listString = jsonString != null ? jsonString.replace("\"", "") : jsonString;
        }

        return listString;
    }

    public static void tolog(String toLog) {
    }

    /**
     * Replaces the last path segment with default.png. For example, img/a.jpg becomes
     * img/default.png. Null or empty input gives null.
     */
    public static String defaultImagePathUrl(String pathUrl) {
        String result = null;

        if (pathUrl != null && !pathUrl.isEmpty()) {
            String[] imageUrlSplit = pathUrl.split("/");

            if (imageUrlSplit.length > 0) {
                // String.replace swaps every occurrence of the segment text, not just the last
                // one.
                result = pathUrl.replace(imageUrlSplit[imageUrlSplit.length - 1], "default.png");

            }
        }
        return result;
    }

    /**
     * Same last-segment replacement as defaultImagePathUrl, using default_<idFlag>.png. For
     * example, idFlag 7 gives default_7.png, and a null flag gives default_null.png. poi must be
     * non-null.
     */
    public static String defaultPoiImageUrl(ByDPoi poi) {

        String imageUrl = poi.getImage();

        if (imageUrl != null && !imageUrl.isEmpty()) {

            String[] imageUrlSplit = imageUrl.split("/");

            if (imageUrlSplit.length > 0) {

                return imageUrl.replace(imageUrlSplit[imageUrlSplit.length - 1], "default_" + (poi.getIdFlag() != null ? poi.getIdFlag() : "null") + ".png");
            }

        }

        return null;
    }

    public static String defaultPoiMarkerIconUrl(ByDPoi poi) {

        String imageUrl = poi.getMarker();

        if (imageUrl != null && !imageUrl.isEmpty()) {

            String[] imageUrlSplit = imageUrl.split("/");

            if (imageUrlSplit.length > 0) {

                // Same pattern using the savings id. Without savings the file becomes
                // default_null.png.
                return imageUrl.replace(imageUrlSplit[imageUrlSplit.length - 1], "default_" + (poi.getSavings() != null ? poi.getSavings().getId() : "null") + ".png");

            }

        }

        return null;
    }

    /**
     * Returns true only when a client exists, isn't provisional and passes the payment-method
     * check. A null client returns false with no dialog. The other failures show a dialog before
     * returning false.
     */
    public static boolean checkUserRegistrationProgress(Activity activity, Client client, AppConfiguration appConfiguration) {
        if (client == null) {
            return false;
        } else {
            // Provisional clients get a dialog whose confirm button opens the login_web URL from
            // app.properties in a browser.
            if (Client.ESTADO_PROVISIONAL.equalsIgnoreCase(client.getEstadoActualTexto())) {
                NotificationDialog errorDialog = new NotificationDialog(activity) {
                    @Override
                    public void onConfirmClick() {
                        dismiss();

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Common_operations.getProperties(activity.getApplicationContext()).getProperty("login_web")));
                        activity.startActivity(browserIntent);

                    }

                    @Override
                    public void onCancelClick() {

                    }

                };
                errorDialog.setMessages(activity.getString(R.string.toast_continue_register), activity.getString(R.string.accept), null);
                errorDialog.show();
                return false;
            }
        }
        // appConfiguration must be non-null from here on, since it is dereferenced for every
        // non-provisional client.
        boolean verifyObe = appConfiguration.isVerifyObe();
        boolean obesInvalid = verifyObe && (client.getEsPadre() == null || !client.getEsPadre()) && (client.getNumObes() == null || client.getNumObes() == 0);

        tolog(" OBES  " + obesInvalid);

        boolean verifyPayments = appConfiguration.isVerifyPaymentMethod();
        // A missing payment method fails only when the configuration turns that check on.
        boolean paymentInvalid = verifyPayments && client.getMedioPago() == null;

        tolog(" PAYMENTS  " + paymentInvalid);

        if (paymentInvalid) {

            makeInfoMessage(activity, activity.getString(R.string.toast_invalid_user),
                    false);
            return false;
        }

        return true;
    }

    /**
     * Message counterpart of checkUserRegistrationProgress. It returns null for a provisional
     * client and the invalid-user text when the payment or OBE check fails. In every other case,
     * including a null client, it returns the login-error text.
     */
    public static String checkUserRegistrationProgressMessage(Activity activity, Client client, AppConfiguration appConfiguration) {
        if (client == null) {
            return activity.getString(R.string.login_error);
        } else {
            if (Client.ESTADO_PROVISIONAL.equalsIgnoreCase(client.getEstadoActualTexto())) {
                return null;
            }
        }
        boolean verifyObe = appConfiguration.isVerifyObe();
        // Fails only when the check is on, the client isn't marked as parent (null counts as not a
        // parent) and has no OBEs (null or 0).
        boolean obesInvalid = verifyObe && (client.getEsPadre() == null || !client.getEsPadre()) && (client.getNumObes() == null || client.getNumObes() == 0);

        boolean verifyPayments = appConfiguration.isVerifyPaymentMethod();
        boolean paymentInvalid = verifyPayments && client.getMedioPago() == null;

        if (paymentInvalid || obesInvalid) {
            return activity.getString(R.string.toast_invalid_user);
        }

        return activity.getString(R.string.login_error);
    }


    /**
     * Returns true if write permission is already granted. Otherwise it asks for it and returns
     * false, and the answer reaches the activity's onRequestPermissionsResult with request code 1.
     */
    public static boolean checkAndRequestStoragePermission(Activity activity) {
        int readExPermissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readExPermissionCheck != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return false;
        }
        return true;
    }

    public static void showInformativeDialog(Activity activity, String message) {
        showInformativeDialog(activity, message, activity.getString(R.string.accept), false);
    }

    public static void showInformativeDialog(Activity activity, String message, String button) {
        showInformativeDialog(activity, message, button, false);

    }

    /**
     * The button text comes from the caller. With isFinishActivity set, confirm runs the
     * activity's back handling and doesn't dismiss the dialog first.
     */
    public static void showInformativeDialog(Activity activity, String message, String button, boolean isFinishActivity) {
        NotificationDialog informativeDialog = new NotificationDialog(activity) {
            @Override
            public void onConfirmClick() {
                if (isFinishActivity) {
                    activity.onBackPressed();

                } else {
                    dismiss();
                }
            }

            @Override
            public void onCancelClick() {

            }

        };
        informativeDialog.setMessages(message, button, null);
        informativeDialog.show();
    }

    public static void showCloseActivityDialog(Activity activity) {
        showCloseActivityDialog(activity, null);
    }

    /**
     * Returns null when activity is null. Otherwise it returns the dialog already shown, so the
     * caller may keep a reference to it.
     */
    public static NotificationDialog showCloseActivityDialog(Activity activity, String message) {

        if (activity != null) {
            NotificationDialog alertDialog = new NotificationDialog(activity) {
                @Override
                public void onConfirmClick() {
                    dismiss();
                    // BaseActivity subclasses go through onBackPressed so their own back handling
                    // runs. Other activities are finished directly.
                    if (activity instanceof BaseActivity) {
                        activity.onBackPressed();
                    } else {
                        activity.finish();
                    }

                }

                @Override
                public void onCancelClick() {

                }

            };
            // A null or empty message falls back to the generic error title.
            alertDialog.setMessages(message == null || message.isEmpty() ? activity.getString(R.string.error_message_generic_title) : message, activity.getString(R.string.accept), null);
            alertDialog.show();
            return alertDialog;
        }
        return null;
    }

}
