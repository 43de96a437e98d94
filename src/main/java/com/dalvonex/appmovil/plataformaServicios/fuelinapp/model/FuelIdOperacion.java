package com.dalvonex.appmovil.plataformaServicios.fuelinapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the pre-authorisation answer: the id of the fuel operation it opened.
 */
public class FuelIdOperacion {

    @SerializedName("idOperacion")
    private String idOperacion;

    public String getIdOperacion() {
        return idOperacion;
    }
}
