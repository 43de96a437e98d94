package com.dortaro.moca.proximity;

/**
 * How close a beacon is. Values follow the iBeacon convention: closer is lower, Unknown is 0.
 */
public enum MOCAProximity {
    Unknown(0), Immediate(1), Near(2), Far(3);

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
