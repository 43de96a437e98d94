package com.telmeno.naosdk.gatt;

/**
 * Bluetooth GATT access that the beacon configuration service uses to write to the beacons.
 */
public abstract class GattInterface {
}
