/*
 * Holds one position list per line and reports itself as point-like, so it is tested against
 * envelope geometries rather than used as one.
 */
package com.dortaro.moca.location.geojson;

import java.util.List;

/**
 * GeoJSON MultiLineString: one list of positions per line.
 */
public class MultiLineString extends Geometry<List<List<Position>>> {

    public MultiLineString(List<List<Position>> coordinates) {
        super(coordinates);
    }

    public List<List<Position>> getCoordinates() {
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
