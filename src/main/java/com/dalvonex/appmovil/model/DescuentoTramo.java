/*
 * Pairs a tramo id with a descuento id and carries an isExpanded flag that neither constructor
 * sets, so it starts false until setIsExpanded changes it.
 */
package com.dalvonex.appmovil.model;

public class DescuentoTramo {
    /**
     * String constants holding a table name and two key column names that match the two id fields.
     */
    public static final String TABLE = "Descuentos_Tramos";
    public static final String KEY_tramo = "id_tramo";
    public static final String KEY_descuento = "id_descuento";
    private String idTramo;
    private String idDescuento;
    private boolean isExpanded;


    public DescuentoTramo (String idtramo,String idDescuento) {
        this.idTramo = idtramo;
        this.idDescuento = idDescuento;
    }
    public DescuentoTramo () {}

    public String getIdDescuento() {
        return idDescuento;
    }

    public String getIdTramo() {
        return idTramo;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIdDescuento(String idDescuento) {
        this.idDescuento = idDescuento;
    }

    public void setIdTramo(String idTramo) {
        this.idTramo = idTramo;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
}
