/*
 * Stand-in for the Facebook SDK (facebook-core/common/login 8.2.0, which do not load under
 * Robolectric: they need androidx.browser and a Facebook app registered on Facebook's servers).
 * Sign-in is a service of Facebook's servers: this stand-in answers "not signed in". Only the
 * members the app calls.
 */
package com.facebook;

import java.util.Set;

public final class AccessToken {

    private final String token;
    private final Set<String> declinedPermissions;

    private AccessToken(String token, Set<String> declinedPermissions) {
        this.token = token;
        this.declinedPermissions = declinedPermissions;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
