/*
 * Maps a payment card number and its type to and from the JSON keys numeroTarjeta and alias
 * through Gson.
 */
package com.dalvonex.appmovil.plataformaServicios.services.mqtt.models;

import com.google.gson.annotations.SerializedName;

public class PaymentInfoMqtt {
    @SerializedName("numeroTarjeta")
    private String cardNumber;
    /**
     * The JSON key alias fills paymentType, so renaming either side breaks the mapping.
     */
    @SerializedName("alias")
    private String paymentType;

    public PaymentInfoMqtt(String cardNumber, String paymentType) {
        this.cardNumber = cardNumber;
        this.paymentType = paymentType;
    }

    public PaymentInfoMqtt() {

    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
}
