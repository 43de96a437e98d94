/*
 * Stand-in for the Facebook SDK (facebook-core/common/login 8.2.0, which do not load under
 * Robolectric: they need androidx.browser and a Facebook app registered on Facebook's servers).
 * Sign-in is a service of Facebook's servers: this stand-in answers "not signed in". Only the
 * members the app calls.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    /** App events go to Facebook's servers; nothing is recorded here. */
    public static void activateApp(Application application, String applicationId) {
    }
}
