/*
 * Wraps a java.util.Properties table and turns its text values into typed settings, each getter
 * naming its own key and default. A config is built either from an app key and secret alone or
 * from the application's asset file, and after that it is only read. Every value is trimmed before
 * parsing, and a value that does not parse falls back to the getter's default.
 */
package com.dortaro.moca.config;

import android.app.Application;

import com.dortaro.moca.MOCALogLevel;
import com.dortaro.moca.proximity.drivers.profiles.BeaconScanningProfile;
import com.dortaro.moca.utils.logger.MLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings. The default config of an application is read from its asset
 * MOCA.properties; a setting that is missing or unreadable takes its default value.
 */
public class MOCAConfig {

    public static final String PROPERTIES_FILE = "MOCA.properties";
    private static final String DEFAULT_DEVICE_API_URL = "https://api-device.service.example/v2";

    private final Properties properties;

    private MOCAConfig(Properties properties) {
        this.properties = properties;
    }

    /** Defaults with the given app key and secret. */
    public static MOCAConfig getDefault(String appKey, String appSecret) {
        Properties p = new Properties();
        // A null argument leaves its key unset, so getAppKey or getAppSecret then returns null.
        if (appKey != null) p.setProperty("appKey", appKey);
        if (appSecret != null) p.setProperty("appSecret", appSecret);
        return new MOCAConfig(p);
    }

    /** The settings of the application's MOCA.properties asset, or the defaults without it. */
    public static MOCAConfig getDefault(Application application) {
        Properties p = new Properties();
        // try-with-resources closes the asset stream. A missing or malformed file is only logged
        // and leaves an empty table, so every getter returns its default.
        try (InputStream in = application.getAssets().open(PROPERTIES_FILE)) {
            p.load(in);
        } catch (Exception e) {
            MLog.e("Cannot read " + PROPERTIES_FILE + ": " + e.getMessage());
        }
        return new MOCAConfig(p);
    }

    private String getString(String key, String defaultValue) {
        String value = properties.getProperty(key);
        // Trimming lets values with stray spaces, such as " 30 ", still parse.
        return value == null ? defaultValue : value.trim();
    }

    public boolean getBool(String key, boolean defaultValue) {
        String value = getString(key, null);
        // Boolean.parseBoolean gives true only for "true" in any case. A value that is set but
        // different, such as "yes" or "1", gives false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defaultValue) {
        try {
            // A missing key passes null to parseInt, which throws. Missing and malformed values,
            // such as 12abc, therefore both give the default.
            return Integer.parseInt(getString(key, null));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(getString(key, null));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        try {
            return Double.parseDouble(getString(key, null));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** An app-specific property (named moca.CUSTOM_...), or null. */
    public String getCustomProperty(String key) {
        // The key is looked up exactly as given, with no prefix added here.
        return getString(key, null);
    }

    public boolean getCustomBoolProperty(String key, boolean defaultValue) {
        return getBool(key, defaultValue);
    }

    public String getAppKey() {
        return getString("appKey", null);
    }

    public String getAppSecret() {
        return getString("appSecret", null);
    }

    public String getDeviceApiUrl() {
        return getString("deviceApiUrl", DEFAULT_DEVICE_API_URL);
    }

    public String getGcmSender() {
        return getString("gcmSender", null);
    }

    public MOCALogLevel getLogLevel() {
        try {
            // valueOf is case-sensitive: "Debug" selects Debug, while "debug" or an unknown name
            // falls back to Info.
            return MOCALogLevel.valueOf(getString("logLevel", "Info"));
        } catch (IllegalArgumentException e) {
            return MOCALogLevel.Info;
        }
    }

    public BeaconScanningProfile getBeaconScanningProfile() {
        try {
            // Same rule as the log level: only an exact constant name is used, otherwise Balanced.
            return BeaconScanningProfile.valueOf(getString("beaconScanningProfile", "Balanced"));
        } catch (IllegalArgumentException e) {
            return BeaconScanningProfile.Balanced;
        }
    }

    /** Distance in meters up to which a beacon is Immediate. */
    public int getProximityImmediateThreshold() {
        // Read with getInt, so a fractional value such as 1.5 counts as malformed and gives 1.
        return getInt("proximityImmediateThreshold", 1);
    }

    /** Distance in meters up to which a beacon is Near. */
    public int getProximityNearThreshold() {
        return getInt("proximityNearThreshold", 4);
    }

    public long getDataFetchIntervalMs() {
        // The default, 3,600,000 ms, is one hour.
        return getLong("dataFetchIntervalMs", 60 * 60 * 1000L);
    }

    public long getEventUploadIntervalMs() {
        // The default, 900,000 ms, is 15 minutes.
        return getLong("eventUploadIntervalMs", 15 * 60 * 1000L);
    }

    /** Minimum distance in meters between two tracked locations. */
    public float getLocationTrackingDistanceFilter() {
        // Parsed as a double and narrowed to float.
        return (float) getDouble("locationTrackingDistanceFilter", 50);
    }

    public boolean isBackgroundLocationEnabled() {
        return getBool("backgroundLocationEnabled", false);
    }

    public boolean isUserCrmSyncEnabled() {
        return getBool("userCrmSyncEnabled", false);
    }

    public boolean isWiFiOnlyEnabled() {
        return getBool("wifiOnlyEnabled", false);
    }

    public boolean isPushVibrateEnabled() {
        // Defaults to true, so only a set value other than true turns this off.
        return getBool("pushVibrateEnabled", true);
    }

    public boolean isPushSoundEnabled() {
        return getBool("pushSoundEnabled", true);
    }

    public boolean isMocaDriverEnabled() {
        return getBool("mocaDriverEnabled", true);
    }

    public boolean isRecoServiceEnabled() {
        return getBool("recoServiceEnabled", false);
    }

    public boolean isRemotePushNotificationsServiceEnabled() {
        return getBool("remotePushNotificationsServiceEnabled", true);
    }

    public boolean isProximityServiceEnabled() {
        return getBool("proximityServiceEnabled", true);
    }

    public boolean isEventTrackingServiceEnabled() {
        return getBool("eventTrackingServiceEnabled", true);
    }

    public boolean isGeoLocationServiceEnabled() {
        return getBool("geoLocationServiceEnabled", true);
    }

    public boolean isIndoorLocationTrackingEnabled() {
        return getBool("indoorLocationTrackingEnabled", false);
    }
}
