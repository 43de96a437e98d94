package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of a CRM lookup list (provinces, products ...): its id and its text.
 */
public class IdDescriptionItem {

    @SerializedName("id")
    private String id;
    @SerializedName("descripcion")
    private String description;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
