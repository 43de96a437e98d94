package com.lorlavan.tpvvinapplibrary.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.core.AsyncRequester;

/**
 * Clase - Anonima
 */
public final class VolleyRequester$2 implements Response.ErrorListener {

    public final AsyncRequester.Callback callback;
    public final VolleyRequester outer;

    public VolleyRequester$2(VolleyRequester outer, AsyncRequester.Callback callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error1) {
        String code = "";
        if (error1 instanceof TimeoutError || error1 instanceof NoConnectionError) {
            code = "TIME_OUT";
        } else if (error1 instanceof AuthFailureError) {
            code = "AUTH_FAILURE_ERROR";
        } else if (error1 instanceof ServerError) {
            code = "SERVER_ERROR";
        } else if (error1 instanceof NetworkError) {
            code = "NETWORK_ERROR";
        } else if (error1 instanceof ParseError) {
            code = "PARSE_ERROR";
        }
        callback.onError(new ErrorResponse("5550", code));
    }
}
