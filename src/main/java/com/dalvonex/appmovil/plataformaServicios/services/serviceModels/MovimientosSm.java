/*
 * Wraps two lists that Gson reads from keys movimientos and tramos, holding Movimiento and Tramo
 * items.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.dalvonex.appmovil.model.Movimiento;
import com.dalvonex.appmovil.model.Tramo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * No constructor is declared, so both lists stay null until Gson or a setter fills them. A
 * response without one of the keys leaves that list null.
 */
public class MovimientosSm {

    @SerializedName("movimientos")
    private List<Movimiento> movimientos;

    @SerializedName("tramos")
    private List<Tramo> tramos;

    public List<Movimiento> getMovimientos() {
        return movimientos;
    }

    public List<Tramo> getTramos() {
        return tramos;
    }

    public void setMovimientos(List<Movimiento> movimientos) {
        this.movimientos = movimientos;
    }

    public void setTramos(List<Tramo> tramos) {
        this.tramos = tramos;
    }

    @Override
    public String toString() {
        return "MovimientosSm{" +
                "movimientos=" + movimientos +
                ", tramos=" + tramos +
                '}';
    }
}
