package com.dortaro.moca.location.geojson;

import java.util.Objects;

/**
 * Base of the GeoJSON geometry types, holding their coordinates. A point-like geometry (points and
 * lines) can be tested for lying within an envelope geometry (polygons).
 */
public abstract class Geometry<T> extends GeoJsonObject {

    protected final T coordinates;

    protected Geometry(T coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public boolean isEnvelope() {
        return false;
    }

    @Override
    public boolean isPoint() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(coordinates, ((Geometry<?>) o).coordinates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), coordinates);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{coordinates=" + coordinates + "}";
    }
}
