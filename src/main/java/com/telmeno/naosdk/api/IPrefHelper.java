/*
 * Abstract preference store keyed by strings, with typed getters and setters for double, int,
 * long, string and boolean values. Each getter takes a default value, and contains checks whether
 * a key is present.
 */
package com.telmeno.naosdk.api;

public abstract class IPrefHelper {
    public abstract boolean contains(String key);

    public abstract double getPreferenceDouble(String key, double defaultValue);

    public abstract int getPreferenceInt(String key, int defaultValue);

    public abstract long getPreferenceLong(String key, long defaultValue);

    public abstract String getPreferenceString(String key, String defaultValue);

    public abstract boolean getPreferenceBool(String key, boolean defaultValue);

    public abstract void setPreferenceDouble(String key, double value);

    public abstract void setPreferenceInt(String key, int value);

    public abstract void setPreferenceLong(String key, long value);

    public abstract void setPreferenceString(String key, String value);

    public abstract void setPreferenceBool(String key, boolean value);

    /**
     * The boolean variants here are addressed by a preference key together with a zone id, not by
     * a single key.
     */
    public abstract void setPreferenceBoolForKey(String prefKey, String zoneId, boolean value);

    public abstract boolean getPreferenceBoolForKey(String prefKey, String zoneId, boolean defaultValue);
}
