/*
 * Names the columns of a geo location table; implementing BaseColumns adds the standard _ID and
 * _COUNT names.
 */
package com.dortaro.moca.core;

import android.provider.BaseColumns;

public class Geo implements BaseColumns {
    public static String timestamp = "timestamp";
    public static String latitude = "lat";
    public static String longitude = "lon";
    public static String altitude = "alti";
    public static String bearing = "bearing";
    public static String speed = "speed";
    public static String accuracy = "accuracy";
    public static String provider = "provider";
    public static String geohash = "geohash";

    /**
     * Builds a new array on each call from the current field values, listing eight names without
     * altitude.
     */
    public static String[] getAllColumnNames() {
        String[] columns = {
                timestamp,
                latitude,
                longitude,
                accuracy,
                bearing,
                speed,
                provider,
                geohash
        };
        return columns;
    }

}
