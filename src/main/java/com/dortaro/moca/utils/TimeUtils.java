package com.dortaro.moca.utils;

import android.location.Location;

/**
 * Time helpers.
 */
public final class TimeUtils {

    private TimeUtils() { }

    /** Milliseconds since the location's fix, or null without a location. */
    public static Long getAgeMsForLocation(Location location) {
        if (location == null) {
            return null;
        }
        return System.currentTimeMillis() - location.getTime();
    }
}
