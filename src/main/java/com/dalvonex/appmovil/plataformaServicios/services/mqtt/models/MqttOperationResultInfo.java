/*
 * Carries the result of an operation, which Gson maps from the JSON keys importe, ahorro, codigo
 * and tarjetasFidelizacion onto amount, saving, error code and loyalty card ids. The no-argument
 * constructor lets Gson create an instance before it writes the fields.
 */
package com.dalvonex.appmovil.plataformaServicios.services.mqtt.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MqttOperationResultInfo {
    @SerializedName("importe")
    private Double amount;
    @SerializedName("ahorro")
    private Double saving;
    /**
     * This is an int while amount and saving are Double. A missing codigo key therefore leaves 0
     * here, while missing amounts stay null, so callers must null-check those before unboxing.
     */
    @SerializedName("codigo")
    private int errorCode;
    @SerializedName("tarjetasFidelizacion")
    private List<String> loyaltyCardIds;

    public MqttOperationResultInfo(Double amount, Double saving, int errorCode, List<String> loyaltyCardIds) {
        this.amount = amount;
        this.saving = saving;
        this.errorCode = errorCode;
        this.loyaltyCardIds = loyaltyCardIds;
    }

    public MqttOperationResultInfo() {

    }

    public Double getAmount() {
        return amount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this object.
     */
    public List<String> getLoyaltyCardIds() {
        return loyaltyCardIds;
    }

    public Double getSaving() {
        return saving;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setLoyaltyCardIds(List<String> loyaltyCardIds) {
        this.loyaltyCardIds = loyaltyCardIds;
    }

    public void setSaving(Double saving) {
        this.saving = saving;
    }

    @Override
    public String toString() {
        return "MqttOperationResultInfo{" +
                "amount=" + amount +
                ", saving=" + saving +
                ", errorCode=" + errorCode +
                ", loyaltyCardIds=" + loyaltyCardIds +
                '}';
    }
}
