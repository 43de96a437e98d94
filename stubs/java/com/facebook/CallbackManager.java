/*
 * Stand-in for the Facebook SDK (facebook-core/common/login 8.2.0, which do not load under
 * Robolectric: they need androidx.browser and a Facebook app registered on Facebook's servers).
 * Sign-in is a service of Facebook's servers: this stand-in answers "not signed in". Only the
 * members the app calls.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** No Facebook activity is ever started here, so no result is one of ours. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
