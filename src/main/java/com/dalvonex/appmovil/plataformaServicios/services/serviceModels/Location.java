/*
 * Gson model of a coordinate pair, serialised under the keys "latitud" and "longitud". The
 * constructor sets both values and there are no setters, so code outside Gson can set them only at
 * creation.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

/**
 * A point sent to and received from the parking-meter services.
 */
public class Location {

    @SerializedName("latitud")
    private double latitude;
    @SerializedName("longitud")
    private double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
