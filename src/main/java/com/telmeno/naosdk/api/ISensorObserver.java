package com.telmeno.naosdk.api;

/**
 * Receives the packed measurements of a sensor.
 */
public abstract class ISensorObserver {
    public abstract void notifyOfNewData(TSENSORTYPE sensorType, byte[] data);
}
