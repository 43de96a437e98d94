/*
 * Wraps parsed child geometries as one GeoJSON GeometryCollection; visitors are dispatched to the
 * collection, not to each child.
 */
package com.dortaro.moca.location.geojson;

import java.util.List;

/**
 * GeoJSON GeometryCollection.
 */
public class GeometryCollection extends Geometry<List<Geometry<?>>> {

    public GeometryCollection(List<Geometry<?>> geometries) {
        super(geometries);
    }

    @Override
    public <T> T accept(GeoJsonObjectVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
