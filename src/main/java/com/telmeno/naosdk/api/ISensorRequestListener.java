package com.telmeno.naosdk.api;

/**
 * Told by the engine when it needs a sensor that is off, and when the sensor is back.
 */
public abstract class ISensorRequestListener {
    public abstract void onRequestedCompassCalibration(String message);

    public abstract void onCompassCalibrated();

    public abstract void onRequestedBle(String message);

    public abstract void onBleActivated();

    public abstract void onRequestedWifi(String message);

    public abstract void onWifiActivated();

    public abstract void onRequestedLocation(String message);

    public abstract void onLocationActivated();
}
