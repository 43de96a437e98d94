/*
 * Stand-in for the Facebook SDK (facebook-core/common/login 8.2.0, which do not load under
 * Robolectric: they need androidx.browser and a Facebook app registered on Facebook's servers).
 * Sign-in is a service of Facebook's servers: this stand-in answers "not signed in". Only the
 * members the app calls.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken accessToken;

    private LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
