/*
 * Stand-in for Play services' LocationServices (play-services-location is replaced here: the
 * fused provider lives in Google Play services, which this host lacks). Its client hands on
 * Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
