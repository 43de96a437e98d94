package com.lorlavan.tpvvinapplibrary.network2;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.lorlavan.tpvvinapplibrary.R;

/**
 * Keeps the library's one Volley queue. Its requests go to the address that the setting
 * tpvv_gateway_url names, in place of the gateway host written in the code.
 */
public final class RequestQueueManager {

    private static RequestQueueManager instance;

    private final RequestQueue requestQueue;

    private RequestQueueManager(final Context context) {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                return gatewayUrl(context, url);
            }
        })));
        requestQueue.start();
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * The url with its scheme and host replaced by the setting; the path stays.
     */
    public static String gatewayUrl(Context context, String url) {
        return url.replaceFirst("^https?://[^/]+", context.getString(R.string.tpvv_gateway_url));
    }
}
