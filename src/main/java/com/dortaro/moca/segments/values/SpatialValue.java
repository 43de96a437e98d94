/*
 * Wraps a GeoJSON geometry for spatial tests. Each spatial operator passes this geometry first and
 * the other value's geometry second to GeoJsonOperators, and wraps the boolean answer in a
 * BoolValue.
 */
package com.dortaro.moca.segments.values;

import android.location.Location;

import com.dortaro.moca.location.geojson.GeoJsonObject;
import com.dortaro.moca.location.geojson.GeoJsonOperators;
import com.dortaro.moca.location.geojson.Point;
import com.dortaro.moca.location.geojson.Position;
import com.dortaro.moca.segments.evaluation.EvaluationException;

public class SpatialValue extends Value {
    private final GeoJsonObject value;

    /**
     * An Android Location becomes a Point at its position.
     */
    public SpatialValue(Location location) {
        super(Type.Spatial);
        this.value = new Point(new Position(location));
    }

    public SpatialValue(GeoJsonObject value) {
        super(Type.Spatial);
        this.value = value;
    }

    @Override
    public Value contains(Value arg) {
        if(arg instanceof SpatialValue) {
            SpatialValue spatialValue = (SpatialValue)arg;
            // BoolValue.of creates a new BoolValue on each call rather than returning the shared
            // TRUE or FALSE constant.
            return BoolValue.of(GeoJsonOperators.contains(value, spatialValue.value));
        }

        // A non-spatial argument gives the NULL value rather than a BoolValue.
        return Value.NULL;
    }

    @Override
    public Value disjoint(Value arg) {
        if(arg instanceof SpatialValue) {
            SpatialValue spatialValue = (SpatialValue)arg;
            return BoolValue.of(GeoJsonOperators.disjoint(value, spatialValue.value));
        }

        return Value.NULL;
    }

    public GeoJsonObject getValue() {
        return value;
    }

    @Override
    public Value intersects(Value arg) {
        if(arg instanceof SpatialValue) {
            SpatialValue spatialValue = (SpatialValue)arg;
            return BoolValue.of(GeoJsonOperators.intersects(value, spatialValue.value));
        }

        return Value.NULL;
    }

    @Override
    public Value isEqualTo(Value arg) throws EvaluationException {
        // Equality uses the geometry's equals against the argument's asSpatial form; isNotEqualTo
        // is its exact negation.
        return value.equals(arg.asSpatial()) ? TRUE : FALSE;
    }

    @Override
    public Value isNotEqualTo(Value arg) throws EvaluationException {
        return value.equals(arg.asSpatial()) ? FALSE : TRUE;
    }

    @Override
    public Object toObject() {
        return value;
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" if the geometry is null.
        return String.valueOf(value);
    }

    @Override
    public Value within(Value arg) {
        if(arg instanceof SpatialValue) {
            SpatialValue spatialValue = (SpatialValue)arg;
            return BoolValue.of(GeoJsonOperators.within(value, spatialValue.value));
        }

        return Value.NULL;
    }

    @Override
    public boolean isSpatial() {
        return true;
    }
}
