/*
 * Runs one direct card payment for a payment screen and reports the outcome to the app.
 * submitPayment shows the view's loading state, wraps the card number, CVV and expiry date into a
 * task input, and hands it with the DirectPaymentTask to the config provider's execute. The
 * callback then reports through the static TPVV.mCallback and closes the view. cancel reports a
 * fixed cancellation error the same way. TPVV.mCallback is shared static state read at report
 * time, so it has to be set before a payment finishes or is cancelled, or the call throws a
 * NullPointerException.
 */
package com.lorlavan.tpvvinapplibrary.directPayment;

import android.content.Context;

import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.IPaymentResult;
import com.lorlavan.tpvvinapplibrary.PaymentConfigProvider;
import com.lorlavan.tpvvinapplibrary.ResultResponse;
import com.lorlavan.tpvvinapplibrary.TPVV;
import com.lorlavan.tpvvinapplibrary.UseCase;
import com.lorlavan.tpvvinapplibrary.directPayment.response.ResponseData;
import com.lorlavan.tpvvinapplibrary.directPayment.request2.DirectPaymentTask;
import com.lorlavan.tpvvinapplibrary.directPayment.model.DirectPaymentData;

public final class DirectPaymentHandler implements PaymentContract.PaymentPresenter {
    private final Context context;
    private final PaymentConfigProvider client;
    public final PaymentContract.PaymentView ui;
    private final DirectPaymentTask request;

    public DirectPaymentHandler(PaymentConfigProvider client, PaymentContract.PaymentView view, DirectPaymentTask directPaymentTask, Context context) {
        this.client = client;
        this.ui = view;
        this.request = directPaymentTask;
        this.context = context;
    }

    @Override
    public final void submitPayment(String cardNumber, String cvv, String expiryDate) {
        this.ui.showLoading();
        DirectPaymentTask.PaymentInput paymentInput = new DirectPaymentTask.PaymentInput(new DirectPaymentData(cardNumber, cvv, expiryDate));
        // Both callback methods cast their argument to PaymentResult, so any other object type
        // throws ClassCastException before the app is told anything.
        this.client.execute(this.request, paymentInput, new UseCase.UseCaseCallback() {
            @Override
            public final void onSuccess(Object obj) {
                DirectPaymentTask.PaymentResult paymentResult = (DirectPaymentTask.PaymentResult) obj;
                IPaymentResult callback = TPVV.mCallback;
                ResponseData data = paymentResult.response;
                ResultResponse result = toResultResponse(data);
                // On both success and error the result is reported before closeScreen, so the app
                // hears the outcome before the view closes.
                callback.paymentResultOK(result);
                DirectPaymentHandler.this.ui.closeScreen();
            }

            @Override
            public final void onError(Object obj) {
                DirectPaymentTask.PaymentResult paymentResult = (DirectPaymentTask.PaymentResult) obj;
                TPVV.mCallback.paymentResultKO(paymentResult.error);
                DirectPaymentHandler.this.ui.closeScreen();
            }
        });
    }

    @Override
    public final void cancel() {
        // Cancelling reports a paymentResultKO with the code paired to the
        // OPERATION_CANCELED_BY_USER message, so the app handles it through the same path as any
        // other failed payment.
        TPVV.mCallback.paymentResultKO(new ErrorResponse("5548", "OPERATION_CANCELED_BY_USER"));
        this.ui.closeScreen();
    }

    /**
     * The gateway's answer as the app receives it.
     */
    public static ResultResponse toResultResponse(ResponseData data) {
        // Copies each gateway field onto the app-facing ResultResponse one to one. Extra
        // parameters arrive as a JSON string, or as null when there were none. A null data throws
        // NullPointerException on the first read.
        ResultResponse result = new ResultResponse();
        result.setResponseCode(data.response);
        result.setAmount(data.amount);
        result.setCurrency(data.currency);
        result.setOrder(data.order);
        result.setSignature(data.signature);
        result.setMerchantCode(data.merchantCode);
        result.setTerminal(data.terminal);
        result.setAuthorisationCode(data.authorisationCode);
        result.setTransactionType(data.transactionType);
        result.setSecurePayment(data.securePayment);
        result.setLanguage(data.language);
        result.setCardNumber(data.cardNumber);
        result.setCardType(data.cardType);
        result.setCardCountry(data.cardCountry);
        result.setDate(data.date);
        result.setHour(data.hour);
        result.setIdentifier(data.identifier);
        result.setMerchantData(data.merchantData);
        result.setExpiryDate(data.expiryDate);
        result.setCardBrand(data.cardBrand);
        result.setExtraParams(data.getExtraParams());
        return result;
    }
}
