package com.dortaro.moca.location.geojson;

import java.util.Collections;
import java.util.List;

/**
 * GeoJSON Polygon: an exterior ring and any number of holes, each a closed list of positions.
 */
public class Polygon extends Geometry<List<List<Position>>> {

    public Polygon(List<List<Position>> rings) {
        super(rings);
    }

    public List<Position> getExteriorRing() {
        return coordinates.isEmpty() ? Collections.<Position>emptyList() : coordinates.get(0);
    }

    public List<List<Position>> getInteriorRings() {
        return coordinates.size() < 2 ? Collections.<List<Position>>emptyList() : coordinates.subList(1, coordinates.size());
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
