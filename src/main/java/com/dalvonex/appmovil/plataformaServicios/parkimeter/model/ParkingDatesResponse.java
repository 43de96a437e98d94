/*
 * Gson model for a start date, a limit date and a reservation step, all received as strings, with
 * getters that convert them on demand.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParkingDatesResponse {

    @SerializedName("fechaIni")
    private String fechaIni;
    @SerializedName("fechaLimite")
    private String fechaLimite;
    @SerializedName("tramoReserva")
    private String tramoReserva;

    /**
     * Filled only by the matching getters, which re-parse on every call and overwrite these
     * fields; the setters do not reset them.
     */
    private Date fechaIniDate;
    private Date fechaLimiteDate;
    private Double interval;

    public ParkingDatesResponse(String fechaIni, String fechaLimite, String tramoReserva) {
        this.fechaIni = fechaIni;
        this.fechaLimite = fechaLimite;
        this.tramoReserva = tramoReserva;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the device's default locale. A string that does not match
     * prints a stack trace and yields null, so callers must check for null.
     */
    public Date getDate(String value){
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date newDate = null;
        try {
            newDate = formato.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    public Date getFechaIniDate() {
        fechaIniDate = getDate(fechaIni);
        return fechaIniDate;
    }

    public String getFechaLimite() {
        return fechaLimite;
    }

    public Date getFechaLimiteDate() {
        fechaLimiteDate = getDate(fechaLimite);
        return fechaLimiteDate;
    }

    public Double getInterval() {
        // Double.valueOf accepts text such as "30" or "30.0", both giving 30.0. Non-numeric text
        // throws NumberFormatException and a null step throws NullPointerException; neither is
        // caught here.
        interval = Double.valueOf(tramoReserva);
        return interval;
    }

    public String getTramoReserva() {
        return tramoReserva;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public void setFechaLimite(String fechaLimite) {
        this.fechaLimite = fechaLimite;
    }

    public void setTramoReserva(String tramoReserva) {
        this.tramoReserva = tramoReserva;
    }

    @Override
    public String toString() {
        return "ParkingDatesResponse{" +
                "fechaIni='" + fechaIni + '\'' +
                ", fechaLimite='" + fechaLimite + '\'' +
                ", tramoReserva='" + tramoReserva + '\'' +
                '}';
    }
}
