package com.lorlavan.tpvvinapplibrary.directPayment.model;

/**
 * The card data typed on the direct-payment screen; the expiry date as YYMM.
 */
public final class DirectPaymentData {
    public String pan;
    public String cvv2;
    public String expiryDate;

    public DirectPaymentData(String pan, String cvv2, String expiryDate) {
        this.pan = pan;
        this.cvv2 = cvv2;
        this.expiryDate = expiryDate;
    }
}
