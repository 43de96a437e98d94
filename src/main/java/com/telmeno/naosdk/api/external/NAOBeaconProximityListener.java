/*
 * Receives beacon proximity changes and ranges by beacon name, plus the inherited errors.
 */
package com.telmeno.naosdk.api.external;

public interface NAOBeaconProximityListener extends NAOErrorListener {
    void onProximityChange(TBEACONSTATE state, String beaconName);

    void onBeaconRange(int range, String beaconName);
}
