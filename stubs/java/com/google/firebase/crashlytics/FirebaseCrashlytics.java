/*
 * Stand-in for Firebase Crashlytics (firebase-crashlytics 18.4.3, which does not load under
 * Robolectric: it needs firebase-sessions and a Firebase project). Crash reporting is a service of
 * Google's servers; this stand-in records nothing. Only the members the app calls.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() { }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) { }

    public void setCrashlyticsCollectionEnabled(boolean enabled) { }

    public void setCustomKey(String key, String value) { }

    public void setUserId(String identifier) { }

    public void log(String message) { }
}
