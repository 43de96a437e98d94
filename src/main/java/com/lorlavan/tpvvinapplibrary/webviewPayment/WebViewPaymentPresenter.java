/*
 * Each outcome ends the screen. A signing failure, a back press and a KO answer go through finish
 * to paymentResultKO, while an OK answer goes to paymentResultOK, and closeScreen follows either
 * way. TPVV.mCallback must already be set, as TPVV.doWebViewPayment does, before any outcome
 * arrives.
 */
package com.lorlavan.tpvvinapplibrary.webviewPayment;

import android.content.Context;

import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.PaymentConfigProvider;
import com.lorlavan.tpvvinapplibrary.TPVV;
import com.lorlavan.tpvvinapplibrary.UseCase;
import com.lorlavan.tpvvinapplibrary.directPayment.DirectPaymentHandler;
import com.lorlavan.tpvvinapplibrary.directPayment.response.ResponseData;
import com.lorlavan.tpvvinapplibrary.network2.RequestQueueManager;
import com.lorlavan.tpvvinapplibrary.webviewPayment.data.signature.PaymentRequest;
import com.lorlavan.tpvvinapplibrary.webviewPayment.signature.PaymentSigner;

import java.util.HashMap;

/**
 * Web-view payment: has the payment signed, posts the signed form to the gateway's page, and
 * reports the page's answer, an error or a cancellation to TPVV.mCallback before closing.
 */
public final class WebViewPaymentPresenter implements WebViewPaymentContract.Presenter, TPVVWebViewClient.Callback {

    private final WebViewPaymentContract.View2 view;
    private final PaymentRequest request;
    private final PaymentSigner signer;
    private final PaymentConfigProvider client;

    public WebViewPaymentPresenter(WebViewPaymentContract.View2 view, PaymentRequest request, PaymentSigner signer,
                                   PaymentConfigProvider client) {
        this.view = view;
        this.request = request;
        this.signer = signer;
        this.client = client;
    }

    @Override
    public void loadPaymentUrl(final String url) {
        // The bar stays until the page finishes loading, when TPVVWebViewClient hides it, or until
        // the screen closes.
        view.showProgressBar();
        // The callback expects the signer to report a PaymentSigner.SignResult both ways, reading
        // body on success and error on failure; any other type fails the cast.
        client.execute(signer, request, new UseCase.UseCaseCallback() {
            // Only the path of url survives: gatewayUrl swaps its scheme and host for the
            // tpvv_gateway_url setting before the signed body is posted.
            @Override
            public void onSuccess(Object response) {
                // The view is the activity; the setting that names the gateway is read through it.
                view.postPaymentForm(WebViewPaymentPresenter.this, RequestQueueManager.gatewayUrl((Context) view, url),
                        ((PaymentSigner.SignResult) response).body);
            }

            @Override
            public void onError(Object error) {
                finish(((PaymentSigner.SignResult) error).error);
            }
        });
    }

    @Override
    public void handleBackPress() {
        // A cancel uses code 5548, the same code ServiceCallback gives a mapping failure; only the
        // description tells them apart.
        finish(new ErrorResponse("5548", "OPERATION_CANCELED_BY_USER"));
    }

    @Override
    public void onPaymentResult(boolean paid, HashMap<String, String> answer) {
        ResponseData data = new ResponseData(answer);
        if (paid) {
            TPVV.mCallback.paymentResultOK(DirectPaymentHandler.toResultResponse(data));
            view.closeScreen();
        } else {
            // The KO answer's response value becomes the code, and the description stays null.
            finish(new ErrorResponse(data.response, null));
        }
    }

    private void finish(ErrorResponse error) {
        TPVV.mCallback.paymentResultKO(error);
        view.closeScreen();
    }
}
