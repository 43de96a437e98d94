/*
 * Turns a latitude and longitude, or an Android Location, into geohash text. All three overloads
 * end in the geohash library's call with a character count.
 */
package com.dortaro.moca.utils.geo;

import android.location.Location;

import ch.hsr.geohash.GeoHash;

/**
 * Geohash text of a position; 12 characters unless another length is asked for.
 */
public final class GeoHashUtils {

    /**
     * Twelve base-32 characters carry 60 bits, which splits the globe into cells a few centimetres
     * across.
     */
    private static final int DEFAULT_LENGTH = 12;

    private GeoHashUtils() { }

    public static String encode(double latitude, double longitude, int length) {
        return GeoHash.geoHashStringWithCharacterPrecision(latitude, longitude, length);
    }

    public static String encode(double latitude, double longitude) {
        return encode(latitude, longitude, DEFAULT_LENGTH);
    }

    public static String encode(Location location) {
        return encode(location.getLatitude(), location.getLongitude());
    }
}
