package com.dortaro.moca.location.geojson;

import java.util.Collections;

/**
 * GeoJSON Point: its position is the only one of its coordinates list, like the other point-like
 * geometries.
 */
public class Point extends MultiPoint {

    public Point(Position coordinates) {
        super(Collections.singletonList(coordinates));
    }

    @Override
    public <T> T accept(GeoJsonObjectVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
