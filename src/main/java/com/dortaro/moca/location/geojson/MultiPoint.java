/*
 * Stores a list of positions and marks the geometry as point-like. Point and LineString reuse this
 * storage and flag, overriding only visitor dispatch.
 */
package com.dortaro.moca.location.geojson;

import java.util.List;

/**
 * GeoJSON MultiPoint: a list of positions.
 */
public class MultiPoint extends Geometry<List<Position>> {

    public MultiPoint(List<Position> coordinates) {
        super(coordinates);
    }

    public List<Position> getCoordinates() {
        return coordinates;
    }

    @Override
    public <T> T accept(GeoJsonObjectVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isPoint() {
        return true;
    }
}
