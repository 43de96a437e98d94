/*
 * Base for the GeoJSON types. It holds the optional crs and bounding box that every subclass
 * shares, and declares the visitor hook and the envelope and point tests. Equality needs the exact
 * same runtime class, and subclasses chain into it before comparing their own fields.
 */
package com.dortaro.moca.location.geojson;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * The superclass for all GeoJson Objects.
 */
public abstract class GeoJsonObject implements Serializable {
    private static final long serialVersionUID = -2378716352573012740L;

    private Crs crs;

    private double[] bbox;

    public GeoJsonObject() {
    }

    public double[] getBbox() {
        return bbox;
    }

    public Crs getCrs() {
        return crs;
    }

    public void setBbox(double[] bbox) {
        this.bbox = bbox;
    }

    public void setCrs(Crs crs) {
        this.crs = crs;
    }

    public abstract <T> T accept(GeoJsonObjectVisitor<T> visitor);

    public abstract boolean isEnvelope();

    public abstract boolean isPoint();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GeoJsonObject that = (GeoJsonObject) o;
        // Arrays.equals compares element by element, so separate arrays with the same numbers
        // match, and two null boxes also count as equal.
        return Objects.equals(crs, that.crs) &&
                Arrays.equals(bbox, that.bbox);
    }

    @Override
    public int hashCode() {

        int result = Objects.hash(crs);
        // Hashing the bbox by content keeps the hash consistent with the content-based equality.
        result = 31 * result + Arrays.hashCode(bbox);
        return result;
    }

    @Override
    public String toString() {
        return "GeoJsonObject{" +
                "crs=" + crs +
                ", bbox=" + Arrays.toString(bbox) +
                '}';
    }
}
