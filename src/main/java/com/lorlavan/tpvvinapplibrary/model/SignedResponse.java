/*
 * Gson fills this from a reply's firma and mensaje keys.
 */
package com.lorlavan.tpvvinapplibrary.model;

import com.google.gson.annotations.SerializedName;

public class SignedResponse {

    @SerializedName("firma")
    private String signature;

    @SerializedName("mensaje")
    public String message;
}
