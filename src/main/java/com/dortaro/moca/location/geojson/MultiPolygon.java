/*
 * Holds whole Polygon objects rather than raw rings, and reports itself as an envelope so
 * point-like geometries can be tested against it.
 */
package com.dortaro.moca.location.geojson;

import java.util.List;

/**
 * GeoJSON MultiPolygon.
 */
public class MultiPolygon extends Geometry<List<Polygon>> {

    public MultiPolygon(List<Polygon> polygons) {
        super(polygons);
    }

    public List<Polygon> getCoordinates() {
        return coordinates;
    }

    @Override
    public <T> T accept(GeoJsonObjectVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isEnvelope() {
        return true;
    }
}
