/*
 * Top-level request body that Gson writes: the bundle string, the merchant parameters under
 * datosPeticion, and version and so values that start as fixed strings unless code overwrites
 * them.
 */
package com.lorlavan.tpvvinapplibrary.directPayment.request;

import com.google.gson.annotations.SerializedName;

public class RequestEnvelope {

    @SerializedName("bundle")
    public String bundle;
    @SerializedName("datosPeticion")
    public MerchantRequestParams requestData;

    @SerializedName("version")
    public String version = "2.2.1";
    @SerializedName("so")
    public String platform = "Android";
}
