/*
 * Gson-mapped holder for four text fields: idOperacion, merchantCode, tokenTarjeta and importe.
 * Each field is read from the JSON key given in its SerializedName. The getters and setters only
 * read and write these fields, with no checks or conversion.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp.model;

import com.google.gson.annotations.SerializedName;

public class ResponseFuelFail {
    @SerializedName("idOperacion")
     private String idOperacion;

    @SerializedName("merchantCode")
     private String merchantCode;

    @SerializedName("tokenTarjeta")
     private String tokenTarjeta;

    /**
     * An amount kept as a string, with no parsing or format check here.
     */
    @SerializedName("importe")
     private String importe;

    /**
     * Stores the four arguments as given, with no null checks.
     */
    public ResponseFuelFail(String idOperacion, String merchantCode, String tokenTarjeta, String importe) {
        this.idOperacion = idOperacion;
        this.merchantCode = merchantCode;
        this.tokenTarjeta = tokenTarjeta;
        this.importe = importe;
    }

    public String getIdOperacion() {
        return idOperacion;
    }

    public String getImporte() {
        return importe;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getTokenTarjeta() {
        return tokenTarjeta;
    }

    public void setIdOperacion(String idOperacion) {
        this.idOperacion = idOperacion;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setTokenTarjeta(String tokenTarjeta) {
        this.tokenTarjeta = tokenTarjeta;
    }

    @Override
    public String toString() {
        // Prints all four fields, tokenTarjeta included, so its full value appears wherever this
        // string is logged.
        return "ResponseFuelFail{" +
                "idOperacion='" + idOperacion + '\'' +
                ", merchantCode='" + merchantCode + '\'' +
                ", tokenTarjeta='" + tokenTarjeta + '\'' +
                ", importe='" + importe + '\'' +
                '}';
    }
}
