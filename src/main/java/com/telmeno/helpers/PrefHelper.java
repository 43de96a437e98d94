/*
 * Wraps one private SharedPreferences file in static typed getters and putters. Every call reopens
 * the file through getAppSharedPrefs, so all callers share the same store. Doubles are kept as
 * long bit patterns, and sub-keyed booleans join the key and the sub-key into one string. Each put
 * writes synchronously with commit. The inner PreferenceAdapter exposes the same operations
 * through the IPrefHelper interface by forwarding each call to the matching static overload.
 */
package com.telmeno.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortaro.moca.R;
import com.telmeno.naosdk.api.IPrefHelper;

import java.util.Set;

public class PrefHelper {

    /**
     * Reset to false by RegisterGeofenceGPSReceiver each time it receives a broadcast.
     */
    public static final String PREF_INSIDE_GEOFENCE_AREA = "inside_geofence_area";
    /**
     * Set to true by BackgroundScanReceiver when it triggers an area enter.
     */
    public static final String PREF_INSIDE_MONITORING_REGION = "inside_beacon_region";
    public static final String PREF_GEOFENCE_METACIRCLE_DATA = "android_geofence_metacircle";
    public static final String PREF_PDB_METACIRCLE_DATA = "android_pdb_metacircle";
    public static final String PREF_USER_ID = "user_id";
    public static final String PREF_SERVICE_NAME = "[logger]service_name";
    /**
     * Holds a fully qualified class name that BackgroundScanReceiver loads and instantiates
     * reflectively as its BeaconController.
     */
    public static final String PREF_BACKGROUND_SCAN_RECEIVER = "background_scan_receiver";
    /**
     * Holds a class name that RegisterGeofenceGPSReceiver loads and passes on when it re-enables
     * the on-site wake-up.
     */
    public static final String PREF_WAKE_UP_NOTIFIER_NAME= "[logger]wake_up_notifier";
    public static final String PREF_APP_KEY= "[logger]logs_app_key";

    public static boolean contains(Context context, String key) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        return sharedPref.contains(key);
    }

    /**
     * The stored long is read as raw IEEE 754 bits, and the default is converted the same way so a
     * missing key returns defaultValue unchanged. For example, 1.0 is stored as
     * 0x3FF0000000000000. A key written with put(long) would be read back as those bits, not as
     * the number.
     */
    public static double get(Context context, String key, double defaultValue) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        return Double.longBitsToDouble(sharedPref.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    public static int get(Context context, String key, int defaultValue) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        return sharedPref.getInt(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        return sharedPref.getLong(key, defaultValue);
    }

    /**
     * A call such as get(ctx, key, null) resolves to this overload, because the other overloads
     * take primitive defaults that null cannot match.
     */
    public static String get(Context context, String key, String defaultValue) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        return sharedPref.getString(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        return sharedPref.getBoolean(key, defaultValue);
    }

    /**
     * Stores the double as its raw bit pattern under putLong. Only get(Context, String, double)
     * turns it back into the same value.
     */
    public static void put(Context context, String key, double value) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, Double.doubleToRawLongBits(value));
        // commit writes to disk before returning, so a later read in another component sees the
        // value at once.
        editor.commit();
    }

    public static void put(Context context, String key, int value) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void put(Context context, String key, long value) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void put(Context context, String key, String value) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void put(Context context, String key, boolean value) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Every accessor goes through this method, so the file name always comes from the
     * preference_file_key string resource. MODE_PRIVATE keeps the file to this app.
     */
    public static SharedPreferences getAppSharedPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    // for subordinate preferences
    public static boolean get(Context context, String key, String subKey, boolean defaultValue) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        return sharedPref.getBoolean(key + subKey, defaultValue);
    }

    public static void put(Context context, String key, String subKey, boolean value) {
        SharedPreferences sharedPref = getAppSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key + subKey, value);
        editor.commit();
    }

    /**
     * The default set is returned as given when the key is absent.
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        SharedPreferences prefs = getAppSharedPrefs(context);
        return prefs.getStringSet(key, defaultValue);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        SharedPreferences.Editor prefs = getAppSharedPrefs(context).edit();
        prefs.putStringSet(key, value);
        prefs.commit();
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing PrefHelper instance.
     * Every method forwards to the static overload chosen by its parameter types, using the stored
     * context.
     */
    public class PreferenceAdapter extends IPrefHelper {

        public Context context;

        public PreferenceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean contains(String key) {
            return PrefHelper.contains(context, key);
        }

        @Override
        public double getPreferenceDouble(String key, double defaultValue) {
            // Passes a double, so the raw-bits overload is used and the value round-trips with
            // setPreferenceDouble.
            return PrefHelper.get(context, key, defaultValue);
        }

        @Override
        public int getPreferenceInt(String key, int defaultValue) {
            return PrefHelper.get(context, key, defaultValue);
        }

        @Override
        public long getPreferenceLong(String key, long defaultValue) {
            return PrefHelper.get(context, key, defaultValue);
        }

        @Override
        public String getPreferenceString(String key, String defaultValue) {
            return PrefHelper.get(context, key, defaultValue);
        }

        @Override
        public boolean getPreferenceBool(String key, boolean defaultValue) {
            return PrefHelper.get(context, key, defaultValue);
        }

        @Override
        public void setPreferenceDouble(String key, double value) {
            PrefHelper.put(context, key, value);
        }

        @Override
        public void setPreferenceInt(String key, int value) {
            PrefHelper.put(context, key, value);
        }

        @Override
        public void setPreferenceLong(String key, long value) {
            PrefHelper.put(context, key, value);
        }

        @Override
        public void setPreferenceString(String key, String value) {
            PrefHelper.put(context, key, value);
        }

        @Override
        public void setPreferenceBool(String key, boolean value) {
            PrefHelper.put(context, key, value);
        }

        @Override
        public void setPreferenceBoolForKey(String prefKey, String zoneId, boolean value) {
            // zoneId becomes the sub-key, so each zone gets its own boolean under prefKey +
            // zoneId.
            PrefHelper.put(context, prefKey, zoneId, value);
        }

        @Override
        public boolean getPreferenceBoolForKey(String prefKey, String zoneId, boolean defaultValue) {
            return PrefHelper.get(context, prefKey, zoneId, defaultValue);
        }
    }
}
