/*
 * Gson-mapped pricing breakdown: a base amount, a total amount and a list of catalogue-item
 * modifiers, bound to Spanish JSON keys. The class only stores what it is given; it neither
 * computes the total from the base and modifiers nor checks that they agree.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComplexAmountBSM {

    @SerializedName("precioBase")
    private Double baseAmount;
    @SerializedName("precioTotal")
    private Double totalAmount;
    /**
     * Null when the key is absent; the getter returns the stored list itself, so changes made
     * through it show up in this object.
     */
    @SerializedName("modificadores")
    private List<CatalogueItemBSM> modifiers;

    public ComplexAmountBSM() {
    }

    public ComplexAmountBSM(Double baseAmount, Double totalAmount, List<CatalogueItemBSM> modifiers) {
        this.baseAmount = baseAmount;
        this.totalAmount = totalAmount;
        this.modifiers = modifiers;
    }

    public Double getBaseAmount() {
        return baseAmount;
    }

    public List<CatalogueItemBSM> getModifiers() {
        return modifiers;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setBaseAmount(Double baseAmount) {
        this.baseAmount = baseAmount;
    }

    public void setModifiers(List<CatalogueItemBSM> modifiers) {
        this.modifiers = modifiers;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Override
    public String toString() {
        return "ComplexAmountBSM{" +
                "baseAmount=" + baseAmount +
                ", totalAmount=" + totalAmount +
                ", modifiers=" + modifiers +
                '}';
    }

}
