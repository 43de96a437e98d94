/*
 * Stand-in for Google Places' compat library (places-compat is not served, and its service is
 * Google's): predictions come from the back end's maps service (see GeoDataClient).
 */
package com.google.android.libraries.places.compat;

import android.content.Context;

public final class Places {
    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient(context);
    }
}
