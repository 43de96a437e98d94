/*
 * Holds one province as an id/name pair, with TABLE and KEY_ constants naming its SQLite table and
 * columns. Both fields start as "", so getters return "" rather than null until a setter passes
 * null.
 */
package com.dalvonex.appmovil.model;

public class Provincia {
    //Constantes de SQLite
    public static final String TABLE = "Provincias";
    public static final String KEY_id = "id";
    public static final String KEY_provincia = "provincia";

    //POJO de Provincia
    private String id = "";
    private String provincia = "";

    public String getId() {
        return id;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

}
