/*
 * Extends ByDPoi with a list of products decoded from JSON by Gson, plus its accessors and a debug
 * toString.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ByDPoiGasStation extends ByDPoi {

    /**
     * When reading, Gson fills this from either the "productos" key or the "products" key; when
     * writing, it uses "productos". With neither key present, the field stays null.
     */
    @SerializedName(value  = "productos", alternate = "products")
    private List<ByDPoiProduct> products;

    public List<ByDPoiProduct> getProducts() {
        return products;
    }

    public void setProducts(List<ByDPoiProduct> products) {
        this.products = products;
    }

    /**
     * Unlike ByDPoi.toString, this output also includes positionLatLng.
     */
    @Override
    public String toString() {
        return "ByDPoiGasStation{" +
                "products=" + products +
                ", marker='" + marker + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", type='" + type + '\'' +
                ", savings=" + savings +
                ", payments=" + payments +
                ", idStore='" + idStore + '\'' +
                ", idFlag='" + idFlag + '\'' +
                ", idStoreType='" + idStoreType + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", positionLatLng=" + positionLatLng +
                '}';
    }
}
