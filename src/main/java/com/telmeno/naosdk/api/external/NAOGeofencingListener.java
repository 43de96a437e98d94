/*
 * Receives each fired geofence alert, plus the inherited errors.
 */
package com.telmeno.naosdk.api.external;

public interface NAOGeofencingListener extends NAOErrorListener {
    void onFireNaoAlert(NaoAlert alert);
}
