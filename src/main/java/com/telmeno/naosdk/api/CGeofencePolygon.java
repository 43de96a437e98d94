/*
 * Pairs one geofence's NAOGeofenceData with its list of CPolygonVertex points; both fields are
 * final, but the list they reference can still be changed.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOGeofenceData;

import java.util.ArrayList;

/**
 *  A CGeofencePolygon represents a polygon geofence: its geofence data and its vertices
 */
public final class CGeofencePolygon {
    public final NAOGeofenceData geofenceData;
    public final ArrayList<CPolygonVertex> vertices;

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show through vertices
     * and getVertices.
     */
    public CGeofencePolygon(
            NAOGeofenceData geofenceData,
            ArrayList<CPolygonVertex> vertices) {
        this.geofenceData = geofenceData;
        this.vertices = vertices;
    }

    public NAOGeofenceData getGeofenceData() {
        return this.geofenceData;
    }

    public ArrayList<CPolygonVertex> getVertices() {
        return this.vertices;
    }

    @Override public String toString() {
        return "CGeofencePolygon{" +
                "geofenceData=" + geofenceData +
                "," + "vertices=" + vertices +
        "}";
    }
}
