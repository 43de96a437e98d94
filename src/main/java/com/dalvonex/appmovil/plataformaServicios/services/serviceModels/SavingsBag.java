/*
 * Holds one client's discount-bag summary as Gson deserializes it: the current balance, the amount
 * gathered this month, the amount pending invoicing, the client code and a per-month list of
 * MonthlySavingsBag entries. No constructor is declared, so Gson uses the implicit no-argument one
 * and fills the fields by reflection.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SavingsBag {

    /**
     * Every amount is a boxed Double, so any key missing from the response leaves that field null.
     */
    @SerializedName("saldoBolsaDescuento")
    private Double savingBagBalance;
    @SerializedName("bolsaAcumuladaMesActual")
    private Double currentMonthBag;
    /**
     * This list stays null, not empty, when "meses" is absent. getMonths returns the stored list
     * itself, so changes made through it affect this object.
     */
    @SerializedName("meses")
    private List<MonthlySavingsBag> months;
    @SerializedName("importePendienteFactura")
    private Double invoicePendingAmount;
    @SerializedName("codCliente")
    private String clientId;

    public String getClientId() {
        return clientId;
    }

    public Double getCurrentMonthBag() {
        return currentMonthBag;
    }

    public Double getInvoicePendingAmount() {
        return invoicePendingAmount;
    }

    public List<MonthlySavingsBag> getMonths() {
        return months;
    }

    public Double getSavingBagBalance() {
        return savingBagBalance;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCurrentMonthBag(Double currentMonthBag) {
        this.currentMonthBag = currentMonthBag;
    }

    public void setInvoicePendingAmount(Double invoicePendingAmount) {
        this.invoicePendingAmount = invoicePendingAmount;
    }

    public void setMonths(List<MonthlySavingsBag> months) {
        this.months = months;
    }

    public void setSavingBagBalance(Double savingBagBalance) {
        this.savingBagBalance = savingBagBalance;
    }

    @Override
    public String toString() {
        // The months list is printed through each MonthlySavingsBag's own toString.
        return "SavingsBag{" +
                "currentMonthBag=" + currentMonthBag +
                ", savingBagBalance=" + savingBagBalance +
                ", months=" + months +
                ", invoicePendingAmount=" + invoicePendingAmount +
                ", clientId='" + clientId + '\'' +
                '}';
    }
}
