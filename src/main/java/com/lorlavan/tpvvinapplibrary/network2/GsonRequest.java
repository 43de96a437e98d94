/*
 * Volley calls getParams to build the POST body, then parseNetworkResponse on a worker thread to
 * decode the answer, then deliverResponse with the result.
 */
package com.lorlavan.tpvvinapplibrary.network2;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Posts its parameters as a form and reads the JSON answer into the given class with Gson.
 */
public class GsonRequest<T> extends Request<T> {

    private final Class<T> type;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> type, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.type = type;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset takes the charset named in Content-Type and falls back to UTF-8, so
            // "text/plain; charset=ISO-8859-1" is decoded as Latin-1.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new Gson().fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Bad JSON or an unknown charset becomes a ParseError, which Volley hands to the error
            // listener instead of deliverResponse.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley's default delivery runs this on the main thread.
        listener.onResponse(response);
    }
}
