/*
 * Stand-in for Google Maps' Polygon (see LatLng): an area kept in its map's memory; a tap inside
 * a clickable one reaches the map's OnPolygonClickListener.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> layer;
    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;
    private boolean clickable;
    private Object tag;

    /** Made by GoogleMap.addPolygon, which hands in the list of its areas. */
    public Polygon(PolygonOptions options, List<Polygon> layer) {
        this.layer = layer;
        this.points = new ArrayList<>(options.points);
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        layer.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        layer.remove(this);
    }
}
