/*
 * Holds an ordered list of features as a GeoJSON collection, which can be iterated directly.
 * Equality and hashing use the list plus the base crs and bbox. Envelope and point tests are
 * folded over the members, and lookup by the name property scans the list in order.
 */
package com.dortaro.moca.location.geojson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * This class represents a GeoJson FeatureCollection.
 */
public class FeatureCollection extends GeoJsonObject implements Iterable<Feature>{
    private static final long serialVersionUID = -7955704975667775366L;

    private List<Feature> features = new ArrayList<>();

    public List<Feature> getFeatures() {
        return features;
    }

    /**
     * Keeps the given list itself, so later changes to it show in this collection.
     */
    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    @Override
    public <T> T accept(GeoJsonObjectVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isEnvelope() {
        // True as soon as any member is an envelope; an empty collection gives false.
        for(GeoJsonObject feature: features)
            if(feature.isEnvelope())
                return true;
        return false;
    }

    @Override
    public boolean isPoint() {
        // True only when every member is a point, so an empty collection gives true.
        for(GeoJsonObject feature: features)
            if(!feature.isPoint())
                return false;

        return true;
    }

    /**
     * Returns this so adds can be chained.
     */
    public FeatureCollection add(Feature feature){
        features.add(feature);
        return this;
    }

    public void addAll(Collection<Feature> features){
        this.features.addAll(features);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FeatureCollection that = (FeatureCollection) o;
        return Objects.equals(features, that.features);
    }

    /**
     * Returns the first feature whose name property equals the argument, or null if none does. A
     * null argument throws NullPointerException at name.equals.
     */
    public Feature getFeatureByName(String name){
        for(Feature f: features){
            Object n = f.getProperty("name");
            if(name.equals(n))
                return f;
        }
        return null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), features);
    }

    @Override
    public Iterator<Feature> iterator() {
        // Iterates the live list, so changing it during iteration fails as the list's own iterator
        // does.
        return features.iterator();
    }

    @Override
    public String toString() {
        return "FeatureCollection{" +
                "features=" + features +
                "} " + super.toString();
    }
}
