package app.common.base.strings;

public class DebugLog {

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }
}
