/*
 * Holds one record read from or written to JSON through Gson, with each field bound to a JSON key
 * by its SerializedName annotation, so renaming a Java field leaves the wire format unchanged
 * while editing an annotation value breaks the mapping. Dates and states stay as raw strings and
 * are never parsed or checked here, so their format is whatever the JSON carries. Objects are
 * built either empty and filled through setters or all at once through the full constructor, and
 * toString renders every field for logging.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ObeOld implements Serializable {

    @SerializedName("alias")
    private String alias;

    @SerializedName("id")
    private String id;

    @SerializedName("fechaAlta")
    private String fechaAlta;

    @SerializedName("fechaCaducidad")
    private String fechaCaducidad;

    @SerializedName("fechaEntrega")
    private String fechaEntrega;

    @SerializedName("fechaEstadoLogistico")
    private String fechaEstadoLogistico;

    @SerializedName("estado")
    private String estado;

    /**
     * Typed as Number rather than a concrete numeric class, so code reading it should convert
     * through methods such as doubleValue or intValue instead of casting to a particular subclass.
     */
    @SerializedName("saldoPrepago")
    private Number saldoPrepago;

    /**
     * Also a Number, with the same rule as the balance field: read it through Number's conversion
     * methods rather than a cast.
     */
    @SerializedName("numero")
    private Number numero;

    @SerializedName("idPromocion")
    private String idPromocion;

    @SerializedName("nombrePromocion")
    private String nombrePromocion;

    @SerializedName("descripcionPromocion")
    private String descripcionPromocion;

    @SerializedName("estadoLogistico")
    private String estadoLogistico;

    /**
     * The Java name differs from the JSON key permiteVehiculo; as a primitive it stays false when
     * Gson finds the key missing or null, so false cannot tell an absent value from an explicit
     * one.
     */
    @SerializedName("permiteVehiculo")
    private boolean allowVehicles;

    /**
     * Gson can use this no-argument constructor, which leaves every reference field null and
     * allowVehicles false until JSON or setters fill them.
     */
    public ObeOld() {
    }

    /**
     * Arguments follow field declaration order; most are Strings, so swapping two of them still
     * compiles and silently stores values in the wrong fields.
     */
    public ObeOld(String alias, String id, String fechaAlta, String fechaCaducidad, String fechaEntrega, String fechaEstadoLogistico, String estado, Number saldoPrepago, Number numero, String idPromocion, String nombrePromocion, String descripcionPromocion, String estadoLogistico, boolean allowVehicles) {
        this.alias = alias;
        this.id = id;
        this.fechaAlta = fechaAlta;
        this.fechaCaducidad = fechaCaducidad;
        this.fechaEntrega = fechaEntrega;
        this.fechaEstadoLogistico = fechaEstadoLogistico;
        this.estado = estado;
        this.saldoPrepago = saldoPrepago;
        this.numero = numero;
        this.idPromocion = idPromocion;
        this.nombrePromocion = nombrePromocion;
        this.descripcionPromocion = descripcionPromocion;
        this.estadoLogistico = estadoLogistico;
        this.allowVehicles = allowVehicles;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescripcionPromocion() {
        return descripcionPromocion;
    }

    public String getEstado() {
        return estado;
    }

    public String getEstadoLogistico() {
        return estadoLogistico;
    }

    public String getFechaAlta() {
        return fechaAlta;
    }

    public String getFechaCaducidad() {
        return fechaCaducidad;
    }

    public String getFechaEntrega() {
        return fechaEntrega;
    }

    public String getFechaEstadoLogistico() {
        return fechaEstadoLogistico;
    }

    public String getId() {
        return id;
    }

    public String getIdPromocion() {
        return idPromocion;
    }

    public String getNombrePromocion() {
        return nombrePromocion;
    }

    public Number getNumero() {
        return numero;
    }

    public Number getSaldoPrepago() {
        return saldoPrepago;
    }

    public boolean isAllowVehicles() {
        return allowVehicles;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAllowVehicles(boolean allowVehicles) {
        this.allowVehicles = allowVehicles;
    }

    public void setDescripcionPromocion(String descripcionPromocion) {
        this.descripcionPromocion = descripcionPromocion;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setEstadoLogistico(String estadoLogistico) {
        this.estadoLogistico = estadoLogistico;
    }

    public void setFechaAlta(String fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public void setFechaCaducidad(String fechaCaducidad) {
        this.fechaCaducidad = fechaCaducidad;
    }

    public void setFechaEntrega(String fechaEntrega) {
        this.fechaEntrega = fechaEntrega;
    }

    public void setFechaEstadoLogistico(String fechaEstadoLogistico) {
        this.fechaEstadoLogistico = fechaEstadoLogistico;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdPromocion(String idPromocion) {
        this.idPromocion = idPromocion;
    }

    public void setNombrePromocion(String nombrePromocion) {
        this.nombrePromocion = nombrePromocion;
    }

    public void setNumero(Number numero) {
        this.numero = numero;
    }

    public void setSaldoPrepago(Number saldoPrepago) {
        this.saldoPrepago = saldoPrepago;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the two numbers and the boolean are not,
        // so a null alias prints as alias='null' and a null numero as numero=null.
        return "ObeOld{" +
                "alias='" + alias + '\'' +
                ", id='" + id + '\'' +
                ", fechaAlta='" + fechaAlta + '\'' +
                ", fechaCaducidad='" + fechaCaducidad + '\'' +
                ", fechaEntrega='" + fechaEntrega + '\'' +
                ", fechaEstadoLogistico='" + fechaEstadoLogistico + '\'' +
                ", estado='" + estado + '\'' +
                ", saldoPrepago=" + saldoPrepago +
                ", numero=" + numero +
                ", idPromocion='" + idPromocion + '\'' +
                ", nombrePromocion='" + nombrePromocion + '\'' +
                ", descripcionPromocion='" + descripcionPromocion + '\'' +
                ", estadoLogistico='" + estadoLogistico + '\'' +
                ", allowVehicles=" + allowVehicles +
                '}';
    }
}
