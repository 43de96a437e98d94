/*
 * Maps the four arithmetic operator keys, such as "$add", to enum constants, and fills a lowercase
 * lookup table on the first fromString call.
 */
package com.dortaro.moca.segments.values;

import java.util.HashMap;
import java.util.Map;

public enum ArithmeticOperator {
    Add("$add"),
    Subtract("$subtract"),
    Multiply("$multiply"),
    Divide("$divide");

    private static final Map<String, ArithmeticOperator> ArithOps = new HashMap<>();
    private String operator;

    ArithmeticOperator(String operator) {
        this.operator = operator;
    }

    public static synchronized ArithmeticOperator fromString(String key) {
        if(ArithOps.isEmpty()) {
            initOps();
        }

        // Lookup ignores case, so "$ADD" gives Add; an unknown key gives null, and a null key
        // throws NullPointerException.
        return ArithOps.get(key.toLowerCase());
    }

    private static synchronized void initOps() {
        for (ArithmeticOperator op : values()) {
            ArithOps.put(op.operator.toLowerCase(), op);
        }
    }

    public String getOperator() {
        return operator;
    }
}
