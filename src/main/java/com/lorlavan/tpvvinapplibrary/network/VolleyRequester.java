/*
 * Sends AsyncRequester requests through Volley. execute wraps the JSON parameters in one entry,
 * queues a request that expects a SignedResponse, and gives it two listeners that both report to
 * the same Callback. Success passes on the SignedResponse untouched, and any Volley failure
 * becomes an ErrorResponse with code 5550 and a text naming the error kind. One instance is shared
 * and keeps the Context from the first getInstance call.
 */
package com.lorlavan.tpvvinapplibrary.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.core.AsyncRequester;
import com.lorlavan.tpvvinapplibrary.model.SignedResponse;
import com.lorlavan.tpvvinapplibrary.network2.GsonRequest;
import com.lorlavan.tpvvinapplibrary.network2.RequestQueueManager;

import java.util.HashMap;

import org.json.JSONObject;

public final class VolleyRequester implements AsyncRequester {

    private static VolleyRequester instance;

    private final Context context;

    private VolleyRequester(Context context) {
        this.context = context;
    }

    public static synchronized VolleyRequester getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequester(context);
        }
        return instance;
    }

    @Override
    public final void execute(Object url, Object parameters, final Callback callback) {

        JSONObject container = (JSONObject) parameters;

        final HashMap<String, String> params = new HashMap<>();
        // The whole JSON text becomes the value of the single datoEntrada entry in the map given
        // to GsonRequest.
        params.put("datoEntrada", container.toString());
        Request request = new GsonRequest<>(
                (String) url,
                SignedResponse.class,
                params,
                new SignedResponseListener(this, callback),
                new VolleyErrorListener(this, callback)
        );

        // Starts with a 20000 ms timeout and allows one retry; Volley grows the timeout by the 1.0
        // multiplier, so the retry waits 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        RequestQueueManager.getInstance(context).getRequestQueue().add(request);


    }

    /** Hands the signed response to the callback. */
    public static final class SignedResponseListener implements Response.Listener {

        public final AsyncRequester.Callback callback;
        public final VolleyRequester requester;

        public SignedResponseListener(VolleyRequester requester, AsyncRequester.Callback callback) {
            this.requester = requester;
            this.callback = callback;
        }

        @Override
        public final void onResponse(Object obj) {
            SignedResponse response = (SignedResponse) obj;
            // Passes the reply on unparsed, leaving the mapping to ServiceHolder.ServiceCallback.
            callback.onSuccess(response);
        }
    }

    /** Hands the callback an error whose code names the kind of Volley error. */
    public static final class VolleyErrorListener implements Response.ErrorListener {

        public final AsyncRequester.Callback callback;
        public final VolleyRequester requester;

        public VolleyErrorListener(VolleyRequester requester, AsyncRequester.Callback callback) {
            this.requester = requester;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            // The checks run in order: NoConnectionError is a Volley NetworkError, so testing it
            // first reports TIME_OUT rather than NETWORK_ERROR. Any other VolleyError keeps this
            // initial code.
            String code = "";
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                code = "TIME_OUT";
            } else if (error instanceof AuthFailureError) {
                code = "AUTH_FAILURE_ERROR";
            } else if (error instanceof ServerError) {
                code = "SERVER_ERROR";
            } else if (error instanceof NetworkError) {
                code = "NETWORK_ERROR";
            } else if (error instanceof ParseError) {
                code = "PARSE_ERROR";
            }
            // Every kind shares code 5550; for example, a TimeoutError yields
            // ErrorResponse("5550", "TIME_OUT").
            callback.onError(new ErrorResponse("5550", code));
        }
    }
}
