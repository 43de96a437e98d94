/*
 * Fetches the tag set from the tag sync endpoint. It builds the URL from the instance id, the
 * optional user id and the digest, opens a GET connection carrying the application key and a token
 * header, and hands that connection to JsonSyncClient, which reports the outcome through the
 * listener. syncTags turns a malformed URL into an HTTPClientError failure and other I/O errors
 * into an Unknown failure instead of throwing.
 */
package com.dortaro.moca.cloud;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.common.AsyncTaskListener;
import com.dortaro.moca.core.MOCAUser;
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
public final class TagSyncClient {

    /**
     * The token input is the app key, then the user's id when a user exists or else the instance
     * id, then the app secret, concatenated in that order and passed to Strings.md5.
     */
    private static HttpURLConnection getHttpURLConnection(URL url) throws IOException {
        String appKey = MOCA.getAppKey();
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setRequestProperty("X-MOCA-Application-Key", appKey);
        // token
        String id = MOCA.getInstance().getId();
        MOCAUser user = MOCA.getUser();
        StringBuilder payloadToken = new StringBuilder(appKey);
        payloadToken.append(user != null ? user.getId() : id);
        payloadToken.append(MOCA.getAppSecret());
        String token = Strings.md5(payloadToken.toString());
        urlConn.setRequestProperty("X-MOCA-Payload-Token", token);
        urlConn.setRequestMethod("GET");
        return urlConn;
    }

    /**
     * With no user, userId stays null, and getTagSyncURL then leaves out the uid parameter.
     */
    private static URL getUrl(String digest) throws MalformedURLException {
        MOCAUser mocaUser = MOCA.getInstance().getUser();
        String userId = mocaUser != null ? mocaUser.getId() : null;
        String instanceId = MOCA.getInstance().getId();
        return new URL(URLs.getInstance().getTagSyncURL(digest, instanceId, userId));
    }

    private static void sync(AsyncTaskListener<JSONObject, MOCAException> listener, String digest) throws IOException {
        HttpURLConnection httpURLConnection = getHttpURLConnection(getUrl(digest));
        JsonSyncClient.sync(listener, httpURLConnection);
    }

    public static void syncTags(AsyncTaskListener<JSONObject, MOCAException> listener, String digest) {
        try {
            sync(listener, digest);
        } catch (MalformedURLException e) {
            listener.failure(new MOCAException(MOCAException.ErrorCode.HTTPClientError, e.getMessage()));
        } catch (IOException e) {
            MLog.e("Error while syncing tags. Ignore and continue...");
            listener.failure(new MOCAException(MOCAException.ErrorCode.Unknown, e.getMessage()));
        }
    }
}
