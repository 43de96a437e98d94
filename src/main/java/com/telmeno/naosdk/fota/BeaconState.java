package com.telmeno.naosdk.fota;

/**
 * Record that the beacon configuration service hands over; the Java side only passes it on.
 */
public final class BeaconState {
}
