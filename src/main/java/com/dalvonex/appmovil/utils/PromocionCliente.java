/*
 * Holds a client promotion's grouping code, promotion id, name and url, plus an error text, with
 * plain getters, setters and a toString.
 */
package com.dalvonex.appmovil.utils;

public class PromocionCliente {
    /**
     * Kept apart from the four data fields; toString prints it first.
     */
    private String error;

    private String codigo_agrupador;
    private String id_promocion;
    private String nombre;
    private String url;

    public String getCodigo_agrupador() {
        return codigo_agrupador;
    }

    public String getError() {
        return error;
    }

    public String getId_promocion() {
        return id_promocion;
    }

    public String getNombre() {
        return nombre;
    }

    public String getUrl() {
        return url;
    }

    public void setCodigo_agrupador(String codigo_agrupador) {
        this.codigo_agrupador = codigo_agrupador;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setId_promocion(String id_promocion) {
        this.id_promocion = id_promocion;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Every field is wrapped in single quotes, so a null field prints as 'null' and looks the
        // same as the text null.
        return "PromocionCliente{" +
                "error='" + error + '\'' +
                ", codigo_agrupador='" + codigo_agrupador + '\'' +
                ", id_promocion='" + id_promocion + '\'' +
                ", nombre='" + nombre + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
