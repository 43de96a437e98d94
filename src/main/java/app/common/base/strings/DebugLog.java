package app.common.base.strings;

import android.util.Log;

public class DebugLog {

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    public static StringBuilder startMessage(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startLog(String text) {
        return new StringBuilder(text);
    }

    public static String formatMessage(String text, int value) {
        return text + value;
    }

    public static String formatWithValue(String text, int value) {
        return text + value;
    }

    public static void log(CharSequence tag, String message) {
        Log.d(tag.toString(), String.valueOf(message));
    }

    public static void logMessage(String tag, String message) {
        log(tag, message);
    }

    public static void printMessage(String tag, String message) {
        log(tag, message);
    }

    public static void logValue(String tag, int value) {
        log(tag, String.valueOf(value));
    }

    public static void printValue(String tag, int value) {
        log(tag, String.valueOf(value));
    }
}
