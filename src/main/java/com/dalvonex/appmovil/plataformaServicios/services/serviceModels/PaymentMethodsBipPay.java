/*
 * Pairs the identifier of a default payment method with a list of PaymentMethod objects, for Gson
 * to read from and write to JSON.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentMethodsBipPay {

    /**
     * When reading, Gson accepts either "defecto" or "medioPagoDefecto", but it always writes
     * "defecto".
     */
    @SerializedName(value = "defecto", alternate = {"medioPagoDefecto"})
    private String defaultPaymentId;
    @SerializedName("mediosPago")
    private List<PaymentMethod> payments;

    public PaymentMethodsBipPay() {
    }

    public String getDefaultPaymentId() {
        return defaultPaymentId;
    }

    /**
     * Returns the stored list, which stays null if never set, because no constructor creates one.
     */
    public List<PaymentMethod> getPayments() {
        return payments;
    }

    public void setDefaultPaymentId(String defaultPaymentId) {
        this.defaultPaymentId = defaultPaymentId;
    }

    public void setPayments(List<PaymentMethod> payments) {
        this.payments = payments;
    }

    @Override
    public String toString() {
        return "PaymentMethodsBipPay{" +
                "defaultPaymentId='" + defaultPaymentId + '\'' +
                ", payments=" + payments +
                '}';
    }

    public PaymentMethodsBipPay(String defaultPaymentId, List<PaymentMethod> payments) {
        this.defaultPaymentId = defaultPaymentId;
        this.payments = payments;
    }
}
