package com.telmeno.helpers;

/**
 * NAO's logger over android.util.Log: restricted messages are debug output, the always* ones are
 * kept in release builds, and writeToLog marks the SDK's own trace.
 */
public class Log {

    public static void restricted(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void alwaysWarn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void alwaysError(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void writeToLog(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
