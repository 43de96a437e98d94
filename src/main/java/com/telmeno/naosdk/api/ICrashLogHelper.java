/*
 * Abstract crash-report sink taking a user identifier, free-text log lines, and typed key/value
 * entries of boolean, float, int or string.
 */
package com.telmeno.naosdk.api;

public abstract class ICrashLogHelper {
    public abstract void setUserIdentifier(String identifier);

    public abstract void log(String message);

    public abstract void setBool(String key, boolean value);

    public abstract void setFloat(String key, float value);

    public abstract void setInt(String key, int value);

    public abstract void setString(String key, String value);
}
