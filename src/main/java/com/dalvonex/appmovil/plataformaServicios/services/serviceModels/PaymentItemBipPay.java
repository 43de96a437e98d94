/*
 * Describes one stored payment method as Gson reads it, mapping Spanish JSON keys onto English
 * field names, with the card number and expiry kept as unparsed strings; instances come from the
 * empty constructor plus setters or from the four-argument constructor.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class PaymentItemBipPay {

    @SerializedName("idMedioPago")
    private String paymentId;

    @SerializedName("numeroTarjeta")
    private String cardNumber;

    @SerializedName("fechaCaducidad")
    private String expireDate;

    /**
     * Primitive, so it stays false when the profesional key is missing or null; the Java spelling
     * professinal also fixes the names of its getter and setter.
     */
    @SerializedName("profesional")
    private boolean professinal;

    public PaymentItemBipPay() {
    }

    public PaymentItemBipPay(String paymentId, String cardNumber, String expireDate, boolean professinal) {
        this.paymentId = paymentId;
        this.cardNumber = cardNumber;
        this.expireDate = expireDate;
        this.professinal = professinal;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public boolean isProfessinal() {
        return professinal;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setProfessinal(boolean professinal) {
        this.professinal = professinal;
    }

    @Override
    public String toString() {
        // Prints every field exactly as stored, including the full card number string.
        return "PaymentItemBipPay{" +
                "paymentId='" + paymentId + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", professinal=" + professinal +
                '}';
    }
}
