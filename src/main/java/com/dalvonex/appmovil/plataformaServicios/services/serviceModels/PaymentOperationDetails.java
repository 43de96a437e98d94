/*
 * Carries the details of a payment operation, namely the payment method as a PaymentInfoMqtt, an
 * establishment, an amount and a timeout, for Gson to map to and from JSON.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.PaymentInfoMqtt;
import com.google.gson.annotations.SerializedName;

public class PaymentOperationDetails {

    @SerializedName("medioPago")
    private PaymentInfoMqtt paymentMethod;
    @SerializedName("establecimiento")
    private String establishment;
    /**
     * Boxed Double and Float keep a missing amount or timeout as null; unboxing either into a
     * primitive double or float then throws NullPointerException.
     */
    @SerializedName("importe")
    private Double amount;
    @SerializedName("timeout")
    private Float timeout;

    public PaymentOperationDetails() {
    }

    public Double getAmount() {
        return amount;
    }

    public String getEstablishment() {
        return establishment;
    }

    public PaymentInfoMqtt getPaymentMethod() {
        return paymentMethod;
    }

    public Float getTimeout() {
        return timeout;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setEstablishment(String establishment) {
        this.establishment = establishment;
    }

    public void setPaymentMethod(PaymentInfoMqtt paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setTimeout(Float timeout) {
        this.timeout = timeout;
    }

    /**
     * Stores each argument as given, so nulls pass through and the getters return them unchanged.
     */
    public PaymentOperationDetails(PaymentInfoMqtt paymentMethod, String establishment, Double amount, Float timeout) {
        this.paymentMethod = paymentMethod;
        this.establishment = establishment;
        this.amount = amount;
        this.timeout = timeout;
    }
}
