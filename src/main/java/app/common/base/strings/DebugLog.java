package app.common.base.strings;

import android.os.Bundle;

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

    public static String log(StringBuilder message, Object value) {
        return message.append(value).toString();
    }

    public static String log(String tag, String message) {
        return tag + message;
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
