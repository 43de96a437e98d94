package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.google.gson.annotations.SerializedName;

/**
 * The users' rating of a POI (MapsAPI.getPoiRating): the mean score and how many opinions it has.
 */
public class ByDPoiRating {

    @SerializedName("valoracion")
    private double rating;
    @SerializedName("opiniones")
    private int opinions;

    public double getRating() {
        return rating;
    }

    public int getOpinions() {
        return opinions;
    }

    @Override
    public String toString() {
        return "ByDPoiRating{rating=" + rating + ", opinions=" + opinions + '}';
    }
}
