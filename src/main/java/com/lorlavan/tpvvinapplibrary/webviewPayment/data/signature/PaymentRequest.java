package com.lorlavan.tpvvinapplibrary.webviewPayment.data.signature;

import com.lorlavan.tpvvinapplibrary.UseCase;

/**
 * The request values of the signature step. They carry nothing: PaymentSigner reads the payment
 * from TPVVConfiguration.
 */
public final class PaymentRequest implements UseCase.RequestValues {
}
