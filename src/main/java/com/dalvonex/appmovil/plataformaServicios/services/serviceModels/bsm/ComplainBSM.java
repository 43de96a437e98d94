/*
 * Holds a Gson-mapped record with a catalogue-item section, a numeric result, a cancellable flag,
 * a registration, a security id, a reason text, a limit date string and a price, each bound to a
 * Spanish JSON key through @SerializedName. Every field is a boxed type, so a key missing from the
 * JSON leaves its field null after deserialization. Only getCancellable replaces that null with a
 * default; the other getters pass null through to callers.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm;

import com.google.gson.annotations.SerializedName;

public class ComplainBSM {

    /**
     * Same parse and display patterns as Parkingmeter. The 'Z' is quoted, so a parser built from
     * DATE_FORMAT_IN reads it as a literal letter and needs its time zone set explicitly for the
     * value to count as UTC.
     */
    public static final String DATE_FORMAT_IN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DATE_FORMAT_OUT = "dd/MM/yyyy - HH:mm:ss";

    @SerializedName("tramo")
    private CatalogueItemBSM section;
    @SerializedName("resultado")
    private Integer result;
    @SerializedName("cancelable")
    private Boolean cancellable;
    @SerializedName("matricula")
    private String registration;
    @SerializedName("seguridadId")
    private String securityId;
    @SerializedName("razonNoCancelacion")
    private String noCancellationReason;
    @SerializedName("fechaMaximaCancelacion")
    private String limitDate;
    @SerializedName("precioCancelacion")
    private Double price;

    public ComplainBSM() { }

    public ComplainBSM(CatalogueItemBSM section, Integer result, Boolean cancellable, String registration, String securityId, String noCancellationReason, String limitDate, Double price) {
        this.section = section;
        this.result = result;
        this.cancellable = cancellable;
        this.registration = registration;
        this.securityId = securityId;
        this.noCancellationReason = noCancellationReason;
        this.limitDate = limitDate;
        this.price = price;
    }

    /**
     * Returns false for a null flag, so a response without the key reads as not cancellable and
     * callers can unbox the result without a null check.
     */
    public Boolean getCancellable() {
        return cancellable != null ? cancellable : false;
    }

    public String getLimitDate() {
        return limitDate;
    }

    public String getNoCancellationReason() {
        return noCancellationReason;
    }

    public Double getPrice() {
        return price;
    }

    public String getRegistration() {
        return registration;
    }

    public Integer getResult() {
        return result;
    }

    public CatalogueItemBSM getSection() {
        return section;
    }

    public String getSecurityId() {
        return securityId;
    }

    public void setCancellable(Boolean cancellable) {
        this.cancellable = cancellable;
    }

    public void setLimitDate(String limitDate) {
        this.limitDate = limitDate;
    }

    public void setNoCancellationReason(String noCancellationReason) {
        this.noCancellationReason = noCancellationReason;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public void setSection(CatalogueItemBSM section) {
        this.section = section;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    @Override
    public String toString() {
        return "ComplainBSM{" +
                "section=" + section +
                ", result=" + result +
                ", cancelable=" + cancellable +
                ", registration='" + registration + '\'' +
                ", securityId='" + securityId + '\'' +
                ", noCancellationReason='" + noCancellationReason + '\'' +
                ", limitDate='" + limitDate + '\'' +
                ", price=" + price +
                '}';
    }

}
