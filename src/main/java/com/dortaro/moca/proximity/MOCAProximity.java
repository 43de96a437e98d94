package com.dortaro.moca.proximity;

/**
 * How close a beacon is. A closer proximity has a lower value; Unknown counts as farther than Far,
 * so an unseen beacon is never within a range.
 */
public enum MOCAProximity {
    Unknown(4), Immediate(1), Near(2), Far(3);

    private final int value;

    MOCAProximity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Case-insensitive name; Unknown for null or any other text. */
    public static MOCAProximity fromString(String name) {
        for (MOCAProximity p : values()) {
            if (p.name().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return Unknown;
    }
}
