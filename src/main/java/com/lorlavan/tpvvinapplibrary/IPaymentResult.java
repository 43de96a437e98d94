package com.lorlavan.tpvvinapplibrary;

/**
 * Implemented by the app: receives the outcome of a payment.
 */
public interface IPaymentResult {

    void paymentResultOK(ResultResponse result);

    void paymentResultKO(ErrorResponse error);
}
