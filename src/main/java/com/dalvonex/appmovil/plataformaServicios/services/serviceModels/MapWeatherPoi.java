package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

/**
 * Clase modelo usada para los POIs de tiempo del mapa.
 */
public class MapWeatherPoi extends MapPoi {
    /**
     * Temperatures stay as the strings sent under "min" and "max". No unit handling or number
     * parsing is done here.
     */
    @SerializedName("min")
    private String minTemperature;
    @SerializedName("max")
    private String maxTemperature;

    /**
     * Getter para Max Temperature
     * @return La temperatura máxima
     */
    public String getMaxTemperature() {
        return maxTemperature;
    }

    /**
     * Getter para Min Temperature
     * @return La temperatura mínima
     */
    public String getMinTemperature() {
        return minTemperature;
    }

    /**
     * Setter para Max Temperature
     * @param maxTemperature El valor de la temperatura máxima
     */
    public void setMaxTemperature(String maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    /**
     * Setter para Min Temperature
     * @param minTemperature El valor de la temperatura mínima
     */
    public void setMinTemperature(String minTemperature) {
        this.minTemperature = minTemperature;
    }

    /**
     * Reads the parent's public fields directly and leaves out positionLatLng. Equality still
     * comes from MapPoi, so only the coordinates count.
     */
    @Override
    public String toString() {
        return "MapWeatherPoi{" +
                "image='" + image + '\'' +
                ", minTemperature='" + minTemperature + '\'' +
                ", title='" + title + '\'' +
                ", maxTemperature='" + maxTemperature + '\'' +
                ", description='" + description + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                '}';
    }
}
