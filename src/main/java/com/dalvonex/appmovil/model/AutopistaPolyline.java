package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A highway section read from the highway asset files: its points, each one [longitude, latitude]
 * as text.
 */
public class AutopistaPolyline {

    @SerializedName("coordinates")
    private List<List<String>> coordinates;

    public List<List<String>> getCoordinates() {
        return coordinates;
    }
}
