/*
 * One line of an expense breakdown, holding the id, amount and description as strings. The amount
 * stays text and is not parsed here, so any arithmetic needs a conversion first.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class ExpenseItem {

    /**
     * Gson reads any of the listed names, for example product or codProducto for id, but always
     * writes the first name. When several of them appear in one JSON object, the last one read
     * wins.
     */
    @SerializedName(value = "id", alternate = {"product", "codProducto"}) private String id;
    @SerializedName(value = "amount", alternate = {"importe"}) private String amount;
    @SerializedName(value = "description", alternate = {"producto"}) private String description;

    public ExpenseItem() {
    }

    public ExpenseItem(String id, String amount, String description) {
        this.id = id;
        this.amount = amount;
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ExpenseItem{" +
                "id='" + id + '\'' +
                ", amount='" + amount + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
