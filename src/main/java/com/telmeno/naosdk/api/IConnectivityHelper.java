/*
 * Abstract platform hook that checks network state and turns the BLE and Wi-Fi radios on or off,
 * each call returning a boolean.
 */
package com.telmeno.naosdk.api;

public abstract class IConnectivityHelper {
    public abstract boolean isOnline();

    public abstract boolean isBleON();

    public abstract boolean turnBleON();

    public abstract boolean turnBleOff();

    public abstract boolean isWifiON();

    public abstract boolean turnWiFiON();

    public abstract boolean turnWifiOFF();
}
