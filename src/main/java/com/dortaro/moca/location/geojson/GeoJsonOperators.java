package com.dortaro.moca.location.geojson;

import com.dortaro.moca.location.geojson.ops.OperatorWithin;

public class GeoJsonOperators {
    /**
     * returns true if the geometry a is within the geometry b (a is completely inside b).
     * @param a a geometry be checked
     * @param b a geometry be checked
     * @return True if geometry a is within the geometry b.
     */
    public static final Boolean within(GeoJsonObject a, GeoJsonObject b){
        // Only within delegates to an operator; the other methods here return null.
        return OperatorWithin.execute(a, b);
    }

    public static Boolean contains(GeoJsonObject a, GeoJsonObject b){
        return null;
    }

    public static Boolean disjoint(GeoJsonObject a, GeoJsonObject b){
        return null;
    }

    public static Boolean intersects(GeoJsonObject a, GeoJsonObject b){
        return null;
    }
}
