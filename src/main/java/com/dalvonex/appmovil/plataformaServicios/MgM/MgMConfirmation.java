/*
 * Gson model for the reply to a discount-code confirmation, with a single text field filled from
 * the JSON key "texto". The activity shows that text in a toast after a successful validation.
 */
package com.dalvonex.appmovil.plataformaServicios.MgM;

import com.google.gson.annotations.SerializedName;

public class MgMConfirmation {
    @SerializedName("texto")
    private String textosPromocion;

    public MgMConfirmation(String textosPromocion) {
        this.textosPromocion = textosPromocion;
    }

    public String getTextosPromocion() {
        return textosPromocion;
    }

    public void setTextosPromocion(String textosPromocion) {
        this.textosPromocion = textosPromocion;
    }

    @Override
    public String toString() {
        return "MgMConfirmation{" +
                "textosPromocion='" + textosPromocion + '\'' +
                '}';
    }
}
