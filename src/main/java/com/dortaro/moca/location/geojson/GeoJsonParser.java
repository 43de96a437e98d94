/*
 * Turns a GeoJSON Feature or FeatureCollection into Feature entries, all during construction. The
 * constructor picks out each feature object. addFeature reads its geometry, properties and id. The
 * recursive parseGeometry walks the coordinate arrays through position, positions and rings. One
 * LatLngBounds per feature is passed down through every call. Malformed JSON makes the constructor
 * throw, so no partial parser is returned.
 */
package com.dortaro.moca.location.geojson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads a GeoJSON Feature or FeatureCollection into Feature objects; a feature whose geometry
 * cannot be read is left out.
 */
public class GeoJsonParser {

    /**
     * Filled only by the constructor; getFeatures returns this same list, not a copy, so callers
     * share and can change it.
     */
    private final List<GeoJsonObject> features = new ArrayList<>();

    public GeoJsonParser(JSONObject json) throws JSONException {
        String type = json.optString("type");
        // Any other top-level type, or a missing one, leaves the list empty rather than throwing.
        if ("FeatureCollection".equals(type)) {
            JSONArray array = json.getJSONArray("features");
            for (int i = 0; i < array.length(); i++) {
                addFeature(array.getJSONObject(i));
            }
        } else if ("Feature".equals(type)) {
            addFeature(json);
        }
    }

    public List<GeoJsonObject> getFeatures() {
        return features;
    }

    private void addFeature(JSONObject json) throws JSONException {
        JSONObject geometryJson = json.optJSONObject("geometry");
        if (geometryJson == null) {
            return;
        }
        // A fresh box for each feature; every position that the helpers read for this geometry
        // widens it, including positions inside nested collection members.
        LatLngBounds bounds = new LatLngBounds();
        Geometry<?> geometry = parseGeometry(geometryJson, bounds);
        // Null means the top-level geometry type was not recognised; the feature is skipped
        // without error.
        if (geometry == null) {
            return;
        }
        HashMap<String, String> properties = new HashMap<>();
        JSONObject props = json.optJSONObject("properties");
        if (props != null) {
            Iterator<String> keys = props.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString keeps every value as text, so numbers and nested objects are stored as
                // their string form.
                properties.put(key, props.optString(key));
            }
        }
        String id = json.has("id") ? json.getString("id") : null;
        features.add(new Feature(geometry, id, properties, bounds));
    }

    private static Geometry<?> parseGeometry(JSONObject json, LatLngBounds bounds) throws JSONException {
        // A geometry without a type throws here, which aborts the whole parse.
        String type = json.getString("type");
        if ("GeometryCollection".equals(type)) {
            JSONArray array = json.getJSONArray("geometries");
            List<Geometry<?>> geometries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Geometry<?> g = parseGeometry(array.getJSONObject(i), bounds);
                // Members with an unrecognised type are dropped, but the collection itself is
                // kept, even when it ends up empty.
                if (g != null) geometries.add(g);
            }
            return new GeometryCollection(geometries);
        }
        // Coordinates are read before the type is checked, so an unrecognised type with no
        // coordinates array throws instead of returning null.
        JSONArray c = json.getJSONArray("coordinates");
        switch (type) {
            case "Point":
                return new Point(position(c, bounds));
            case "MultiPoint":
                return new MultiPoint(positions(c, bounds));
            case "LineString":
                return new LineString(positions(c, bounds));
            case "MultiLineString":
                return new MultiLineString(rings(c, bounds));
            case "Polygon":
                return new Polygon(rings(c, bounds));
            case "MultiPolygon":
                List<Polygon> polygons = new ArrayList<>();
                for (int i = 0; i < c.length(); i++) {
                    // Each member is its own rings array: [[[0,0],[1,0],[1,1],[0,0]]] yields one
                    // Polygon with one ring of four positions.
                    polygons.add(new Polygon(rings(c.getJSONArray(i), bounds)));
                }
                return new MultiPolygon(polygons);
            default:
                return null;
        }
    }

    private static Position position(JSONArray c, LatLngBounds bounds) throws JSONException {
        double[] values = new double[c.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = c.getDouble(i);
        }
        Position p = new Position(values);
        bounds.include(p);
        return p;
    }

    private static List<Position> positions(JSONArray c, LatLngBounds bounds) throws JSONException {
        List<Position> list = new ArrayList<>();
        for (int i = 0; i < c.length(); i++) {
            list.add(position(c.getJSONArray(i), bounds));
        }
        return list;
    }

    private static List<List<Position>> rings(JSONArray c, LatLngBounds bounds) throws JSONException {
        List<List<Position>> list = new ArrayList<>();
        for (int i = 0; i < c.length(); i++) {
            list.add(positions(c.getJSONArray(i), bounds));
        }
        return list;
    }
}
