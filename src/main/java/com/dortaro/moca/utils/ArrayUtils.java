package com.dortaro.moca.utils;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() { }

    /** Elements from start (inclusive) to end (exclusive), clamped to the array; empty if none. */
    public static double[] subarray(double[] array, int start, int end) {
        int from = Math.max(0, start);
        int to = Math.min(array.length, end);
        return from >= to ? new double[0] : Arrays.copyOfRange(array, from, to);
    }
}
