/*
 * A tariff option that pairs a description with a code, read through getters and printed by
 * toString; it has no serialized names, so Gson maps its fields by their own names.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.model;

import java.io.Serializable;

public class TarifasOra implements Serializable {
    private String descripcion;
    private String codigo;
    public TarifasOra() {
    }

    public TarifasOra(String des, String codigotarifa) {
        this.descripcion=des;
        this.codigo=codigotarifa;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Writes codigo exactly as setCodigo does; the two names differ only in case.
     */
    public void setcodigo(String codigo) {
        this.codigo = codigo;
    }

    @Override
    public String toString() {
        return "TarifasOra{" +
                "descripcion='" + descripcion + '\'' +
                ", codigo='" + codigo + '\'' +
                '}';
    }
}
