/*
 * Carries one day's forecast read by Gson: a date string, integer minimum and maximum
 * temperatures, an integer state code and an image reference for that state, with plain accessors.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class WeatherDayInfo {
    /**
     * Primitive int fields default to 0 when their key is missing from the JSON, so a 0
     * temperature or state cannot be told apart from an absent value.
     */
    @SerializedName("minTemperature")
    private int minTemperature;
    @SerializedName("maxTemperature")
    private int maxTemperature;
    /**
     * The date stays a raw string; no parsing or format check happens here.
     */
    @SerializedName("date")
    private String date;
    @SerializedName("state")
    private int state;
    @SerializedName("stateImage")
    private String stateImage;

    /**
     * Gson uses this no-argument constructor, leaving fields at their defaults for any key the
     * JSON omits.
     */
    public WeatherDayInfo() {
    }

    public String getDate() {
        return date;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    public int getState() {
        return state;
    }

    public String getStateImage() {
        return stateImage;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setMinTemperature(int minTemperature) {
        this.minTemperature = minTemperature;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateImage(String stateImage) {
        this.stateImage = stateImage;
    }

    @Override
    public String toString() {
        return "WeatherDayInfo{" +
                "minTemperature=" + minTemperature +
                ", maxTemperature=" + maxTemperature +
                ", date='" + date + '\'' +
                ", state=" + state +
                ", stateImage='" + stateImage + '\'' +
                '}';
    }

    public WeatherDayInfo(int minTemperature, int maxTemperature, String date, int state, String stateImage) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.date = date;
        this.state = state;
        this.stateImage = stateImage;
    }
}
