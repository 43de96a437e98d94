package com.dortaro.moca.location.geojson;

import java.util.Collections;
import java.util.List;

/**
 * GeoJSON Point.
 */
public class Point extends Geometry<List<Position>> {

    public Point(Position coordinates) {
        super(Collections.singletonList(coordinates));
    }

    /** The point's position, as a one-element list like the other point-like geometries. */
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
