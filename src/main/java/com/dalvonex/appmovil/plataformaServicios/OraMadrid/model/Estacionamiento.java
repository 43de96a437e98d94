/*
 * Describes one paid parking period as four text fields, filled by Gson from the keys named in
 * @SerializedName. None of the values is parsed here. ParkingmeterOraMadrid parses the two dates
 * and the duration when it needs them.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Estacionamiento implements Serializable {
   @SerializedName("fechaIni")
    public String fechaIni;
    @SerializedName("fechaFin")
    public String fechaFin;
    /**
     * Duration text that ParkingmeterOraMadrid.getTiempoAdquirido reads after removing "PT". For
     * example, "PT1H30M" becomes 90 minutes.
     */
    @SerializedName("tiempoAdquirido")
    public String tiempoAdquirido;
    /**
     * Stays a String, so any amount arithmetic has to parse it first.
     */
    @SerializedName("cantidadTotal")
    public String cantidadTotal;

    public Estacionamiento(String fechaIni, String fechaFin, String tiempoAdquirido, String cantidadTotal) {
        this.fechaIni = fechaIni;
        this.fechaFin = fechaFin;
        this.tiempoAdquirido = tiempoAdquirido;
        this.cantidadTotal = cantidadTotal;
    }

    public String getCantidadTotal() {
        return cantidadTotal;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    public String getTiempoAdquirido() {
        return tiempoAdquirido;
    }

    public void setCantidadTotal(String cantidadTotal) {
        this.cantidadTotal = cantidadTotal;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public void setTiempoAdquirido(String tiempoAdquirido) {
        this.tiempoAdquirido = tiempoAdquirido;
    }


}
