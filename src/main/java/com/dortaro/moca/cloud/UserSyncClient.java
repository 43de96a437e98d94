/*
 * Fetches a user's data from the user sync endpoint. sync first checks that the SDK is
 * initialized, then builds the URL from the user id, digest and refresh flag, opens a GET
 * connection with the application key and a token header, and delegates the request and response
 * handling to JsonSyncClient. Malformed URL and I/O errors also reach the caller through the
 * listener, as HTTPClientError and Unknown failures, rather than as exceptions.
 */
package com.dortaro.moca.cloud;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.common.AsyncTaskListener;
import com.dortaro.moca.utils.Strings;
import com.dortaro.moca.utils.logger.MLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * @hide
 */
public class UserSyncClient {

    /**
     * The token input is the app key, the user id and the app secret concatenated; unlike the tag
     * client there is no fallback to the instance id, so a null userID becomes the text "null" in
     * that string.
     */
    private static HttpURLConnection getHttpURLConnection(String userID, URL url) throws IOException {
        String appKey = MOCA.getAppKey();
        String appSecret = MOCA.getAppSecret();
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setRequestMethod("GET");
        urlConn.setRequestProperty("X-MOCA-Application-Key", appKey);
        String token = Strings.md5(appKey+userID+appSecret);
        urlConn.setRequestProperty("X-MOCA-Payload-Token", token);
        return urlConn;
    }

    private static URL getUrl(String userID, String digest, boolean refresh) throws MalformedURLException {
        return new URL(URLs.getInstance().getUserSyncUrl(userID, digest, refresh));
    }

    public static void sync(String userId, AsyncTaskListener<JSONObject, MOCAException> listener, String digest, boolean refresh) {
        try {
            syncUser(userId, listener, digest, refresh);
        } catch (MalformedURLException e) {
            listener.failure(new MOCAException(MOCAException.ErrorCode.HTTPClientError, e.getMessage()));
        } catch (IOException e) {
            MLog.e("Error while syncing tags. Ignore and continue...");
            listener.failure(new MOCAException(MOCAException.ErrorCode.Unknown, e.getMessage()));
        }
    }

    private static void syncUser(String userId, AsyncTaskListener<JSONObject, MOCAException> listener, String digest, boolean refresh) throws IOException {
        // Stops with an Unknown failure before any URL or connection is built when the SDK is not
        // initialized.
        if(!MOCA.initialized()) {
            MLog.e("MOCA SDK is not initialized.");
            listener.failure(new MOCAException(MOCAException.ErrorCode.Unknown, "MOCA SDK is not initialized."));
            return;
        }
        HttpURLConnection httpURLConnection = getHttpURLConnection(userId, getUrl(userId, digest, refresh));
        JsonSyncClient.sync(listener, httpURLConnection);
    }
}
