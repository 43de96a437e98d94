package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.google.gson.annotations.SerializedName;

/**
 * The saving level of a POI ("bronce", "plata", "oro", "platino" or "sin ahorro") and the colour
 * it is shown in.
 */
public class ByDPoiSavings {

    @SerializedName("id")
    private String id;
    @SerializedName("description")
    private String description;
    @SerializedName("hexColor")
    private String hexColor;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getHexColor() {
        return hexColor;
    }

    @Override
    public String toString() {
        return "ByDPoiSavings{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", hexColor='" + hexColor + '\'' +
                '}';
    }
}
