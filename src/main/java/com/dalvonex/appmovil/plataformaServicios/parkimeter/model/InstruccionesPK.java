/*
 * Gson-mapped instruction block: a heading under titulo and its text lines under descripcion, kept
 * in list order.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstruccionesPK {
    public InstruccionesPK(String titulo, List<String> descripcion) {
        this.titulo = titulo;
        this.descripcion = descripcion;
    }

    public List<String> getDescripcion() {
        return descripcion;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setDescripcion(List<String> descripcion) {
        this.descripcion = descripcion;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    @SerializedName("titulo")
    private String titulo;

    /**
     * The list is stored and returned as the same reference, so edits made through getDescripcion
     * change this object.
     */
    @SerializedName("descripcion")
    private List<String> descripcion;
    @Override
    public String toString() {
        return "InstruccionesPK{" +
                "titulo='" + titulo + '\'' +
                ", descripcion=" + descripcion +
                '}';
    }

}
