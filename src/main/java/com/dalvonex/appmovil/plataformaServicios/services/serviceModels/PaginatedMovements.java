/*
 * Wraps one page of movements as Gson maps it from the keys paginacion and movimientos, keeping
 * the paging value as an opaque string.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaginatedMovements {

    @SerializedName("paginacion")
    private String page;


    @SerializedName("movimientos")
    private List<Movement> movements;

    /**
     * Starts with an empty page string and an empty list so a missing key leaves usable defaults;
     * an explicit JSON null still overwrites them with null.
     */
    public PaginatedMovements(){
        this.page = "";
        this.movements = new ArrayList<>();
    }

    public PaginatedMovements(String page, List<Movement> movements) {
        this.page = page;
        this.movements = movements;
    }

    public List<Movement> getMovements() {
        return movements;
    }

    public String getPage() {
        return page;
    }

    public void setMovements(List<Movement> movements) {
        this.movements = movements;
    }

    public void setPage(String page) {
        this.page = page;
    }

    @Override
    public String toString() {
        return "PaginatedMovements{" +
                "page='" + page + '\'' +
                ", movements=" + movements +
                '}';
    }
}
