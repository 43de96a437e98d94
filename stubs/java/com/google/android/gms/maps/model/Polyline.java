/*
 * Stand-in for Google Maps' Polyline (see LatLng): a line kept in its map's memory.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> layer;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by GoogleMap.addPolyline, which hands in the list of its lines. */
    public Polyline(PolylineOptions options, List<Polyline> layer) {
        this.layer = layer;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        layer.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        layer.remove(this);
    }
}
