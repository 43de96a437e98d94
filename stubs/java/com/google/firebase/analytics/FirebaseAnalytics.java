/*
 * Stand-in for Google Analytics for Firebase (play-services-measurement-api 21.3.0, which does not
 * load under Robolectric: its measurement service is part of Google Play services). Analytics is a
 * service of Google's servers; this stand-in records nothing. Only the members the app calls.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() { }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) { }

    public void setUserId(String id) { }

    public void setUserProperty(String name, String value) { }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) { }

    public void resetAnalyticsData() { }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }
}
