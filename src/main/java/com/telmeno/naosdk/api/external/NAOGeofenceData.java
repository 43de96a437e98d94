package com.telmeno.naosdk.api.external;

/**
 * Data of a geofence, as the polygons of the active alerts carry it.
 */
public final class NAOGeofenceData {
}
