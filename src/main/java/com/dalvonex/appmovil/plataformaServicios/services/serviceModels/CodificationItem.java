package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

/**
 * One codification of a loyalty card: its type and the content encoded in the card's QR code.
 */
public class CodificationItem {

    @SerializedName("tipo")
    private String type;
    @SerializedName("contenido")
    private String content;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
