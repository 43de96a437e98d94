/*
 * Holds one refund record as Gson reads or writes it. Each private field is bound to a Spanish
 * JSON key through @SerializedName, so renaming a Java field leaves the wire format unchanged, but
 * editing an annotation changes it. Gson uses the no-argument constructor to create an empty
 * instance and then fills its fields by reflection. The nine-argument constructor and the setters
 * serve code that builds a refund by hand, and no field is parsed or validated here.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class Refund {

    /**
     * The identifiers, the date and the hour stay as raw strings exactly as received, and nothing
     * here converts them to numbers or time types.
     */
    @SerializedName("numAutorizacion")
    private String authorizationId;
    @SerializedName("numOperacion")
    private String operationId;
    @SerializedName("fecha")
    private String date;
    @SerializedName("hora")
    private String hour;
    @SerializedName("pan")
    private String pan;
    @SerializedName("numTarjeta")
    private String cardNumber;
    @SerializedName("comercio")
    private String establishment;
    /**
     * This is a boxed Double, so a response without "importeServicio" leaves it null rather than
     * 0, and callers that unbox it must check for null first.
     */
    @SerializedName("importeServicio")
    private Double amount;
    @SerializedName("bandera")
    private String flag;

    public Refund() {
    }

    public Double getAmount() {
        return amount;
    }

    public String getAuthorizationId() {
        return authorizationId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getDate() {
        return date;
    }

    public String getEstablishment() {
        return establishment;
    }

    public String getFlag() {
        return flag;
    }

    public String getHour() {
        return hour;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getPan() {
        return pan;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEstablishment(String establishment) {
        this.establishment = establishment;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    @Override
    public String toString() {
        return "Refund{" +
                "authorizationId='" + authorizationId + '\'' +
                ", reservationId='" + operationId + '\'' +
                ", establishment='" + establishment + '\'' +
                ", date='" + date + '\'' +
                ", hour='" + hour + '\'' +
                ", pan='" + pan + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", flag='" + flag + '\'' +
                ", amount=" + amount +
                '}';
    }

    /**
     * The argument order differs from the field order: establishment comes after cardNumber and
     * before amount. Positional callers must follow this signature, not the field list.
     */
    public Refund(String authorizationId, String operationId, String date, String hour, String pan, String cardNumber, String establishment, Double amount, String flag) {
        this.authorizationId = authorizationId;
        this.operationId = operationId;
        this.date = date;
        this.hour = hour;
        this.pan = pan;
        this.cardNumber = cardNumber;
        this.establishment = establishment;
        this.amount = amount;
        this.flag = flag;
    }
}
