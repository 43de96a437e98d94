package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

/**
 * Clase modelo para representar la bolsa de ahorro mensual.
 */
public class MonthlySavingsBag {
    /**
     * All amounts are boxed Doubles. A missing key stays null, and unboxing that null throws.
     */
    @SerializedName("importeAcumulado")
    private Double accumulatedAmount;
    @SerializedName("importePendiente")
    private Double pendingAmount;
    @SerializedName("importeRedimido")
    private Double redeemedAmount;
    /**
     * Kept as text; this class does not parse it or fix its pattern.
     */
    @SerializedName("fecha")
    private String date;

    /**
     * Getter para accumulatedAmount
     * @return El campo accumulatedAmount
     */
    public Double getAccumulatedAmount() {
        return accumulatedAmount;
    }

    /**
     * Getter para date
     * @return El campo date
     */
    public String getDate() {
        return date;
    }

    /**
     * Getter para pendingAmount
     * @return El campo pendingAmount
     */
    public Double getPendingAmount() {
        return pendingAmount;
    }

    /**
     * Getter para redeemedAmount
     * @return El campo redeemedAmount
     */
    public Double getRedeemedAmount() {
        return redeemedAmount;
    }

    /**
     * Setter para accumulatedAmount
     * @param accumulatedAmount El valor para accumulatedAmount
     */
    public void setAccumulatedAmount(Double accumulatedAmount) {
        this.accumulatedAmount = accumulatedAmount;
    }

    /**
     * Setter para date
     * @param date El valor para date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Setter para pendingAmount
     * @param pendingAmount El valor para pendingAmount
     */
    public void setPendingAmount(Double pendingAmount) {
        this.pendingAmount = pendingAmount;
    }

    /**
     * Setter para redeemedAmount
     * @param redeemedAmount El valor para redeemedAmount
     */
    public void setRedeemedAmount(Double redeemedAmount) {
        this.redeemedAmount = redeemedAmount;
    }

    /**
     * Método toString
     * @return Nuestro objeto convertido a String
     */
    @Override
    public String toString() {
        return "MonthlySavingsBag{" +
                "date='" + date + '\'' +
                ", accumulatedAmount=" + accumulatedAmount +
                ", pendingAmount=" + pendingAmount +
                ", redeemedAmount=" + redeemedAmount +
                '}';
    }
}
