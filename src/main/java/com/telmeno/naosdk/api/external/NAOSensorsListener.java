package com.telmeno.naosdk.api.external;

/**
 * Asks the application to turn on a sensor the SDK needs.
 */
public interface NAOSensorsListener {
    void requiresBLEOn();

    void requiresCompassCalibration();

    void requiresLocationOn();

    void requiresWifiOn();
}
