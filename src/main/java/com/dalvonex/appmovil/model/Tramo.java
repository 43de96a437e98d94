/*
 * Holds one road section with its nombre, eslogan, concesionaria and discount list, and exposes
 * the SQLite table name and column keys for it.
 */
package com.dalvonex.appmovil.model;

import java.util.List;

public class Tramo {
    //Constantes de SQLite
    public static final String TABLE = "Tramos";
    /**
     * Column keys cover only id, nombre, eslogan and concesionaria; the discount list has no key
     * here.
     */
    public static final String KEY_id = "id";
    public static final String KEY_nombre = "nombre";
    public static final String KEY_eslogan = "eslogan";
    public static final String KEY_concesionaria = "concesionaria";

    //Parámetros de un Tramo
    private String id;
    private String nombre;
    private String eslogan;
    private String concesionaria;

    //Lista de descuentos
    private List<Discount> discounts;

    //Constructor vacío
    public Tramo(){

    }

    /**
     * Stores the given discounts list reference as is, so later changes by the caller show through
     * getDiscounts. The empty constructor leaves the list null.
     */
    public Tramo(String id, String nombre, String eslogan, String concesionaria, List<Discount> discounts) {
        this.id = id;
        this.nombre = nombre;
        this.eslogan = eslogan;
        this.concesionaria = concesionaria;
        this.discounts = discounts;
    }

    public String getConcesionaria() {
        return concesionaria;
    }

    public List<Discount> getDiscounts() {
        return discounts;
    }

    public String getEslogan() {
        return eslogan;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }


    public void setConcesionaria(String concesionaria) {
        this.concesionaria = concesionaria;
    }

    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    public void setEslogan(String eslogan) {
        this.eslogan = eslogan;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

}
