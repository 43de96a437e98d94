/*
 * Gathers facts about the app, device, screen, locale, carrier, network, location and push for the
 * SDK, reading most of them fresh on each call from the context MOCA holds. Most getters call
 * MOCA.getApplicationContext directly and so expect the SDK to be initialized; getAppName checks
 * this first and returns an empty string. Status getters answer with the PushConstants enabled or
 * disabled strings, and the Wi-Fi address relies on NetworkUtils to decide whether Wi-Fi is in
 * use.
 */
package com.dortaro.moca.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.remotepushnotifications.PushConstants;
import com.dortaro.moca.remotepushnotifications.RemotePushNotificationsService;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the app, the device and its settings, read from the SDK's application context.
 */
public final class SystemInfo {

    private SystemInfo() { }

    private static Context context() {
        return MOCA.getApplicationContext();
    }

    /** The app's label; empty before the SDK is initialized. */
    public static String getAppName() {
        if (!MOCA.initialized()) {
            return "";
        }
        ApplicationInfo info = context().getApplicationInfo();
        // A null label still maps to an empty string.
        CharSequence label = context().getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static String getAppVersion() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            // versionName is null when the manifest sets none, and a lookup failure also gives
            // null.
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppBundleId() {
        return context().getPackageName();
    }

    /** The id Android gives this app on this device (ANDROID_ID is per signing key). */
    public static String getAppVendorId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device id is the same ANDROID_ID value as the vendor id, not a separate hardware id.
     */
    public static String getDeviceId() {
        return getAppVendorId();
    }

    public static String getDeviceType() {
        // The masked screenLayout size is compared as a number: LARGE and XLARGE count as tablet,
        // while SMALL, NORMAL and UNDEFINED count as phone.
        int size = context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static DisplayMetrics metrics() {
        return context().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        // Width and height are in pixels, as the app's resources see the display.
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static double getScreenScale() {
        // density is the scale from dp to pixels: 1.0 at 160 dpi and 2.0 at 320 dpi.
        return metrics().density;
    }

    public static String getSystemName() {
        return "Android";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocalTimeZoneAbbreviation() {
        TimeZone tz = TimeZone.getDefault();
        // The daylight flag picks the summer or the standard short name for the present moment,
        // and Locale.US keeps the abbreviation independent of the device language.
        return tz.getDisplayName(tz.inDaylightTime(new java.util.Date()), TimeZone.SHORT, Locale.US);
    }

    /** Wall-clock time of the device's time zone, as milliseconds. */
    public static long getLocalTimestampNow() {
        long now = System.currentTimeMillis();
        // getOffset includes daylight saving at that instant: with a +2 hour offset, 1000 ms UTC
        // becomes 7201000.
        return now + TimeZone.getDefault().getOffset(now);
    }

    private static TelephonyManager telephony() {
        // getSystemService can return null on devices without telephony, and each carrier getter
        // below checks for that.
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getCarrierName() {
        TelephonyManager tm = telephony();
        // The SIM values describe the card's home operator, while the network getters below
        // describe the network the device is registered on; the two differ when roaming.
        return tm == null ? null : tm.getSimOperatorName();
    }

    public static String getCarrierCountry() {
        TelephonyManager tm = telephony();
        return tm == null ? null : tm.getSimCountryIso();
    }

    public static String getCurrentNetworkName() {
        TelephonyManager tm = telephony();
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    public static String getCurrentNetworkCountry() {
        TelephonyManager tm = telephony();
        return tm == null ? null : tm.getNetworkCountryIso();
    }

    /** Dotted IPv4 address on Wi-Fi, or null when not on Wi-Fi. */
    public static String getCurrentWifiIPAddress() {
        if (NetworkUtils.getCurrentConnectivity() != NetworkUtils.Connectivity.WIFI) {
            return null;
        }
        WifiManager wifi = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getConnectionInfo() == null) {
            return null;
        }
        int ip = wifi.getConnectionInfo().getIpAddress();
        // getIpAddress packs the first octet into the lowest byte, so the bytes are read from low
        // to high: 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /** "enabled" when a location provider is on, else "disabled". */
    public static String getLocationStatusEnabled() {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS and network providers are checked, and either one being on counts as
        // enabled.
        boolean on = lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        return on ? PushConstants.STATUS_ENABLED : PushConstants.STATUS_DISABLED;
    }

    /** "disabled" without the fine location permission, else whether a provider is on. */
    public static String getLocationStatus() {
        // The permission is checked first, so a device with location on but without the fine
        // location permission reports disabled.
        if (!PermissionManager.isPermitted(context(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            return PushConstants.STATUS_DISABLED;
        }
        return getLocationStatusEnabled();
    }

    public static String getPushStatus() {
        RemotePushNotificationsService push = MOCA.getLibContext().getRemotePushNotificationsService();
        // A lib context without a push service reports disabled instead of failing.
        return push == null ? PushConstants.STATUS_DISABLED : push.getPushStatus();
    }
}
