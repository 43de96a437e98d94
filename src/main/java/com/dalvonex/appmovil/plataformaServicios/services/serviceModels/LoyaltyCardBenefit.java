package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

/**
 * One advantage of a loyalty card type: its text and the URL of its image.
 */
public class LoyaltyCardBenefit {

    @SerializedName("descripcion")
    private String description;
    @SerializedName("imagen")
    private String image;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
