package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

/**
 * A time range of a rule or movement configuration, start and end kept as the text given
 * ("080000" or "08:00").
 */
public class Intervalo {

    @SerializedName("inicio")
    private String inicio;
    @SerializedName("fin")
    private String fin;

    public Intervalo(String inicio, String fin) {
        this.inicio = inicio;
        this.fin = fin;
    }

    public String getInicio() {
        return inicio;
    }

    public String getFin() {
        return fin;
    }

    @Override
    public String toString() {
        return "Intervalo{" +
                "inicio='" + inicio + '\'' +
                ", fin='" + fin + '\'' +
                '}';
    }
}
