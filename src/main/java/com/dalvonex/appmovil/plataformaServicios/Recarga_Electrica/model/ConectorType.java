/*
 * Describes one connector type by id, name and image URL, read through Gson from the same three
 * JSON keys that ChargePointConnectorInfo uses, plus a selected flag that has no @SerializedName
 * and starts false.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model;

import com.google.gson.annotations.SerializedName;

public class ConectorType {

    @SerializedName("id_tipo_connector")
    public String id_tipo_connector;

    @SerializedName("tipo_connector")
    public String tipo_connector;

    @SerializedName("url_imagen")
    public String url_imagen;

    /**
     * Boxed Boolean, so it can become null through direct assignment or setSelected(null);
     * getSelected hides that by reading null as false.
     */
    public Boolean selected = false;

    /**
     * Leaves the three strings null and selected at its initial false.
     */
    public ConectorType() {
    }

    public ConectorType(String id_tipo_connector, String tipo_connector, String url_imagen) {
        this.id_tipo_connector = id_tipo_connector;
        this.tipo_connector = tipo_connector;
        this.url_imagen = url_imagen;
        this.selected = false;
    }

    public String getId_tipo_connector() {
        return id_tipo_connector;
    }

    /**
     * Example: after setSelected(null) this returns false rather than null, so callers can unbox
     * the result without a null check.
     */
    public Boolean getSelected() {
        return selected == null ? false : selected;
    }

    public String getTipo_connector() {
        return tipo_connector;
    }

    public String getUrl_imagen() {
        return url_imagen;
    }

    public void setId_tipo_connector(String id_tipo_connector) {
        this.id_tipo_connector = id_tipo_connector;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setTipo_connector(String tipo_connector) {
        this.tipo_connector = tipo_connector;
    }

    public void setUrl_imagen(String url_imagen) {
        this.url_imagen = url_imagen;
    }

    @Override
    public String toString() {
        return "ConectorType{" +
                "id_tipo_connector='" + id_tipo_connector + '\'' +
                ", tipo_connector='" + tipo_connector + '\'' +
                ", url_imagen='" + url_imagen + '\'' +
                ", selected=" + selected +
                '}';
    }

}
