/*
 * Stand-in for the Facebook SDK (facebook-core/common/login 8.2.0, which do not load under
 * Robolectric: they need androidx.browser and a Facebook app registered on Facebook's servers).
 * Sign-in is a service of Facebook's servers: this stand-in answers "not signed in". Only the
 * members the app calls.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** There is no Facebook session on this device: the registered callback hears "not signed in". */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onError(new FacebookException("No hay ninguna sesión de Facebook en este dispositivo")));
        }
    }

    public void logOut() {
    }
}
