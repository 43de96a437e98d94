package com.lorlavan.tpvvinapplibrary.directPayment.model;

/**
 * Holds the target url with the merchant parameters and signature posted there.
 */
public final class DirectPaymentData {
    public String url;
    public String merchantParameters;
    public String signature;

    public DirectPaymentData(String url, String merchantParameters, String signature) {
        this.url = url;
        this.merchantParameters = merchantParameters;
        this.signature = signature;
    }
}
