/*
 * Holds a promotional code together with its title and claim text, filled from JSON keys that have
 * the same names as the fields. The only constructor takes claim text, code and title in that
 * order, which differs from the order the fields are declared in and from toString, which prints
 * the title first. Setters replace single values with no checks.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class PromotionalCodeContent {

    public PromotionalCodeContent(String textoClaim, String codigoPromocional, String titulo) {
        this.textoClaim = textoClaim;
        this.codigoPromocional = codigoPromocional;
        this.titulo = titulo;
    }

    public String getCodigoPromocional() {
        return codigoPromocional;
    }

    public String getTextoClaim() {
        return textoClaim;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setCodigoPromocional(String codigoPromocional) {
        this.codigoPromocional = codigoPromocional;
    }

    public void setTextoClaim(String textoClaim) {
        this.textoClaim = textoClaim;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    @Override
    public String toString() {
        return "PromotionalCodeContent{" +
                "titulo='" + titulo + '\'' +
                ", textoClaim='" + textoClaim + '\'' +
                ", codigoPromocional='" + codigoPromocional + '\'' +
                '}';
    }

    @SerializedName("textoClaim")
    private String textoClaim;
    @SerializedName("codigoPromocional")
    private String codigoPromocional;
    @SerializedName("titulo")
    private String titulo;
}
