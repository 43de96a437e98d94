/*
 * Extends the base POI model with the list read from the JSON key "descuentos"; the getter returns
 * that list itself, which is null when the key is absent.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.dalvonex.appmovil.model.Discount;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Toll POI that adds the discounts it offers.
 */
public class ByDPoiHighwayDiscount extends ByDPoi {

    @SerializedName("descuentos")
    private List<Discount> discounts;

    public List<Discount> getDiscounts() {
        return discounts;
    }
}
