/*
 * Holds one opening-time range as two text times that Gson reads from "horaIni" and "horaFin".
 * ByDPoiOpeningHours parses them: equal texts mean no closing time, and a finish that is not after
 * the start means the range ends the next day.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.google.gson.annotations.SerializedName;

public class ByDPoiOpeningHoursRange {

    public static final String TIME_FORMAT_IN  = "HH:mm";

    @SerializedName("horaIni")
    private String startHour;
    @SerializedName("horaFin")
    private String finishHour;

    public ByDPoiOpeningHoursRange(String startHour, String finishHour) {
        this.startHour = startHour;
        this.finishHour = finishHour;
    }

    public String getFinishHour() {
        return finishHour;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setFinishHour(String finishHour) {
        this.finishHour = finishHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    /**
     * Display form used by ByDPoiOpeningHours, for example "09:00 - 14:00".
     */
    public String toFormattedString() {
        return startHour + " - " + finishHour;
    }

    @Override
    public String toString() {
        return "ByDPoiOpeningHoursRange{" +
                "startHour='" + startHour + '\'' +
                ", finishHour='" + finishHour + '\'' +
                '}';
    }
}
