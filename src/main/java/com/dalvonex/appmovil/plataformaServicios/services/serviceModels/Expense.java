/*
 * Models one expense entry with a TYPE_* code, a total amount and a breakdown into ExpenseItem
 * lines read from the desglose key. The amount is a primitive double and is not computed from the
 * items here, so it need not match their sum.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Expense {

    /**
     * Codes 0 to 3 for the type field. Because type is a primitive int, a JSON entry without a
     * type reads as 0, the same as TYPE_PARKING.
     */
    public static final int TYPE_PARKING = 0;
    public static final int TYPE_DISCOUNT = 1;
    public static final int TYPE_SAVING = 2;
    public static final int TYPE_PROMOTION = 3;


    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private int type;
    @SerializedName("amount")
    private double amount;
    @SerializedName("desglose")
    private List<ExpenseItem>itemization;

    /**
     * Starts with an empty list, so getItemization() is not null when the JSON lacks desglose. The
     * other constructor keeps whatever list it is given, null included.
     */
    public Expense() {
        itemization = new ArrayList<>();
    }

    public Expense(String id, int type, double amount, List<ExpenseItem> itemization) {
        this.id = id;
        this.type = type;
        this.amount = amount;
        this.itemization = itemization;
    }

    public double getAmount() {
        return amount;
    }

    public String getId() {
        return id;
    }

    public List<ExpenseItem> getItemization() {
        return itemization;
    }

    public int getType() {
        return type;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemization(List<ExpenseItem> itemization) {
        this.itemization = itemization;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Expense{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", amount=" + amount +
                ", itemization=" + itemization +
                '}';
    }
}
