/*
 * Stores a line's vertices as a MultiPoint list, so it counts as point-like, but visitors receive
 * it as a LineString.
 */
package com.dortaro.moca.location.geojson;

import java.util.List;

/**
 * GeoJSON LineString: its vertices in order.
 */
public class LineString extends MultiPoint {

    public LineString(List<Position> coordinates) {
        super(coordinates);
    }

    @Override
    public <T> T accept(GeoJsonObjectVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
