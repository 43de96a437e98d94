/*
 * Carries a document type and subtype as a JSON body with the keys tipo and subTipo. These keys
 * differ from the ones DocumentVersionInfo reads (tipoDocumento and subtipoDocumento), so one
 * class cannot stand in for the other.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class DocumentVersionPost {

    @SerializedName("tipo")
    private String type;

    @SerializedName("subTipo")
    private String subtype;

    public DocumentVersionPost() {
    }

    /**
     * Stores both strings as given, nulls included.
     */
    public DocumentVersionPost(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getType() {
        return type;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DocumentVersionInfo{" +
                "type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                '}';
    }
}
