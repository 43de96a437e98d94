/*
 * Describes one connector of a charge point as received in JSON, plus a separate display text for
 * its state. The State_* constants list the codes that estado carries. The description is set only
 * through setStateDescription and stays null until then. Implementing Serializable lets the whole
 * object, whose fields are all Strings, go through Java object streams.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChargePointConnector implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("urlImage")
    private String imageUrl;
    @SerializedName("estado")
    private String estado;
    @SerializedName("physicalReference")
    private String physicalReference;
    @SerializedName("evseId")
    private String evseId;

    /**
     * This field is public and has no SerializedName, so Gson reads and writes it under its own
     * field name, state_description. toString leaves it out.
     */
    public String state_description;

    /**
     * State codes for estado are kept as text, so compare them with equals. A value outside these
     * three passes through unchanged.
     */
    public final static String State_Available = "1";
    public final static String State_Not_Available = "2";
    public final static String State_Out_Service = "3";

    public ChargePointConnector(String id, String type, String imageUrl, String estado, String physicalReference, String evseId) {
        this.id = id;
        this.type = type;
        this.imageUrl = imageUrl;
        this.estado = estado;
        this.physicalReference = physicalReference;
        this.evseId = evseId;
    }

    /**
     * Leaves every field null. Gson calls this no-argument constructor when deserializing, so keys
     * absent from the JSON stay null.
     */
    public ChargePointConnector(){}

    public String getEstado() {
        return estado;
    }

    public String getEvseId() {
        return evseId;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPhysicalReference() {
        return physicalReference;
    }

    public String getState_description() {
        return state_description;
    }

    public String getType() {
        return type;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setEvseId(String evseId) {
        this.evseId = evseId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPhysicalReference(String physicalReference) {
        this.physicalReference = physicalReference;
    }

    public void setStateDescription(String stateDescription) {
        this.state_description = stateDescription;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ChargePointConnector{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", estado=" + estado +
                ", physicalReference='" + physicalReference + '\'' +
                ", evseId=" + evseId +
                '}';
    }
}
