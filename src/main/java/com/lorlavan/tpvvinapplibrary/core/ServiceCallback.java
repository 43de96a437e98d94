/*
 * Adapts a request's answer for a ServiceHolder.ResponseCallback. A success must be a
 * SignedResponse: its message text is parsed as a JSON object and mapped by Gson into the type
 * that a GsonSigner for PaymentResponse holds. A failure must already be an ErrorResponse and is
 * passed through.
 */
package com.lorlavan.tpvvinapplibrary.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.model.SignedResponse;
import com.lorlavan.tpvvinapplibrary.signing.GsonSigner;
import com.lorlavan.tpvvinapplibrary.webviewPayment.model.api.response.PaymentResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase - Anonima
 */
public final class ServiceCallback implements AsyncRequester.Callback {

    public final ServiceHolder.ResponseCallback callback;
    public final ServiceHolder holder;

    public ServiceCallback(ServiceHolder holder, ServiceHolder.ResponseCallback callback) {
        this.holder = holder;
        this.callback = callback;
    }

   @Override
    public  final void onSuccess(Object obj) {
        PaymentResponse WSResponse = null;
        SignedResponse response = (SignedResponse) obj;
        WSResponse = new PaymentResponse();

        try {
            GsonSigner<PaymentResponse> gs = new GsonSigner<>(PaymentResponse.class);
            // JSONObject rejects text that is not one JSON object, such as "[]". That lands in the
            // catch, which reports code 5548 with MAPPING_ERROR and returns so onSuccess is not
            // also called.
            JSONObject json = new JSONObject(response.message.toString());
            Gson gson = new GsonBuilder().create();
            WSResponse = gson.fromJson(json.toString(), gs.type);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(new ErrorResponse("5548", "MAPPING_ERROR"));
            return;
        }
        callback.onSuccess(WSResponse);
    }

    @Override
    public final void onError(Object obj) {
        ErrorResponse error = (ErrorResponse) obj;
        callback.onError(error);
    }
}
