/*
 * Static string and logging helpers that share no state. Most build a String or StringBuilder by
 * concatenation, a few write to Logcat at debug level, and setMaskedText shows only the tail of a
 * number in a TextView. Each method that takes a StringBuilder appends to the builder it is given,
 * so the caller's builder changes too.
 */
package app.common.base.strings;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class DebugLog {

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    public static StringBuilder newMessage(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Appends value to the caller's builder, which keeps the value afterwards, then returns the
     * whole text; e.g. a builder holding "count=" with value 3 returns "count=3".
     */
    public static String log(StringBuilder message, Object value) {
        return message.append(value).toString();
    }

    /**
     * Only joins tag and message into one String; nothing is written to Logcat here.
     */
    public static String log(String tag, String message) {
        return tag + message;
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder createBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Builds prefix, value and suffix in that order; e.g. ("n=", 5, ";") gives a builder holding
     * "n=5;".
     */
    public static StringBuilder builderWithInt(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatInt(String text, int value) {
        return text + value;
    }

    /**
     * Appends to the caller's builder first, then writes the full text under the fixed tag
     * "DebugLog".
     */
    public static void appendAndLog(StringBuilder message, String value) {
        Log.d("DebugLog", message.append(value).toString());
    }

    public static void logBool(StringBuilder message, boolean value) {
        Log.d("DebugLog", message.append(value).toString());
    }

    public static void logWithValue(String tag, int value) {
        Log.d(tag, String.valueOf(value));
    }

    /**
     * String.valueOf turns a null message into the text "null", so Log.d receives a non-null
     * string.
     */
    public static void logLine(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void print(String tag, String message) {
        Log.d(tag, String.valueOf(message));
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

    /**
     * Keeps the last lastChars characters of number between prefix and suffix; e.g. number
     * "123456789", lastChars 4, prefix "**** " and suffix "" show "**** 6789". If lastChars is
     * larger than the number's length, substring throws StringIndexOutOfBoundsException.
     */
    public static void setMaskedText(String number, int lastChars, String prefix, String suffix, TextView textView) {
        textView.setText(prefix + number.substring(number.length() - lastChars) + suffix);
    }
}
