/*
 * Abstract base for sign-in fragments that offer Facebook and Google login buttons, leaving the
 * start, finish and form-enabling steps to subclasses. Attaching requires a host that implements
 * Listener. Each onCreateView rebuilds the Google client and the Facebook managers, signing out of
 * both providers, before returning the view, which is inflated only once. A button tap checks the
 * network, then either reuses a valid cached Google token or opens provider sign-in. Results come
 * back through onActivityResult to the Google handler or to Facebook's CallbackManager, and
 * outcomes reach the subclass's finishAuthenticationProcess; successful provider logins first
 * clear remember-me, last email and password in SessionData.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.utils.LoginServicesHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;


public abstract class AuthenticationFragment extends Fragment {
    /**
     * Passed when launching the Google sign-in intent and matched in onActivityResult to route its
     * result to handleGoogleSignInResult.
     */
    public static final int GOOGLE_SIGN_IN_REQUEST_CODE = 1;
    public static final int FACEBOOK_SIGN_IN_REQUEST_CODE = 64206;

    // Google
    public GoogleSignInOptions googleSignInOptions;
    public GoogleSignInClient googleSignInClient;

    // Facebook
    public CallbackManager facebookCallbackManager;
    public LoginManager facebookLoginManager;

    public ImageView facebookSignInImageView;
    public ImageView googleSignInImageView;
    /**
     * Set to the host activity in onAttach and cleared in onDetach; this class only stores it.
     */
    public Listener listener;
    public SessionData session;

    public enum LoginStatus {
        SUCCESS,
        FAIL,
        CANCEL
    }

    public boolean isAuthenticating = false;

    public View view;
    /**
     * Read only on the first onCreateView, so a subclass must set its layout before then. That
     * layout must contain the Facebook and Google image views looked up there, or
     * setOnClickListener is called on null.
     */
    public int viewId = R.layout.fragment_sign_in;

    public interface Listener {
        void onAuthenticationStarted();

        void onAuthenticationFinished(String token, String emailAuthenticated, LoginStatus status, String message);
    }

    public abstract void startAuthenticationProcess();

    /**
     * Receives the provider token (Google ID token or Facebook access token, null when none), the
     * LoginServicesHandler login type constant, the status, and a message that is null on success
     * and on cancel.
     */
    public abstract void finishAuthenticationProcess(String token, String emailAuthenticated, LoginStatus status, String message);

    public abstract void enableAuthenticationFormFields(boolean enable);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A host that does not implement Listener makes attaching fail at once with a
        // RuntimeException.
        if (context instanceof Listener)
            this.listener = (Listener) context;
        else
            throw new RuntimeException(context.toString() + " must implement the Listener interface");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.session = SessionData.getInstance(this.getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on each onCreateView, before the cached-view check, so each time the view is
        // requested the Google client and the Facebook managers are rebuilt and both providers are
        // signed out.
        this.buildLogic(this.getActivity());

        // The cached view keeps its click listeners. They call the start methods, which read the
        // current fields and so use the rebuilt clients.
        if (this.view != null) return this.view;

        this.view = inflater.inflate(this.viewId, container, false);

        this.facebookSignInImageView = this.view.findViewById(R.id.facebook_authentication_imageView);
        this.facebookSignInImageView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                startFacebookLogInProcess(v.getContext());
            }
        });

        this.googleSignInImageView = this.view.findViewById(R.id.google_authentication_imageView);
        this.googleSignInImageView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                startGoogleLogInProcess(v.getContext());
            }
        });

        return this.view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results are read from the returned intent; any other request code, Facebook's
        // included, is handed to the Facebook CallbackManager.
        switch (requestCode) {
            case GOOGLE_SIGN_IN_REQUEST_CODE:
                handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
                break;

            case FACEBOOK_SIGN_IN_REQUEST_CODE:
                this.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;

            default:
                this.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The Google options request an ID token for the server client id plus the email. A previously
     * signed-in Google account is signed out without awaiting the returned Task, and the Facebook
     * LoginManager singleton is logged out before the callback is registered.
     */
    private void buildLogic(Context context) {
        this.googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(this.getString(R.string.server_client_id)).requestEmail().build();
        this.googleSignInClient = GoogleSignIn.getClient(context, this.googleSignInOptions);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            String email = account.getEmail();
            this.googleSignInClient.signOut();
        }

        this.facebookCallbackManager = CallbackManager.Factory.create();
        this.facebookLoginManager = LoginManager.getInstance();
        this.facebookLoginManager.logOut();

        LoginManager loginManager = this.facebookLoginManager;
        CallbackManager callbackManager = this.facebookCallbackManager;
        FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // A login with the email permission granted clears remember-me, last email and
                // password before reporting SUCCESS. If email was declined, the access token is
                // still passed, with FAIL and the permissions message.
                if (hasGrantedFacebookPermissions(result)) {
                    session.setRememberMe(false);
                    session.setLastEmail(null);
                    session.setPassword(null);
                    finishAuthenticationProcess(result.getAccessToken().getToken(), LoginServicesHandler.LOGIN_TYPE_FACEBOOK, LoginStatus.SUCCESS, null);
                } else {
                    finishAuthenticationProcess(result.getAccessToken().getToken(), LoginServicesHandler.LOGIN_TYPE_FACEBOOK, LoginStatus.FAIL,
                            getString(R.string.facebook_permissions_required_error_text));
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                finishAuthenticationProcess(null, LoginServicesHandler.LOGIN_TYPE_FACEBOOK, LoginStatus.FAIL,
                        getString(R.string.facebook_sign_in_error));
            }
        };

        // Registers the login callback with the callback manager under the login request code
        loginManager.registerCallback(callbackManager, facebookCallback);
    }

    /**
     * Returns false only when the token's declined permissions contain "email"; a null token or a
     * null declined set counts as granted.
     */
    private boolean hasGrantedFacebookPermissions(LoginResult result) {
        return !(result.getAccessToken() != null && result.getAccessToken().getDeclinedPermissions() != null && result.getAccessToken().getDeclinedPermissions().contains("email"));
    }

    public void startFacebookLogInProcess(Context context) {
        // When offline, the failure is reported through finishAuthenticationProcess and no
        // provider screen is opened.
        if (!TrackableActivity.hasNetworkConnection(context)) {
            this.finishAuthenticationProcess(null, LoginServicesHandler.LOGIN_TYPE_FACEBOOK, LoginStatus.FAIL,
                    this.getString(R.string.error_message_connection_description));
            return;
        }

        // Builds the login request, logs its start and launches FacebookActivity
        LoginManager loginManager = this.facebookLoginManager;
        List<String> permissions = Collections.singletonList("email");
        // The login is started from this fragment, so its result returns to onActivityResult
        // above.
        loginManager.logInWithReadPermissions(this, permissions);
    }

    public void startGoogleLogInProcess(Context context) {
        if (!TrackableActivity.hasNetworkConnection(context)) {
            this.finishAuthenticationProcess(null, LoginServicesHandler.LOGIN_TYPE_GOOGLE, LoginStatus.FAIL,
                    this.getString(R.string.error_message_connection_description));
            return;
        }

        // Nothing happens while googleSignInClient is null; buildLogic sets it on each
        // onCreateView.
        if (this.googleSignInClient != null) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);

            // A cached account with an unexpired ID token finishes at once as SUCCESS without
            // opening the sign-in screen. Unlike handleGoogleSignInResult, this path leaves the
            // saved session credentials as they are.
            if (account != null && account.getIdToken() != null && !account.isExpired()) {
                this.finishAuthenticationProcess(account.getIdToken(), LoginServicesHandler.LOGIN_TYPE_GOOGLE, LoginStatus.SUCCESS, null);
            } else {
                Intent googleSignInIntent = this.googleSignInClient.getSignInIntent();
                this.startActivityForResult(googleSignInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
            }
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed. The status code then
            // picks CANCEL for a user cancellation, and FAIL with the generic Google error message
            // otherwise.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // An account without an ID token reports nothing to the subclass.
            if (account != null && account.getIdToken() != null) {
                account.getEmail();
                this.session.setRememberMe(false);
                this.session.setLastEmail(null);
                this.session.setPassword(null);
                this.finishAuthenticationProcess(account.getIdToken(), LoginServicesHandler.LOGIN_TYPE_GOOGLE, LoginStatus.SUCCESS, null);
            }

        } catch (ApiException e) {
            int statusCode = e.getStatusCode();
            String statusMessage = GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode());

            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
                finishAuthenticationProcess(null, LoginServicesHandler.LOGIN_TYPE_GOOGLE, LoginStatus.CANCEL, null);
            else
                finishAuthenticationProcess(null, LoginServicesHandler.LOGIN_TYPE_GOOGLE, LoginStatus.FAIL,
                        this.getString(R.string.google_sign_in_error));
        }
    }
}
