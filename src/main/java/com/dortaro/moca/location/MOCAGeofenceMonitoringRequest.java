package com.dortaro.moca.location;

import com.dortaro.moca.proximity.interfaces.MOCAGeoFence;

/**
 * This is a simple POJO that contains two basic attributes that constitute all the data
 * involved in creating a MOCA Geofence Monitoring request.
 */

public class MOCAGeofenceMonitoringRequest {
    /**
     * Fields are public as well as exposed through getters. The constructor takes the listener
     * first, then the geofence.
     */
    public MOCAGeoFence monitoredGeofence;
    public GeofencingService.Listener geofenceStatusListener;

    public MOCAGeofenceMonitoringRequest(GeofencingService.Listener listener,
                                         MOCAGeoFence geofence) {
        this.geofenceStatusListener = listener;
        this.monitoredGeofence = geofence;
    }

    public MOCAGeoFence getGeofence() {
        return this.monitoredGeofence;
    }

    public GeofencingService.Listener getGeofenceStatusListener() {
        return geofenceStatusListener;
    }
}
