/*
 * Reads and writes the SDK's general settings in one private shared preferences file named by
 * MOCA.GENERAL_SETTINGS_PREF, and pulls a location out of a location update intent. Every getter
 * and setter goes through prefs, so all keys share that file. Writes use apply, so they are queued
 * and return before reaching disk. Dates are stored as Long milliseconds through the Long overload
 * and are read back only when the key exists.
 */
package com.dortaro.moca.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.dortaro.moca.MOCA;

import java.util.Date;

/**
 * Android helpers: the SDK's general settings are kept in one shared preferences file.
 */
public final class AndroidUtils {

    private AndroidUtils() { }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(MOCA.GENERAL_SETTINGS_PREF, Context.MODE_PRIVATE);
    }

    public static boolean getSharedPreference(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static long getSharedLongPreference(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static String getSharedStringPreference(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /** A date is kept as its milliseconds; a missing key gives the default. */
    public static Date getSharedDatePreference(Context context, String key, Date defaultValue) {
        SharedPreferences p = prefs(context);
        // contains is checked first because getLong needs a fallback; without it a missing key
        // would read as 0L and become a Date at the epoch instead of the default.
        return p.contains(key) ? new Date(p.getLong(key, 0L)) : defaultValue;
    }

    public static void putSharedPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** A null value removes the key. */
    public static void putSharedPreference(Context context, String key, Long value) {
        // Removing the key instead of storing a value lets getSharedDatePreference's contains
        // check fall back to its default for a cleared date.
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putLong(key, value).apply();
        }
    }

    public static void putSharedPreference(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putSharedPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putSharedPreference(Context context, String key, Date value) {
        // A null date passes a null Long, so the key is removed; otherwise a Date of 1500 ms is
        // stored as the long 1500.
        putSharedPreference(context, key, value == null ? null : Long.valueOf(value.getTime()));
    }

    /** The location a LocationManager update intent carries, or null. */
    public static Location extractAOSPLastLocationFromIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        // get may return any type under that key, so the instanceof check yields null instead of a
        // ClassCastException.
        Object location = intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
        return location instanceof Location ? (Location) location : null;
    }
}
