/*
 * Holds a signature and the JSON text it signs, which Gson writes under the keys firma and
 * mensaje.
 */
package com.lorlavan.tpvvinapplibrary.model;

import com.google.gson.annotations.SerializedName;

public class SignedPayload {

    @SerializedName("firma")
    private String signature;

    @SerializedName("mensaje")
    private String message;



    public SignedPayload(String signature, String message) {
        this.signature = signature;
        this.message = message;
    }
}
