/*
 * Carries the current and the new PIN as one JSON object. Gson writes the fields under the keys
 * antiguoPIN and nuevoPIN, whose upper-case suffix differs from the Java field names.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

/**
 * Request body holding the old and the new PIN of a user
 */
public class ChangePin {

    //----------------------------------ATTRIBUTES----------------------------------

    @SerializedName("antiguoPIN")
    private String antiguoPin;
    @SerializedName("nuevoPIN")
    private String nuevoPin;

    //---------------------------------CONSTRUCTORS---------------------------------
    public ChangePin(String antiguoPin, String nuevoPin){
        this.antiguoPin = antiguoPin;
        this.nuevoPin = nuevoPin;
    }

    //-----------------------------------GETTERS------------------------------------
    public String getAntiguoPin() {
        return antiguoPin;
    }

    public String getNuevoPin() {
        return nuevoPin;
    }

    //-----------------------------------SETTERS------------------------------------
    public void setAntiguoPin(String antiguoPin) {
        this.antiguoPin = antiguoPin;
    }

    public void setNuevoPin(String nuevoPin) {
        this.nuevoPin = nuevoPin;
    }
}
