/*
 * Abstract geofencing client that receives each fired alert with the rule that fired it, a fence's
 * status change given by number and name, and errors.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;

public abstract class INAOGeofencingClient {
    public abstract void onFireNaoAlert(NaoAlert alert, TALERTRULE rule);

    public abstract void onGeofenceStatusChange(TALERTRULE rule, int fenceIdentity, String fenceName);

    public abstract void onError(NAOERRORCODE errorCode, String message);
}
