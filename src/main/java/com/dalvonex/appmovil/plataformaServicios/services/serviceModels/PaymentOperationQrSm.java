/*
 * Carries the result of a payment operation as Gson reads it from JSON, mapping the key in each
 * SerializedName onto an English-named field. Gson builds it through the no-argument constructor
 * and fills the fields directly, so any key missing from the JSON leaves its field null. The
 * six-argument constructor takes values in the order the fields are declared. Getters and setters
 * only read and replace references, with no checks. toString concatenates every field and prints
 * the two nested objects through their own toString.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.MqttConnectionInfo;
import com.google.gson.annotations.SerializedName;

public class PaymentOperationQrSm {

    /**
     * Kept as the raw string from the "qr" key; nothing in this class parses or validates it.
     */
    @SerializedName("qr")
    private String qrCode;
    @SerializedName("pan")
    private String pan;
    @SerializedName("panTexto")
    private String panText;
    @SerializedName("idOperacion")
    private String operationId;
    /**
     * Nested object read from the "mqtt" key; its accessors keep the field's spelling, so callers
     * use getmQTTConection and setmQTTConection.
     */
    @SerializedName("mqtt")
    private MqttConnectionInfo mQTTConection;

    /**
     * Nested object from the "mediosPago" key, left null when the key is absent, like every
     * reference field here.
     */
    @SerializedName("mediosPago")
    private PaymentMethodsBipPay paymentMethods;

    public PaymentOperationQrSm() {
    }

    public PaymentOperationQrSm(String qrCode, String pan, String panText, String operationId, MqttConnectionInfo mQTTConection, PaymentMethodsBipPay paymentMethods) {
        this.qrCode = qrCode;
        this.pan = pan;
        this.panText = panText;
        this.operationId = operationId;
        this.mQTTConection = mQTTConection;
        this.paymentMethods = paymentMethods;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getPan() {
        return pan;
    }

    public String getPanText() {
        return panText;
    }

    public PaymentMethodsBipPay getPaymentMethods() {
        return paymentMethods;
    }

    public String getQrCode() {
        return qrCode;
    }

    public MqttConnectionInfo getmQTTConection() {
        return mQTTConection;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPanText(String panText) {
        this.panText = panText;
    }

    public void setPaymentMethods(PaymentMethodsBipPay paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setmQTTConection(MqttConnectionInfo mQTTConection) {
        this.mQTTConection = mQTTConection;
    }

    @Override
    public String toString() {
        return "PaymentOperationQrSm{" +
                "qrCode='" + qrCode + '\'' +
                ", pan='" + pan + '\'' +
                ", panText='" + panText + '\'' +
                ", reservationId='" + operationId + '\'' +
                ", mQTTConection='" + mQTTConection + '\'' +
                ", paymentMethods='" + paymentMethods + '\'' +
                '}';
    }
}
