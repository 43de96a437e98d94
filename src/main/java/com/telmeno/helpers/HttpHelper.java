package com.telmeno.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP transfers of the SDK's files: uploads as multipart POST, downloads to a file (optionally
 * only when modified since a date), and the size of a remote file.
 */
public class HttpHelper {

    public final Context context;
    public OkHttpClient client;

    public HttpHelper(Context context, boolean followRedirects) {
        this.context = context;
        this.client = new OkHttpClient.Builder().followRedirects(followRedirects).build();
    }

    /**
     * The HTTP client handed to the engine.
     */
    public class HttpClient {
    }

    public static boolean checkHttpResponse(Response response) {
        return response != null && response.isSuccessful();
    }

    public void setHttpProxy(String host, int port, final String username, final String password, boolean useProxy) {
        OkHttpClient.Builder builder = client.newBuilder();
        if (useProxy && host != null) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
            if (username != null) {
                builder.proxyAuthenticator((route, response) -> response.request().newBuilder()
                        .header("Proxy-Authorization", Credentials.basic(username, password == null ? "" : password)).build());
            }
        } else {
            builder.proxy(Proxy.NO_PROXY);
        }
        client = builder.build();
    }

    /**
     * Posts the file to the url given as key; params alternate field names and values. Never
     * null.
     */
    public Response uploadFile(String filePath, String key, String[] params) {
        File file = new File(filePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.addFormDataPart(params[i], params[i + 1]);
        }
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(key).post(body.build()).build();
        try {
            Response response = client.newCall(request).execute();
            response.close();
            return response;
        } catch (Exception e) {
            // The failure is answered as a response with code 0, so the caller can log its reason.
            Log.alwaysError(HttpHelper.class.getName(), "uploadFile " + key + " : " + e);
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(0).message(e.toString()).build();
        }
    }

    /**
     * Writes the body to fileName on a 200 answer; a non-empty date asks only for a newer file.
     */
    public Response downloadFile(String url, String fileName, String date) {
        Request.Builder request = new Request.Builder().url(url);
        if (date != null && !date.isEmpty()) {
            request.header("If-Modified-Since", date);
        }
        try {
            Response response = client.newCall(request.build()).execute();
            if (response.code() == 200 && response.body() != null) {
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(fileName)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            return response;
        } catch (Exception e) {
            Log.alwaysError(HttpHelper.class.getName(), "downloadFile " + url + " : " + e);
            return null;
        }
    }

    /**
     * The Content-Length of a HEAD request, or -1.
     */
    public long getFileSize(String uri) {
        try (Response response = client.newCall(new Request.Builder().url(uri).head().build()).execute()) {
            String length = response.header("Content-Length");
            return response.isSuccessful() && length != null ? Long.parseLong(length) : -1;
        } catch (Exception e) {
            Log.alwaysError(HttpHelper.class.getName(), "getFileSize " + uri + " : " + e);
            return -1;
        }
    }
}
