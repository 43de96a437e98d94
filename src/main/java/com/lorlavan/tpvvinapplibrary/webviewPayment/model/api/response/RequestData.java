package com.lorlavan.tpvvinapplibrary.webviewPayment.model.api.response;

import android.net.Uri;

/**
 * Holds the target url with the merchant parameters and signature posted there.
 */
public final class RequestData {
    public String url;
    public String merchantParameters;
    public String signature;

    public RequestData(String url, String merchantParameters, String signature) {
        this.url = url;
        this.merchantParameters = merchantParameters;
        this.signature = signature;
    }

    /** The form body posted to the payment page: the merchant parameters and their signature. */
    public final byte[] toBytes() {
        return new Uri.Builder().appendQueryParameter("merchantParameters", merchantParameters)
                .appendQueryParameter("signature", signature).build().getEncodedQuery().getBytes();
    }
}
