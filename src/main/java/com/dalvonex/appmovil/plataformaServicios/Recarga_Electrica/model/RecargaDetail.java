/*
 * Holds the summary of one charge, with its name, start and end, and its total, service and charge
 * costs, each a String that Gson reads from the JSON key of the same name. The fields are public
 * and also have getters and setters, so both routes read and write the same values.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecargaDetail implements Serializable {

    @SerializedName("nombre")
    public String nombre;

    @SerializedName("fechaIni")
    public String fechaIni;

    /**
     * Left null when the JSON has no fechaFin key; nothing here compares it with fechaIni.
     */
    @SerializedName("fechaFin")
    public String fechaFin;

    /**
     * All three costs stay text; nothing here checks that costeTotal equals costeServicio plus
     * costeRecarga, so a caller needing that relation must parse and compare them itself.
     */
    @SerializedName("costeTotal")
    public String costeTotal;

    @SerializedName("costeServicio")
    public String costeServicio;


    @SerializedName("costeRecarga")
    public String costeRecarga;

    /**
     * Six Strings by position, with the costs in the order total, service, charge.
     */
    public RecargaDetail(String nombre, String fechaIni, String fechaFin, String costeTotal, String costeServicio, String costeRecarga) {
        this.nombre = nombre;
        this.fechaIni = fechaIni;
        this.fechaFin = fechaFin;
        this.costeTotal = costeTotal;
        this.costeServicio = costeServicio;
        this.costeRecarga = costeRecarga;
    }

    public String getCosteRecarga() {
        return costeRecarga;
    }

    public String getCosteServicio() {
        return costeServicio;
    }

    public String getCosteTotal() {
        return costeTotal;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    public String getNombre() {
        return nombre;
    }

    public void setCosteRecarga(String costeRecarga) {
        this.costeRecarga = costeRecarga;
    }

    public void setCosteServicio(String costeServicio) {
        this.costeServicio = costeServicio;
    }

    public void setCosteTotal(String costeTotal) {
        this.costeTotal = costeTotal;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public String toString() {
        // Names and dates are quoted but the three costs are printed bare.
        return "RecargaDetail{" +
                "nombre='" + nombre + '\'' +
                ", fechaIni='" + fechaIni + '\'' +
                ", fechaFin='" + fechaFin + '\'' +
                ", costeTotal=" + costeTotal +
                ", costeServicio=" + costeServicio +
                ", costeRecarga=" + costeRecarga +
                '}';
    }
}
