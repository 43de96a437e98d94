package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm;

import com.google.gson.annotations.SerializedName;

/**
 * An item of the parking-meter catalogue (segment, schedule, amount or modifier): its id and text.
 */
public class CatalogueItemBSM {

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
