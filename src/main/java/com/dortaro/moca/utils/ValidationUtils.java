package com.dortaro.moca.utils;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public final class ValidationUtils {

    private static final Pattern TAG = Pattern.compile("^[a-zA-Z0-9_]?(([a-zA-Z0-9_]+:)+|[a-zA-Z0-9_]+)?[a-zA-Z0-9_]+$");

    private ValidationUtils() { }

    /** A tag is letters, digits and underscores, optionally in colon-separated parts. */
    public static boolean isTagValid(String tag) {
        return tag != null && TAG.matcher(tag).matches();
    }
}
