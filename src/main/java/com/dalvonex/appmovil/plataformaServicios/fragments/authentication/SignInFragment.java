/*
 * Shows the classic username and password sign-in form, keeps the sign-in button enabled only
 * while both fields hold text and the form is enabled, and posts the credentials to the login
 * service. The button handler checks for a network connection, then calls
 * startAuthenticationProcess, which sets the shared isAuthenticating flag and calls
 * doLoginCommunication. Every outcome ends in finishAuthenticationProcess, which clears that flag
 * and passes the result to the listener. The session supplies the remember-me state, the saved
 * credentials, the language and the GCM token, and it is updated after a successful login.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.authentication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CustomCallback;
import com.dalvonex.appmovil.api.LoginAPI;
import com.dalvonex.appmovil.model.LoginCredentials;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.utils.LoginServicesHandler;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.Properties;

import retrofit2.Call;
import retrofit2.Response;

public class SignInFragment extends AuthenticationFragment {
    private View view;
    private EditText usernameEditText;
    private ImageView usernameClearImageView;
    private EditText passwordEditText;
    private ImageView passwordClearImageView;
    private Button signInButton;
    public TextView signInForgottenPasswordTextView;
    private CheckBox rememberMeCheckBox;

    /**
     * Set by enableAuthenticationFormFields and read by updateSignInButtonStatus, so a disabled
     * form keeps the button off even when both fields are filled.
     */
    public boolean enableFormFields;

    public SignInFragment() {
        this.viewId = R.layout.fragment_sign_in;
        this.enableFormFields = true;
    }

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public void enableAuthenticationFormFields(boolean enableFields) {
        // The edit texts must already exist, so this can only be called after onCreateView.
        this.enableFormFields = enableFields;
        this.usernameEditText.setEnabled(enableFields);
        this.passwordEditText.setEnabled(enableFields);

        this.updateSignInButtonStatus();
    }

    @Override
    public void finishAuthenticationProcess(String ticket, String loginType, LoginStatus loginStatus, String errorMessage) {
        // Clearing the flag here lets startAuthenticationProcess accept a new attempt after any
        // success or failure.
        this.isAuthenticating = false;

        if (this.listener != null)
            this.listener.onAuthenticationFinished(ticket, loginType, loginStatus, errorMessage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view stops the listeners from being registered a second time when
        // the fragment's view is created again.
        if (this.view != null)
            return this.view;

        this.view = super.onCreateView(inflater, container, savedInstanceState);

        this.usernameEditText = this.view.findViewById(R.id.username_editText);
        this.usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This watcher only fires once the text changes, and that happens no earlier than
                // the prefill at the end of this method. By then the clear icon and the sign-in
                // button are already assigned, so the listener order here is safe.
                usernameClearImageView.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
                updateSignInButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        this.usernameClearImageView = this.view.findViewById(R.id.username_clear_imageView);
        this.usernameClearImageView.setOnClickListener(view -> usernameEditText.getText().clear());
        this.passwordEditText = this.view.findViewById(R.id.password_editText);
        this.passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passwordClearImageView.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
                updateSignInButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        this.passwordClearImageView = this.view.findViewById(R.id.password_clear_imageView);
        this.passwordClearImageView.setOnClickListener(view -> passwordEditText.getText().clear());
        this.signInButton = this.view.findViewById(R.id.sign_in_button);
        this.signInButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                // With no connection, the listener gets a FAIL result with the connection error
                // message and no request is sent. In that case onAuthenticationStarted is never
                // called.
                if (!TrackableActivity.hasNetworkConnection(v.getContext())) {
                    finishAuthenticationProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, getString(R.string.error_message_connection_description));
                } else
                    startAuthenticationProcess();
            }
        });
        // The fields are still empty at this point, so the button starts disabled. If the session
        // prefill below adds text, the watchers update it again.
        this.updateSignInButtonStatus();
        this.rememberMeCheckBox = this.view.findViewById(R.id.remember_me_checkBox);
        this.rememberMeCheckBox.setChecked(this.session.getRememberMe());
        this.signInForgottenPasswordTextView = this.view.findViewById(R.id.forgotten_password_textView);
        this.signInForgottenPasswordTextView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                Properties prop = Common_operations.getProperties(getContext() != null ? getContext().getApplicationContext() : getContext());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The help page address is the configured base URL with the session language code
                // appended. It is opened in whatever app handles ACTION_VIEW.
                intent.setData(Uri.parse(prop.getProperty("recordar_password_url") + session.getLanguage()));
                startActivity(intent);
            }
        });

        // With remember-me set, both fields are filled from the session, and through the watchers
        // this shows the clear icons and enables the button.
        if (this.session.getRememberMe()) {
            this.usernameEditText.setText(this.session.getLastEmail());
            this.passwordEditText.setText(this.session.getPassword());
        }

        return this.view;
    }

    /**
     * Realiza la comunicación de autenticación con el servidor.
     * El usuario se registra en Crashlytics y AppsFlyer tras un login correcto.
     *
     * @param username Nombre del usuario.
     * @param password Contraseña enviado por el usuario.
     */
    private void doLoginCommunication(final String username, final String password) {
        LoginAPI loginAPI;
        final LoginCredentials loginCredentials;
        loginAPI = (LoginAPI) RestClient.get(RestClient.RestClientType.LOGIN);
        // The request carries the typed credentials plus the session's language and GCM token.
        loginCredentials = new LoginCredentials(username, password, this.session.getLanguage(), this.session.getGcmToken());

        loginAPI.login(loginCredentials).enqueue(new CustomCallback<ServiceResponse<String>>(getActivity(), null, 0) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                // The call only counts as a successful login when the HTTP status is successful, a
                // body is present and the body's error flag is false. In that case getRespuesta
                // holds the value passed on to the listener.
                if (response.isSuccessful() && response.body() != null && !response.body().isHayError()) {
                    try {
                        Crashlytics.setUserEmail(loginCredentials.getUsername());
                        // A null username is sent as an empty string. An IllegalStateException
                        // from either tracker is logged and does not stop the login from
                        // finishing.
                        AppsFlyerLib.getInstance().setUserEmails(loginCredentials.getUsername() != null ? loginCredentials.getUsername() : "");
                    } catch (IllegalStateException ex) {
                        Crashlytics.logException(ex);
                    }

                    // A missing checkbox counts as unchecked.
                    boolean rememberMe = false;
                    if (rememberMeCheckBox != null && rememberMeCheckBox.isChecked()) {
                        rememberMe = true;
                    }
                    session.setRememberMe(rememberMe);
                    session.setLastEmail(username);
                    // The last email is always saved, but the password is saved only when
                    // remember-me is checked. For example, an unchecked box stores "" and the next
                    // onCreateView prefills an empty password.
                    session.setPassword(rememberMe ? password : "");

                    finishAuthenticationProcess(response.body().getRespuesta(), LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.SUCCESS, null);
                } else {
                    passwordEditText.setText("");
                    passwordEditText.requestFocus();
                    // When the server gives no message, the generic login error string is used.
                    // Otherwise the server's message is used with every newline removed, so
                    // "Bad\ncredentials" becomes "Badcredentials".
                    if (response.body() == null || response.body().getRespuesta() == null)
                        finishAuthenticationProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, getString(R.string.login_error));
                    else
                        finishAuthenticationProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, response.body().getRespuesta().replace("\n", ""));
                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable error) {
                // A transport failure is handled like a rejected login: the password is cleared,
                // it takes focus, and the generic message is shown.
                passwordEditText.setText("");
                passwordEditText.requestFocus();
                finishAuthenticationProcess(null, LoginServicesHandler.LOGIN_TYPE_CLASSIC, LoginStatus.FAIL, getString(R.string.login_error));
            }
        });
    }

    @Override
    public void startAuthenticationProcess() {
        // A new attempt starts only when both fields are non-empty, the views exist and no attempt
        // is running. This blocks a second request until finishAuthenticationProcess runs.
        if (this.usernameEditText != null && !this.usernameEditText.getText().toString().isEmpty()
                && this.passwordEditText != null && !this.passwordEditText.getText().toString().isEmpty()
                && this.signInButton != null && !this.isAuthenticating) {
            this.isAuthenticating = true;

            if (listener != null)
                listener.onAuthenticationStarted();

            this.doLoginCommunication(this.usernameEditText.getText().toString(), this.passwordEditText.getText().toString());
        }
    }

    public void updateSignInButtonStatus() {
        // For example, username "a" with an empty password leaves the button disabled, and both
        // filled with enableFormFields false also leaves it disabled.
        this.signInButton.setEnabled(this.enableFormFields && !this.usernameEditText.getText().toString().isEmpty()
                && !this.passwordEditText.getText().toString().isEmpty());
    }
}
