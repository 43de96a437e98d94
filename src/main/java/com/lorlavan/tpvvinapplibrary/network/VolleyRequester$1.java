package com.lorlavan.tpvvinapplibrary.network;

import com.android.volley.Response;
import com.lorlavan.tpvvinapplibrary.core.AsyncRequester;
import com.lorlavan.tpvvinapplibrary.model.SignedResponse;

/**
 * Clase - Anonima
 */
public final class VolleyRequester$1 implements Response.Listener {

    public final AsyncRequester.Callback callback;
    public final VolleyRequester outer;

    public VolleyRequester$1(VolleyRequester outer, AsyncRequester.Callback callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object obj) {
        SignedResponse response = (SignedResponse) obj;
        callback.onSuccess(response);
    }
}
