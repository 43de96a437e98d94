/*
 * Bundles a base amount, a total and taxes as three nullable Doubles read from or written to JSON.
 * Equality covers all three values, so two instances built from the same numbers compare equal and
 * hash alike. The constructor does not check that base plus taxes equals the total; the three are
 * stored independently.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * Class representing an amount with base value, total and taxes
 */
public class ComplexAmount implements Serializable{


    //----------------------------------ATTRIBUTES----------------------------------

    @SerializedName("importeBase")
    private Double baseAmount;

    @SerializedName("importeTotal")
    private Double totalAmount;

    @SerializedName("impuestos")
    private Double taxes;

    //----------------------------------CONSTRUCTORS--------------------------------
    public ComplexAmount() {
    }

    public ComplexAmount(Double baseAmount, Double totalAmount, Double taxes) {
        this.baseAmount = baseAmount;
        this.totalAmount = totalAmount;
        this.taxes = taxes;
    }

    //----------------------------------OVERRIDEN METHODS---------------------------
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComplexAmount that = (ComplexAmount) o;
        // Objects.equals falls back to Double.equals, which compares bit patterns. Two nulls match
        // and NaN equals NaN, but 0.0 and -0.0 differ. For example, amounts 10.0/12.1/2.1 match
        // only another object holding exactly those doubles.
        return Objects.equals(baseAmount, that.baseAmount) &&
                Objects.equals(totalAmount, that.totalAmount) &&
                Objects.equals(taxes, that.taxes);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects always produce the same hash.
        // Null fields are allowed.
        return Objects.hash(baseAmount, totalAmount, taxes);
    }

    @Override
    public String toString() {
        return "ComplexAmount{" +
                "baseAmount=" + baseAmount +
                ", totalAmount=" + totalAmount +
                ", taxes=" + taxes +
                '}';
    }

    //-------------------------------GETTERS--------------------------
    public Double getBaseAmount() {
        return baseAmount;
    }

    public Double getTaxes() {
        return taxes;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    //-----------------------------SETTERS----------------------------

    public void setBaseAmount(Double baseAmount) {
        this.baseAmount = baseAmount;
    }

    public void setTaxes(Double taxes) {
        this.taxes = taxes;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
