/*
 * Creates an account either from the email and password form or from a Google or Facebook sign-in,
 * and it always asks the user to accept a terms dialog first. A tap on the sign-up button or on a
 * social icon opens SignUpTermsAndConditionsFragment, and its onConditionsResult callback then
 * starts the chosen flow. The classic flow first calls the unified-registration endpoint and, if
 * that succeeds, logs in with the same credentials to get a token. The social flow starts when
 * finishAuthenticationProcess receives SUCCESS with a provider token, which it then sends to the
 * social registration endpoint. Both flows report their outcome through finishSignUpProcess, which
 * clears isAuthenticating and notifies the listener. Both registration calls read the
 * commercial-info choice from the dialog fragment.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.authentication;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.AppsFlyerUtils;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CustomCallback;
import com.dalvonex.appmovil.api.LoginAPI;
import com.dalvonex.appmovil.model.LoginCredentials;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.ServiceCodes;
import com.dalvonex.appmovil.plataformaServicios.services.apis.UnifiedRegistrationAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UnifiedRegistration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UnifiedRegistrationClient;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UnifiedRegistrationConfig;
import com.dalvonex.appmovil.plataformaServicios.utils.LoginServicesHandler;
import com.dalvonex.appmovil.utils.Common_operations;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the dialog's Listener so the accepted or rejected terms come back through
 * onConditionsResult; viewId, listener, session, isAuthenticating and the social sign-in image
 * views are used here but not declared in this class.
 */
public class SignUpFragment extends AuthenticationFragment implements SignUpTermsAndConditionsFragment.Listener {

    // Layout views
    private EditText usernameEditText;
    private ImageView usernameClearImageView;
    private EditText passwordEditText;
    private ImageView passwordClearImageView;
    private Button signUpButton;

    /**
     * Created in onCreateView and reused for every showing; both registration methods read its
     * commercial-info value, so they depend on onCreateView having run first.
     */
    private SignUpTermsAndConditionsFragment termsAndConditionsFragment;

    // Other variables
    private View view;
    /**
     * Holds the last value given to enableAuthenticationFormFields, so that a text change cannot
     * re-enable the button while the form is disabled.
     */
    private boolean enableFormFields;

    /**
     * Sets the layout that the base onCreateView inflates; the form starts enabled.
     */
    public SignUpFragment() {
        super();
        viewId = R.layout.fragment_sign_up;
        enableFormFields = true;
    }

    /**
     * Classic registration sends the email in the request body and the password as a separate
     * argument, together with the session language and user agent. A successful response is not
     * reported as success; it goes on to doLoginCommunication with the same credentials, so the
     * listener only hears SUCCESS once a login token exists. Every failing path ends in
     * finishSignUpProcess with FAIL, a null token and a message.
     */
    private void doCreateDoraUserCommunication(final String username,
                                               final String password) {

        UnifiedRegistrationAPI unifiedRegistrationAPI = RestClient.get(RestClient.RestClientType.ALTA_UNIFICADA);
        UnifiedRegistrationClient unifiedRegistrationClient = new UnifiedRegistrationClient();
        unifiedRegistrationClient.setEmail(username);
        // The flag sent is the inverse of the checkbox: a ticked commercial-info box (true) sends
        // false, and an unticked one sends true.
        UnifiedRegistrationConfig unifiedRegistrationConfig = new UnifiedRegistrationConfig(!termsAndConditionsFragment.getCommercialInfoValue(),
                Integer.valueOf("190"));
        UnifiedRegistration unifiedRegistration = new UnifiedRegistration();
        unifiedRegistration.setClient(unifiedRegistrationClient);
        unifiedRegistration.setConfig(unifiedRegistrationConfig);

        Call<ResponseBody> apiCall = unifiedRegistrationAPI.createDoraClient(password, LoginServicesHandler.getUserAgent(), session.getLanguage(), unifiedRegistration);
        apiCall.enqueue(new BaseCallback<ResponseBody>(getActivity(), ServiceCodes.getErrorsList()) {
            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                // A transport failure, such as no response, gets the generic error text.
                finishSignUpProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, getString(R.string.error_message_1));
            }

            @Override
            public void informError(int code, String message) {
                // The base class handles the error first; a non-null server message is then passed
                // through concatenateJsonStrings and shown, and a null message falls back to the
                // generic text.
                super.informError(code, message);
                if (message != null) {
                    message = Common_operations.concatenateJsonStrings(message);
                    finishSignUpProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, message);
                } else {
                    finishSignUpProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, getString(R.string.error_message_1));
                }
            }

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response that reaches success still counts as failed if it has an error body
                // or a non-2xx status; here it shows the registration-specific error text.
                if (response.errorBody() != null || !response.isSuccessful()) {
                    finishSignUpProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, getString(R.string.dora_registration_generic_error));
                } else {
                    AppsFlyerUtils.trackEvent(getContext(), AppsFlyerUtils.REGISTER_DORA_CLIENT);
                    AnalyticsManager.trackEvent(AnalyticsManager.CREATE_DORA_CLIENT_EMAIL);
                    // The account now exists, so the same credentials are used to fetch the
                    // session token that is reported on completion.
                    doLoginCommunication(username, password);
                }
            }
        });

    }

    /**
     * Social registration sends the provider's token with a provider name chosen from loginType;
     * the comparison ignores case. Any other login type returns before any request is made, so no
     * finish callback runs for it. On success the listener receives the same social token that
     * came in, not a new one.
     */
    private void doCreateSocialDoraUserCommunication(final String authenticationToken, final String loginType) {

        UnifiedRegistrationAPI unifiedRegistrationAPI = RestClient.get(RestClient.RestClientType.ALTA_UNIFICADA);
        UnifiedRegistrationConfig unifiedRegistrationConfig = new UnifiedRegistrationConfig(!termsAndConditionsFragment.getCommercialInfoValue(),
                Integer.valueOf("190"));
        Call<ResponseBody> apiCall = null;

        if (LoginServicesHandler.LOGIN_TYPE_GOOGLE.equalsIgnoreCase(loginType)) {
            apiCall = unifiedRegistrationAPI.createSocialClient(authenticationToken, LoginServicesHandler.getUserAgent(), "google", session.getLanguage(), unifiedRegistrationConfig);
        } else if (LoginServicesHandler.LOGIN_TYPE_FACEBOOK.equalsIgnoreCase(loginType)) {
            apiCall = unifiedRegistrationAPI.createSocialClient(authenticationToken, LoginServicesHandler.getUserAgent(), "facebook", session.getLanguage(), unifiedRegistrationConfig);
        } else {
            // No other social network considered
            return;
        }

        apiCall.enqueue(new BaseCallback<ResponseBody>(getActivity(), ServiceCodes.getErrorsList()) {
            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                finishSignUpProcess(null, loginType, LoginStatus.FAIL, getString(R.string.error_message_1));
            }

            @Override
            public void informError(int code, String message) {
                super.informError(code, message);
                if (message != null) {
                    message = Common_operations.concatenateJsonStrings(message);
                    finishSignUpProcess(null, loginType, LoginStatus.FAIL, message);
                } else {
                    finishSignUpProcess(null, loginType, LoginStatus.FAIL, getString(R.string.error_message_1));
                }
            }

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Unlike the classic path, a bad response here shows the generic error_message_1
                // text.
                if (response.errorBody() != null || !response.isSuccessful()) {
                    finishSignUpProcess(null, loginType, LoginStatus.FAIL, getString(R.string.error_message_1));
                } else {

                    AppsFlyerUtils.trackEvent(getContext(), AppsFlyerUtils.REGISTER_DORA_CLIENT);

                    // Only the provider-specific analytics event varies; the attribution event is
                    // the same for both providers.
                    if (LoginServicesHandler.LOGIN_TYPE_GOOGLE.equalsIgnoreCase(loginType)) {
                        AnalyticsManager.trackEvent(AnalyticsManager.CREATE_DORA_CLIENT_GOOGLE);
                    } else if (LoginServicesHandler.LOGIN_TYPE_FACEBOOK.equalsIgnoreCase(loginType)) {
                        AnalyticsManager.trackEvent(AnalyticsManager.CREATE_DORA_CLIENT_FACEBOOK);
                    }

                    finishSignUpProcess(authenticationToken, loginType, LoginStatus.SUCCESS, null);
                }

            }

        });

    }

    /**
     * Logs in with the email, password, session language and push token. It succeeds only when the
     * status is 2xx, the body is non-null and isHayError is false; getRespuesta then becomes the
     * authentication token. Any other outcome reports FAIL with the login error text.
     */
    private void doLoginCommunication(final String username, final String password) {

        LoginAPI loginAPI = RestClient.get(RestClient.RestClientType.LOGIN);
        final LoginCredentials loginCredentials = new LoginCredentials(username, password, session.getLanguage(), session.getGcmToken());

        Call<ServiceResponse<String>> apiCall = loginAPI.login(loginCredentials);
        apiCall.enqueue(new CustomCallback<ServiceResponse<String>>(getActivity(), null, 0) {
            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                finishSignUpProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, getString(R.string.login_error));
            }

            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {

                if (response.isSuccessful() && response.body() != null && !response.body().isHayError()) {
                    try {
                        // Tags crash reports and attribution with the email; an
                        // IllegalStateException from either call is only logged, so completion
                        // still happens. The attribution call gets an empty string when the
                        // username is null.
                        Crashlytics.setUserEmail(loginCredentials.getUsername());
                        AppsFlyerLib.getInstance().setUserEmails(loginCredentials.getUsername() != null ? loginCredentials.getUsername() : "");
                    } catch (IllegalStateException e) {
                        Crashlytics.logException(e);
                    }
                    // Remembers this email as the last one used in the session.
                    session.setLastEmail(username);

                    finishSignUpProcess(response.body().getRespuesta(), LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.SUCCESS, null);
                } else {
                    finishSignUpProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, getString(R.string.login_error));
                }
            }

        });
    }

    /**
     * Every registration path ends here. It clears isAuthenticating so that
     * startAuthenticationProcess can run again, then forwards the result only if a listener is
     * attached.
     */
    private void finishSignUpProcess(final String authenticationToken,
                                     final String loginType,
                                     final LoginStatus loginStatus,
                                     final String message) {
        isAuthenticating = false;
        if (listener != null) {
            listener.onAuthenticationFinished(authenticationToken, loginType, loginStatus, message);
        }
    }

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    /**
     * The second argument of show carries the login type, which the dialog stores and returns in
     * onConditionsResult. Nothing is shown when there is no fragment manager.
     */
    private void startConditionsFragment(String authenticationType) {
        if (getFragmentManager() != null) {
            termsAndConditionsFragment.show(getFragmentManager(), authenticationType);
        }
    }

    /**
     * Toggles both inputs and the button together and records the state for
     * updateSignUpButtonStatus.
     */
    @Override
    public void enableAuthenticationFormFields(final boolean enable) {
        enableFormFields = enable;
        usernameEditText.setEnabled(enable);
        passwordEditText.setEnabled(enable);
        signUpButton.setEnabled(enable);
    }

    /**
     * SUCCESS from a social sign-in does not finish the process; the token goes on to registration
     * and the listener is told onAuthenticationStarted, while the final result arrives later
     * through finishSignUpProcess. Any other status, including the offline case from the sign-up
     * button, is forwarded straight to onAuthenticationFinished.
     */
    @Override
    public void finishAuthenticationProcess(final String authenticationToken,
                                            final String loginType,
                                            final LoginStatus loginStatus,
                                            final String message) {

        if (loginStatus == LoginStatus.SUCCESS) {
            doCreateSocialDoraUserCommunication(authenticationToken, loginType);
            if (listener != null) {
                listener.onAuthenticationStarted();
            }
        } else {
            if (listener != null) {
                listener.onAuthenticationFinished(authenticationToken, loginType, loginStatus, message);
            }
        }

    }

    /**
     * A rejected dialog (validated false) does nothing. The default branch handles the classic
     * type and also any value other than the two social types.
     */
    @Override
    public void onConditionsResult(final boolean validated, final String authenticationType) {
        if (validated) {
            switch (authenticationType) {
                case LoginServicesHandler.LOGIN_TYPE_GOOGLE:
                    startGoogleLogInProcess(getContext());
                    break;

                case LoginServicesHandler.LOGIN_TYPE_FACEBOOK:
                    startFacebookLogInProcess(getContext());
                    break;

                default:
                    // loginTypeClassic
                    startAuthenticationProcess();
                    break;
            }
        }
    }

    /**
     * The cached view is returned on later calls, so the listeners and the dialog fragment are set
     * up only once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuse the already created view, otherwise inflate the super view layout
        if (view != null) {
            return view;
        }
        view = super.onCreateView(inflater, container, savedInstanceState);

        // Generate views
        usernameEditText = view.findViewById(R.id.username_editText);
        // Each text change shows or hides the clear icon and re-evaluates the button.
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                usernameClearImageView.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
                updateSignUpButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        usernameClearImageView = view.findViewById(R.id.username_clear_imageView);
        // Clearing the text fires the watcher, which hides the icon and disables the button.
        usernameClearImageView.setOnClickListener(view -> usernameEditText.getText().clear());
        passwordEditText = view.findViewById(R.id.password_editText);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passwordClearImageView.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
                updateSignUpButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        passwordClearImageView = view.findViewById(R.id.password_clear_imageView);
        passwordClearImageView.setOnClickListener(view -> passwordEditText.getText().clear());
        signUpButton = view.findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                // Without a network connection, the terms dialog is skipped and a FAIL with the
                // connection message is reported through finishAuthenticationProcess.
                if (!TrackableActivity.hasNetworkConnection(v.getContext())) {
                    finishAuthenticationProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, getString(R.string.error_message_connection_description));
                } else {
                    startConditionsFragment(LoginServicesHandler.LOGIN_TYPE_CLASSIC);
                }

            }
        });
        // Sets the initial button state; with both fields empty the button starts disabled.
        updateSignUpButtonStatus();
        googleSignInImageView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                if (getFragmentManager() != null) {
                    startConditionsFragment(LoginServicesHandler.LOGIN_TYPE_GOOGLE);
                }
            }
        });
        facebookSignInImageView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                startConditionsFragment(LoginServicesHandler.LOGIN_TYPE_FACEBOOK);
            }
        });

        // The dialog keeps this fragment as its listener, so its results call back into
        // onConditionsResult.
        termsAndConditionsFragment = new SignUpTermsAndConditionsFragment(this);

        // Return created view
        return view;
    }

    /**
     * Runs only when both fields are non-empty, the button exists and no run is already in
     * progress. That last check, with the flag set below, prevents two requests from overlapping.
     * finishSignUpProcess clears the flag again.
     */
    @Override
    public void startAuthenticationProcess() {

        // Check values
        if (usernameEditText == null || usernameEditText.getText().toString().isEmpty()) {
            return;
        }

        if (passwordEditText == null || passwordEditText.getText().toString().isEmpty()) {
            return;
        }

        if (signUpButton == null || isAuthenticating) {
            return;
        }

        // Start auth process
        isAuthenticating = true;
        if (listener != null) {
            listener.onAuthenticationStarted();
        }
        doCreateDoraUserCommunication(usernameEditText.getText().toString(), passwordEditText.getText().toString());

    }

    /**
     * The button is enabled only when the form is enabled and both fields have text; for example
     * "a@b" with an empty password leaves it disabled.
     */
    public void updateSignUpButtonStatus() {
        signUpButton.setEnabled(enableFormFields && !usernameEditText.getText().toString().isEmpty() && !passwordEditText.getText().toString().isEmpty());
    }

}
