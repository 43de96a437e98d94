package com.dortaro.moca.utils;

import android.content.Context;

/**
 * Whether the Google Play services libraries the SDK can use are in the app.
 */
public final class PlayServicesUtils {

    private PlayServicesUtils() { }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isGCMDependencyAvailable(Context context) {
        return hasClass("com.google.firebase.messaging.FirebaseMessaging");
    }

    public static boolean isFusedLocationDependencyAvailable(Context context) {
        return hasClass("com.google.android.gms.location.LocationServices");
    }
}
