/*
 * Gson fills both fields from the JSON keys "id" and "descripcion"; there are no setters, so an
 * instance carries only what was parsed.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

/**
 * A nationality of the CRM's list (CrmAPIv2.getNacionalidades).
 */
public class Nationality {

    @SerializedName("id")
    private String id;
    @SerializedName("descripcion")
    private String descripcion;

    public String getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
