package com.lorlavan.tpvvinapplibrary.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
        params.put("datoEntrada", container.toString());
        Request request = new GsonRequest<>(
                (String) url,
                SignedResponse.class,
                params,
                new VolleyRequester$1(this, callback),
                new VolleyRequester$2(this, callback)
        );

        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        RequestQueueManager.getInstance(context).getRequestQueue().add(request);


    }


}
