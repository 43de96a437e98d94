/*
 * Wraps one geometry with an optional id and a property map as a GeoJSON feature. These fields are
 * added to the base crs and bbox for equality, hashing and text. Envelope and point tests pass
 * straight to the geometry, and visitors are dispatched to the Feature overload.
 */
package com.dortaro.moca.location.geojson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The GeoJson feature class.
 */
public class Feature extends GeoJsonObject {
    private static final long serialVersionUID = -2773260270214812883L;

    private Map<String, Object> properties = new HashMap<>();
    private GeoJsonObject geometry;
    private String id;

    public GeoJsonObject getGeometry() {
        return geometry;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * The cast is unchecked: a missing key gives null, and a value of another type fails only
     * where the caller assigns it to a concrete type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(String name) {
        return (T) properties.get(name);
    }

    public void setGeometry(GeoJsonObject geometry) {
        this.geometry = geometry;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Writes into whatever map is current, including one installed by setProperties.
     */
    public void setProperty(String name, Object property) {
        this.properties.put(name, property);
    }

    @Override
    public <T> T accept(GeoJsonObjectVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * Requires a geometry to be set, here and in isPoint; a null geometry throws
     * NullPointerException.
     */
    @Override
    public boolean isEnvelope() {
        return geometry.isEnvelope();
    }

    @Override
    public boolean isPoint() {
        return geometry.isPoint();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base check also requires equal crs and bbox, not only the fields below.
        if (!super.equals(o)) return false;
        Feature feature = (Feature) o;
        return Objects.equals(properties, feature.properties) &&
                Objects.equals(geometry, feature.geometry) &&
                Objects.equals(id, feature.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), properties, geometry, id);
    }

    /**
     *
     * @param id the optional feature identifier
     * @param properties the optional properties for the feature.
     * @param geography the geometry describing the feature.
     * @param bounds the geographic bounds for the feature, used as its bounding box.
     */
    public Feature(Geometry geography, String id, HashMap<String, String> properties, LatLngBounds bounds){
        // Properties are copied into the feature's own map rather than kept by reference. bounds
        // must be non-null, because its bbox is always set.
        this.id = id;
        this.geometry = geography;
        if(properties != null)
            this.properties.putAll(properties);
        setBbox(bounds.getBBox());
    }

    @Override
    public String toString() {
        return "Feature{" +
                "properties=" + properties +
                ", geometry=" + geometry +
                ", id='" + id + '\'' +
                "} " + super.toString();
    }
}
