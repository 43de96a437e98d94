/*
 * Holds one charging session as Gson reads it from JSON: its id and start, its price, the
 * connector used and the location with coordinates. Every field is a String bound by
 * @SerializedName, and the JSON keys mix snake_case (session_id, connector_id, evse_uid,
 * location_id) with camelCase (fechaIni, tipoConnector, physicalReference, urlImagenConnector), so
 * the annotations rather than the Java names fix each key. Nothing is parsed or validated here:
 * the start time, price and coordinates stay as text, and a key missing from the JSON leaves its
 * field null.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecargaActiva implements Serializable {

    @SerializedName("session_id")
    private String session_id;

    /**
     * Kept as received; no date format is imposed, so parsing belongs to whoever reads it.
     */
    @SerializedName("fechaIni")
    private String fechaIni;

    /**
     * Text, so arithmetic on it needs the caller to parse it first.
     */
    @SerializedName("precio")
    private String precio;

    /**
     * Uses the camelCase keys tipoConnector and physicalReference, not the snake_case
     * tipo_connector and physical_reference of ChargePointConnectorInfo, so JSON meant for one
     * class leaves the matching fields of the other null.
     */
    @SerializedName("tipoConnector")
    private String tipoConnector;

    @SerializedName("physicalReference")
    private String physicalReference;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("urlImagenConnector")
    private String urlImagenConnector;

    /**
     * connector_id, evse_uid and location_id together point to where the session runs; they are
     * stored as independent strings with no check that they agree.
     */
    @SerializedName("connector_id")
    private String connector_id;

    @SerializedName("evse_uid")
    private String evse_uid;

    @SerializedName("location_id")
    private String location_id;

    /**
     * Both coordinates are Strings and come in the order longitud then latitud, the reverse of the
     * usual latitude-first order.
     */
    @SerializedName("longitud")
    private String longitud;

    @SerializedName("latitud")
    private String latitud;

    /**
     * Takes twelve Strings by position, so any two can be swapped without a compile error; note
     * that longitud precedes latitud here as well.
     */
    public RecargaActiva(String session_id, String fechaIni, String precio, String tipoConnector, String physicalReference, String nombre, String urlImagenConnector, String connector_id, String evse_uid, String location_id, String longitud, String latitud) {
        this.session_id = session_id;
        this.fechaIni = fechaIni;
        this.precio = precio;
        this.tipoConnector = tipoConnector;
        this.physicalReference = physicalReference;
        this.nombre = nombre;
        this.urlImagenConnector = urlImagenConnector;
        this.connector_id = connector_id;
        this.evse_uid = evse_uid;
        this.location_id = location_id;
        this.longitud = longitud;
        this.latitud = latitud;
    }

    public String getConnector_id() {
        return connector_id;
    }

    public String getEvse_uid() {
        return evse_uid;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLocation_id() {
        return location_id;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPhysicalReference() {
        return physicalReference;
    }

    public String getPrecio() {
        return precio;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getTipoConnector() {
        return tipoConnector;
    }

    public String getUrlImagenConnector() {
        return urlImagenConnector;
    }

    public void setConnector_id(String connector_id) {
        this.connector_id = connector_id;
    }

    public void setEvse_uid(String evse_uid) {
        this.evse_uid = evse_uid;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPhysicalReference(String physicalReference) {
        this.physicalReference = physicalReference;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setTipoConnector(String tipoConnector) {
        this.tipoConnector = tipoConnector;
    }

    public void setUrlImagenConnector(String urlImagenConnector) {
        this.urlImagenConnector = urlImagenConnector;
    }

    @Override
    public String toString() {
        // Every value is quoted, so a null field shows as 'null' inside quotes.
        return "RecargaActiva{" +
                "session_id='" + session_id + '\'' +
                ", fechaIni='" + fechaIni + '\'' +
                ", precio='" + precio + '\'' +
                ", tipoConnector='" + tipoConnector + '\'' +
                ", physicalReference='" + physicalReference + '\'' +
                ", nombre='" + nombre + '\'' +
                ", urlImagenConnector='" + urlImagenConnector + '\'' +
                ", connector_id='" + connector_id + '\'' +
                ", evse_uid='" + evse_uid + '\'' +
                ", location_id='" + location_id + '\'' +
                ", longitud='" + longitud + '\'' +
                ", latitud='" + latitud + '\'' +
                '}';
    }
}
