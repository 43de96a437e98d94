/*
 * Holds three text values that Gson maps from the JSON keys importe, merchantCode and
 * tokenTarjeta. Because it is Serializable, the whole object can be passed on as one value.
 */
package com.dalvonex.appmovil.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseMqtt implements Serializable {
    @SerializedName("importe")
    private String importe;
    @SerializedName("merchantCode")
    private String merchantCode;
    @SerializedName("tokenTarjeta")
    private String tokenTarjeta;

    /**
     * Gson uses this no-argument constructor, so any key missing from the JSON leaves its field
     * null.
     */
    public ResponseMqtt() {}

    public String getImporte() {
        return importe;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getTokenTarjeta() {
        return tokenTarjeta;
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

    /**
     * Takes the token first and the amount last, the reverse of the field order, so callers must
     * pass the arguments in this order.
     */
    public ResponseMqtt(String tokenTarjeta, String merchantCode, String importe) {
        this.tokenTarjeta = tokenTarjeta;
        this.merchantCode = merchantCode;
        this.importe = importe;
    }
}
