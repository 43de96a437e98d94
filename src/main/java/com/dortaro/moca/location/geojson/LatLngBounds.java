package com.dortaro.moca.location.geojson;

/**
 * The smallest longitude/latitude box around a set of positions.
 */
public class LatLngBounds {
    private double west = Double.POSITIVE_INFINITY;
    private double south = Double.POSITIVE_INFINITY;
    private double east = Double.NEGATIVE_INFINITY;
    private double north = Double.NEGATIVE_INFINITY;

    public LatLngBounds include(Position p) {
        west = Math.min(west, p.getLongitude());
        east = Math.max(east, p.getLongitude());
        south = Math.min(south, p.getLatitude());
        north = Math.max(north, p.getLatitude());
        return this;
    }

    /** GeoJSON bbox order: west, south, east, north; null when no position was included. */
    public double[] getBBox() {
        return west > east ? null : new double[]{west, south, east, north};
    }
}
