package com.telmeno.naosdk.api.external;

/**
 * A geofencing listener that also receives the fence transitions.
 */
public interface NAOGeofenceListener extends NAOGeofencingListener {
    void onEnterGeofence(int fenceId, String fenceName);

    void onExitGeofence(int fenceId, String fenceName);
}
