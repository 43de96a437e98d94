/*
 * Abstract proximity client that receives beacon state changes, errors, and each beacon's range in
 * centimeters, all keyed by beacon name.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TBEACONSTATE;

public abstract class INAOProximityClient {
    public abstract void onProximityChange(TBEACONSTATE state, String beaconName);

    public abstract void onError(NAOERRORCODE errorCode, String message);

    public abstract void onBeaconRange(int rangeInCentimeters, String beaconName);
}
