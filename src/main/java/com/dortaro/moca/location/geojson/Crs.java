/*
 * Holds a GeoJSON coordinate reference system as a type plus a free-form property map. The
 * defaults are type name and an empty map, and equality and hashing use both fields.
 */
package com.dortaro.moca.location.geojson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The Coordinate Reference System Object
 */
public class Crs implements Serializable {
    /**
     * The available type of CRS
     */
    public enum Type {
        name,
        link;


    }

    private static final long serialVersionUID = 2483211322738207532L;

    private Type type = Type.name;
    private Map<String, Object> properties = new HashMap<>();

    /**
     * Returns the live map, so a caller's edits change this object's equality and hash.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Crs crs = (Crs) o;
        return type == crs.type &&
                Objects.equals(properties, crs.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, properties);
    }

    /**
     * Keeps the given map itself, so later changes to it show here.
     */
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Crs{" +
                "type=" + type +
                ", properties=" + properties +
                '}';
    }
}
