/*
 * Pairs a saving type code with a ComplexAmount read from the importe key, so the amount arrives
 * as base, total and taxes together.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class ExpenseSaving {

    /**
     * This class reads tipoAhorro as a String, whereas BonificationRule reads the same key as an
     * int. Comparing this value against that class's TYPE_* constants therefore needs a
     * conversion.
     */
    @SerializedName("tipoAhorro")
    private String type;

    @SerializedName("importe")
    private ComplexAmount amount;

    public ExpenseSaving() {
    }

    public ExpenseSaving(String type, ComplexAmount amount) {
        this.type = type;
        this.amount = amount;
    }

    public ComplexAmount getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public void setAmount(ComplexAmount amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String toString() {
        return "ExpenseSaving{" +
                "type='" + type + '\'' +
                ", amount=" + amount +
                '}';
    }
}
