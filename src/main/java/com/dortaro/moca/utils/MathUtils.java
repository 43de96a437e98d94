package com.dortaro.moca.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numeric helpers.
 */
public final class MathUtils {

    private MathUtils() { }

    /** Cuts the value to the given number of decimals, toward zero: 1.239 with 2 gives 1.23. */
    public static double truncate(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.DOWN).doubleValue();
    }

    public static double truncate(float value, int decimals) {
        return truncate(Double.parseDouble(Float.toString(value)), decimals);
    }
}
