package com.dortaro.moca.location;

public enum GeoSource
{

    /**
     * Location received from the Operating System of the Mobile device
     */

    MOBILE_OS_LOCATION_SERVICE(0),

    /**
     * Location services of the Indoor location back-end
     */
    MOBILE_INDOOR_LOCATION_SERVICE(1),

    /**
     * Location received from Wi-Fi location services
     */

    WIFI_LOCATION_SERVICE(2);

    /**
     * Codes are set explicitly rather than taken from ordinal, so reordering the constants keeps
     * their values.
     */
    private final int value;

    private GeoSource(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }

}
