package com.dortaro.moca.cloud;

import android.os.AsyncTask;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.campaigns.model.CampaignData;
import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.core.Event;
import com.dortaro.moca.core.Instance;
import com.dortaro.moca.core.MOCAInstance;
import com.dortaro.moca.core.MOCAUser;
import com.dortaro.moca.core.PropertyContainer;
import com.dortaro.moca.core.User;
import com.dortaro.moca.reco.core.RecoRequest;
import com.dortaro.moca.reco.core.RecoResponse;
import com.dortaro.moca.utils.Strings;
import com.dortaro.moca.utils.logger.MLog;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud service client facade class. Contains several functions to interact with the MOCA Cloud.
 */
public final class MOCACloudClient {

    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private static MOCACloudClient mocaCloudClient;
    /**
     * Guards the four task fields below so check, cancel and replace happen as one step.
     */
    private final Object _lock = new Object();
    private final URLs urls;
    private AsyncTask _syncTask;
    private AsyncTask _uploadInstanceTask;
    private AsyncTask _uploadUserTask;
    private AsyncTask _uploadEventsTask;

    private MOCACloudClient() {
        this.urls = URLs.getInstance();
    }

    /**
     * No charset is given, so the platform default charset decodes the bytes.
     */
    private static void copy(InputStream input, Writer output) throws IOException {
        InputStreamReader in = new InputStreamReader(input);
        copy(in, output);
    }

    /**
     * The count is a long so inputs past 2^31 characters do not overflow. It reads in chunks of up
     * to DEFAULT_BUFFER_SIZE chars until read returns -1.
     */
    private static long copyLarge(Reader input, Writer output) throws IOException {
        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * A null encoding falls back to the platform default. An unknown charset name throws
     * UnsupportedEncodingException, an IOException.
     */
    private static void copyStream(InputStream src, Writer dst, String encoding) throws IOException {
        if (encoding == null) {
            copy(src, dst);
        } else {
            InputStreamReader in = new InputStreamReader(src, encoding);
            copy((Reader) in, dst);
        }
    }

    /**
     * Returns the shared client instance, creating it on first use.
     *
     * @return Client instance.
     */
    public static MOCACloudClient get() {
        // The class lock ensures concurrent first calls share a single instance.
        synchronized (MOCACloudClient.class) {
            if (mocaCloudClient == null) {
                mocaCloudClient = new MOCACloudClient();
            }
            return mocaCloudClient;
        }
    }

    /**
     * Get JSON payload from an URL represented by {@code urlStr} argument.
     */
    private static JSONObject getJsonResource(String urlStr) throws MOCAException, JSONException {
        try {
            // A string that cannot be parsed as a URL is reported as a client error before any
            // connection is made.
            URL url = HTTPs.createUrlFromString(urlStr);
            if (url == null) {
                String msg = "Cannot generate proper URL. URL is not valid: " + urlStr;
                MLog.e(msg);
                throw new MOCAException(MOCAException.ErrorCode.HTTPClientError, msg);
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("X-MOCA-Application-Key", MOCA.getAppKey());
            // Only the connect timeout is set here.
            conn.setConnectTimeout(HTTPs.CONNECTION_TIMEOUT_MS);
            return JsonSyncClient.sync(conn);
        } catch (JSONException | MOCAException e) {
            throw e;
        } catch (Exception e) {
            throw new MOCAException(MOCAException.ErrorCode.HTTPError, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Get Recommendation from RecoRequest
     *
     * @param request: {@link RecoRequest}
     * @return: {@link RecoResponse}
     * @throws MOCAException
     */
    private RecoResponse getRecommendationsFromCloud(RecoRequest request) throws MOCAException {
        HttpURLConnection conn = null;
        try {
            URL url = HTTPs.createUrlFromString(urls.postRecoURL());
            if (url == null) {
                MLog.e("Something went wrong while creating the Reco URL. Cannot download Recommendations!");
                throw new MOCAException(MOCAException.ErrorCode.HTTPClientError, "Something went wrong while creating the Reco URL. Cannot download Recommendations!");
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("X-MOCA-Application-Key", MOCA.getAppKey());
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(HTTPs.CONNECTION_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Content-Length must count UTF-8 bytes, not characters. For example, "é" is one char
            // but two bytes.
            byte[] outputInBytes = request.toJsonString().getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Length", String.valueOf(outputInBytes.length));
            // The body stream is closed before getResponseCode, which sends the request and waits
            // for the reply.
            try (DataOutputStream os = new DataOutputStream(conn.getOutputStream())) {
                os.write(outputInBytes);
            }

            HTTPs.StatusCode statusCode = HTTPs.getStatusCode(conn.getResponseCode());
            switch (statusCode) {
                case Success:
                    String response = Strings.getAndClose(conn.getInputStream());
                    // A successful but empty body returns null, the same as SuccessNotModified, so
                    // callers cannot tell the two apart.
                    if (response != null && !response.isEmpty()) {
                        return RecoResponse.parse(new JSONObject(response));
                    } else {
                        return null;
                    }
                case ErrorAndRetry:
                    throw new MOCAException(MOCAException.ErrorCode.HTTPServerError, "Server error. Try Again Later.");
                case ErrorAndNoRetry:
                    throw new MOCAException(MOCAException.ErrorCode.HTTPClientError, "Client error: Something went wrong with the recommendations http call.");
                case SuccessNotModified:
                    return null;
                // Any unmapped status throws IllegalStateException, which the generic catch below
                // turns into an HTTPError MOCAException.
                default:
                    throw new IllegalStateException("Reco: Not controlled HTTP error");
            }
        } catch (MOCAException | JSONException e) {
            if (e instanceof JSONException) {
                throw new MOCAException(MOCAException.ErrorCode.InvalidJSON, "Invalid server payload", e);
            } else {
                throw (MOCAException) e;
            }
        } catch (Exception e) {
            throw new MOCAException(MOCAException.ErrorCode.HTTPError, "Exception: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Gets the recommendations asynchronously.
     *
     * @param request:  Contains the input params to get the recommendations for an user. E.g: MOCA UserId
     * @param callback: Callback to notify with the result.
     * @return AsyncTask
     */
    public RecoAsyncTask getUserRecommendations(RecoRequest request, MOCACallback<RecoResponse> callback) {
        // Reco tasks are not tracked or cancelled, so concurrent requests run independently and
        // each reaches its own callback. AsyncTask requires execute() on the main thread.
        RecoAsyncTask asyncTask = new RecoAsyncTask(request, callback, this);
        asyncTask.execute();
        return asyncTask;
    }

    /**
     * Upload an entity to the MOCA cloud service.
     *
     * @param url    Destination URL. There a two subtypes; Instance or User. Each require a valid `urlStr`.
     * @param entity Entity, which fields values will be set as body for POST HTTP request.
     * @throws MOCAException Exception with few potential causes. E.g: Connectivity problem. Client or server errors.
     */
    private void uploadEntity(String url, PropertyContainer entity) throws MOCAException {
        HttpURLConnection conn = null;
        try {
            // The record is built before the URL check, so serialization errors surface as
            // HTTPError.
            Record record = Record.newBuilder().add(entity).build();
            URL urlo = HTTPs.createUrlFromString(url);
            if (urlo == null) {
                String msg = "Cannot generate Upload Entity URL! : " + url;
                MLog.e(msg);
                throw new MOCAException(MOCAException.ErrorCode.HTTPClientError, msg);
            }
            conn = (HttpURLConnection) urlo.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(HTTPs.CONNECTION_TIMEOUT_MS);
            HashMap<String, String> params = new HashMap<>();
            // The record travels base64-encoded in a single form field named payload, and its
            // token goes into the headers.
            params.put("payload", record.getPayloadBase64());
            String urlParams = HTTPs.getEncodedDataFromParamPairs(params);
            // Headers must be set before getOutputStream, because HttpURLConnection rejects
            // request properties once it is connected.
            HTTPs.setMOCAHeaders(conn, record.getPayloadToken());
            // The writer is closed before getResponseCode so the full body is sent first.
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()))) {
                writer.write(urlParams);
                writer.flush();
            }
            int responseCode = conn.getResponseCode();

            // The status is read before disconnect so the connection is released on every outcome,
            // including the throwing cases below.
            HTTPs.StatusCode statusCode = HTTPs.getStatusCode(responseCode);
            conn.disconnect();
            switch (statusCode) {
                case Success:
                    break;
                case ErrorAndNoRetry:
                    throw new MOCAException(MOCAException.ErrorCode.HTTPClientError, "upload entity failed due to client error");
                case ErrorAndRetry:
                    throw new MOCAException(MOCAException.ErrorCode.HTTPServerError, "MOCA cloud service temporarily not available");
                // SuccessNotModified has no case of its own and lands here. The
                // IllegalStateException is then wrapped as HTTPError by the catch below.
                default:
                    throw new IllegalStateException("This cannot happen, MocaCode=" + statusCode);
            }
        } catch (MOCAException e) {
            throw e;
        } catch (Exception e) {
            throw new MOCAException(MOCAException.ErrorCode.HTTPError, "Exception: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Try to synchronize asynchronously, proximity data for the current connected instance.
     *
     * @param forceSync If the downloading process should force a data download.
     * @param digest    Digest code to identify the actual synchronization data
     * @param callback  Hook to listen to the response
     */
    public void proximitySync(boolean forceSync, String digest, MOCACallback<CampaignData> callback) {
        // Holding _lock makes at most one sync task current. A newer call cancels the unfinished
        // one, and AsyncTask then calls onCancelled instead of onPostExecute, so the superseded
        // callback gets neither success nor failure.
        synchronized (_lock) {
            if (_syncTask != null && _syncTask.getStatus() != AsyncTask.Status.FINISHED) {
                try {
                    _syncTask.cancel(true);
                } catch (Throwable ignored) {
                }
                _syncTask = null;
            }
            // execute() returns the task itself, which is kept so the next call can cancel it.
            _syncTask = new SyncProximityAsyncTask(forceSync, digest, callback, this).execute();
        }
    }

    /**
     * Try to synchronize (upload) a batch of events to the cloud.
     *
     * @param events: Events to sync
     * @throws MOCAException: Exception with few potential causes. E.g: Connectivity problem.
     */
    public HTTPs.StatusCode uploadEvents(List<Event> events) throws MOCAException {
        return uploadEvents(urls.postEventsURL(), events);
    }

    /**
     * Asynchronously upload an instance to the cloud.
     */
    public void uploadInstance(Instance instance, MOCACallback<MOCAInstance> callback) {
        // Same rule as proximitySync: a newer upload cancels the pending one, and its callback is
        // not invoked.
        synchronized (_lock) {
            if (_uploadInstanceTask != null && _uploadInstanceTask.getStatus() != AsyncTask.Status.FINISHED) {
                try {
                    _uploadInstanceTask.cancel(true);
                } catch (Throwable ignored) {
                }
                _uploadInstanceTask = null;
            }
            _uploadInstanceTask = new UploadInstanceAsyncTask(instance, callback, this).execute();
        }
    }

    /**
     * Asynchronously upload a user to the cloud.
     */
    public void uploadUser(User user, MOCACallback<MOCAUser> callback) {
        // A newer user upload cancels the unfinished one under the same lock.
        synchronized (_lock) {
            if (_uploadUserTask != null && _uploadUserTask.getStatus() != AsyncTask.Status.FINISHED) {
                try {
                    _uploadUserTask.cancel(true);
                } catch (Throwable ignored) {
                }
                _uploadUserTask = null;
            }
            _uploadUserTask = new UploadUserAsyncTask(user, callback, this).execute();
        }
    }

    /**
     * Asynchronously upload events to the cloud.
     *
     * @param entities Events to be uploaded.
     * @param callback Callback to notify with the result.
     */
    public void uploadEvents(List<Event> entities, MOCACallback<List<Event>> callback) {
        // A newer event batch cancels an unfinished one, and that batch's callback never fires.
        synchronized (_lock) {
            if (_uploadEventsTask != null && _uploadEventsTask.getStatus() != AsyncTask.Status.FINISHED) {
                try {
                    _uploadEventsTask.cancel(true);
                } catch (Throwable ignored) {
                }
                _uploadEventsTask = null;
            }
            _uploadEventsTask = new UploadEventsAsyncTask(entities, callback, this).execute();
        }
    }

    /**
     * Copies characters from a {@code Reader} to a {@code Writer}.
     * <p/>
     * This method buffers internally, so there is no need to use a
     * {@code BufferedReader}.
     *
     * @param input  the {@code Reader} to read from
     * @param output the {@code Writer} to write to
     * @return the number of characters copied, or -1 if &gt; Integer.MAX_VALUE
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    private static long copy(Reader input, Writer output) throws IOException {
        long count = copyLarge(input, output);
        // All characters are still copied; only the reported count becomes -1 once it passes
        // Integer.MAX_VALUE.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return count;
    }

    /**
     * Synchronize with MOCA cloud service to get latest proximity data for campaigns. It will check new content based on digest code.
     *
     * @param digest    Digest code to identify the actual synchronization data
     * @param forceSync If the downloading process should force a data download.
     * @return CampaignData
     * @throws MOCAException
     * @throws JSONException
     */
    public CampaignData proximitySync(String digest, boolean forceSync) throws MOCAException, JSONException {
        MOCAInstance moca = MOCA.getInstance();
        String userId = moca.getId();
        JSONObject obj = getJsonResource(urls.getProximityDataURL(digest, userId, forceSync));
        // A null payload or an uninitialized SDK yields null, which the task reports as
        // success(null).
        if (obj == null) {
            return null;
        }
        MOCA.LibContext libCtx = (MOCA.LibContext) MOCA.getLibContext();
        if (libCtx == null) {
            MLog.wtf("Lib context is null. MOCA SDK is not initialized.");
            return null;
        }
        CampaignData data = new CampaignData(libCtx, obj);
        // A sync is recorded only after CampaignData is built from the payload, so a parse failure
        // records nothing. The digest logged comes from the response, not the one requested.
        libCtx.getEventTracker().trackSyncOk(data.getDigest());
        MLog.v("Fetched new data from cloud with Digest: " + data.getDigest());
        return data;
    }

    /**
     * Uploads a single user with a call to
     * ({@link #uploadEntity(String, PropertyContainer)}
     *
     * @param user User with data to be uploaded.
     * @throws MOCAException If there is any problem while uploading the user.
     */
    private void uploadUser(User user) throws MOCAException {
        // Users are sent with only their cloud sync properties, to a URL keyed by the user id.
        PropertyContainer propertyContainer = user.serialize(User.UserSerializationMode.MOCA_CLOUD_SYNC_PROPS);
        String url = urls.postEntityURL(user.getId());
        uploadEntity(url, propertyContainer);
    }

    /**
     * Uploads a single instance with a call to
     * ({@link #uploadEntity(String, PropertyContainer)}
     *
     * @param instance Instance with data to be uploaded.
     * @throws MOCAException If there is any problem while uploading.
     */
    public void uploadInstance(Instance instance) throws MOCAException {
        // Instances are serialized in full and posted to the same entity URL scheme, keyed by the
        // instance id.
        PropertyContainer propertyContainer = instance.serialize();
        String url = urls.postEntityURL(instance.getId());
        uploadEntity(url, propertyContainer);
    }

    /**
     * Upload (sync) events to MOCA Cloud service.
     *
     * @param url    Destination URL.
     * @param events Entity, which fields values will be set as body for POST HTTP request.
     * @throws MOCAException Exception with few potential causes. E.g: Connectivity problem.
     */
    private HTTPs.StatusCode uploadEvents(String url, List<Event> events) throws MOCAException {
        HttpURLConnection conn = null;
        try {
            // Events are added in list order and sent as one array record. An empty list still
            // makes a request.
            Record.Builder builder = Record.newBuilder();
            for (Event ev : events) {
                builder.add(ev.serialize());
            }
            Record record = builder.buildAsArray();

            URL urlo = HTTPs.createUrlFromString(url);
            if (urlo == null) {
                String msg = "Cannot generate Upload Entity URL! : " + url;
                MLog.e(msg);
                throw new MOCAException(MOCAException.ErrorCode.HTTPClientError, msg);
            }
            conn = (HttpURLConnection) urlo.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(HTTPs.CONNECTION_TIMEOUT_MS);
            HashMap<String, String> params = new HashMap<>();
            params.put("payload", record.getPayloadBase64());
            // Setting headers before encoding the params is fine; both only need to happen before
            // the output stream is opened.
            HTTPs.setMOCAHeaders(conn, record.getPayloadToken());
            String urlParams = HTTPs.getEncodedDataFromParamPairs(params);
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()))) {
                writer.write(urlParams);
                writer.flush();
            }
            int responseCode = conn.getResponseCode();
            String response = Strings.readInputStreamFromConnectionAndDisconnect(conn);
            MLog.d("Track events with response: " + response);
            conn.disconnect();
            // HTTP errors are returned as a status code, not thrown, unlike uploadEntity; only
            // transport, encoding or URL problems raise an exception.
            return HTTPs.getStatusCode(responseCode);
        } catch (Exception e) {
            throw new MOCAException(MOCAException.ErrorCode.HTTPError, "Upload Events Exception: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Handles the upload synchronization with the MOCA cloud service asynchronously.
     */
    public static class UploadInstanceAsyncTask extends AsyncTask<Object, Integer, Object> {

        private Instance _instance;
        private MOCACallback<MOCAInstance> _callback;
        private WeakReference<MOCACloudClient> cloudWeakReference;

        public UploadInstanceAsyncTask(Instance instance, MOCACallback<MOCAInstance> callback, MOCACloudClient is) {
            _instance = instance;
            _callback = callback;
            cloudWeakReference = new WeakReference<MOCACloudClient>(is);
        }

        @Override
        public Object doInBackground(Object... params) {
            try {
                MOCACloudClient is = cloudWeakReference.get();
                // The client is held weakly. If it has been collected, the task reports an Unknown
                // error instead of running.
                if (is == null) {
                    return new MOCAException(MOCAException.ErrorCode.Unknown,
                            "Failed to call Cloud caller class when performing upload instance.");
                }

                is.uploadInstance(_instance);

                return _instance;
            } catch (Exception e) {
                // Failures are logged here only when verbose logging is on; the callback still
                // receives them.
                if (MLog.isVerboseEnabled()) {
                    MLog.e("upload instance failed", e);
                }
                return e;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            // doInBackground returns either the result or the throwable, and this dispatch runs on
            // the main thread. A MOCAException is passed on as-is.
            if (o instanceof MOCAException) {
                _callback.failure((MOCAException) o);
            } else if (o instanceof Throwable) {
                MLog.e("Upload instance profile to cloud failed");
                _callback.failure(
                        new MOCAException(MOCAException.ErrorCode.HTTPClientError, "upload profile to cloud failed"));
            } else {
                MLog.i("Uploaded instance profile to cloud");
                _callback.success(_instance);
            }
        }
    }

    /**
     * Handles a user upload synchronization with the MOCA cloud service asynchronously.
     */
    public static class UploadUserAsyncTask extends AsyncTask<Object, Integer, Object> {
        private User _user;
        private MOCACallback<MOCAUser> _callback;
        private final WeakReference<MOCACloudClient> cloudWeakReference;

        public UploadUserAsyncTask(User user, MOCACallback<MOCAUser> callback, MOCACloudClient is) {
            _user = user;
            _callback = callback;
            cloudWeakReference = new WeakReference<MOCACloudClient>(is);
        }

        @Override
        public Object doInBackground(Object... params) {
            try {
                MOCACloudClient is = cloudWeakReference.get();
                if (is == null) {
                    return new MOCAException(MOCAException.ErrorCode.Unknown,
                            "Failed to call Cloud caller class when performing Upload User.");
                }

                is.uploadUser(_user);

                return _user;
            } catch (Exception e) {
                if (MLog.isVerboseEnabled()) {
                    MLog.e("upload user failed", e);
                }
                return e;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            if (o instanceof MOCAException) {
                _callback.failure((MOCAException) o);
            } else if (o instanceof Throwable) {
                MLog.e("Upload user profile to cloud failed");
                _callback.failure(
                        new MOCAException(MOCAException.ErrorCode.HTTPClientError, "upload user profile to cloud failed"));
            } else {
                MLog.i("Uploaded user profile to cloud");
                _callback.success(_user);
            }
        }
    }

    /**
     * Class to upload events to MOCA cloud services asynchronously.
     */
    public static class UploadEventsAsyncTask extends AsyncTask<Object, Integer, Object> {

        private List<Event> _events;
        private MOCACallback<List<Event>> _callback;
        private final WeakReference<MOCACloudClient> cloudWeakReference;

        /**
         * Task for uploading events.
         *
         * @param entities List of events.
         * @param callback Callback to run when events were uploaded.
         * @param is       Cloud API to use.
         */
        public UploadEventsAsyncTask(List<Event> entities, MOCACallback<List<Event>> callback, MOCACloudClient is) {
            _events = entities;
            _callback = callback;
            cloudWeakReference = new WeakReference<MOCACloudClient>(is);
        }

        @Override
        public Object doInBackground(Object... params) {
            try {

                MOCACloudClient is = cloudWeakReference.get();
                if (is == null) {
                    return new MOCAException(MOCAException.ErrorCode.Unknown,
                            "Failed to call Cloud caller class when Uploading Events.");
                }

                // An error status returned here leads to failure, as a thrown exception does.
                HTTPs.StatusCode statusCode = is.uploadEvents(_events);
                if (statusCode == HTTPs.StatusCode.ErrorAndRetry) {
                    return new MOCAException(MOCAException.ErrorCode.HTTPServerError, "MOCA cloud service temporarily not available");
                } else if (statusCode == HTTPs.StatusCode.ErrorAndNoRetry) {
                    return new MOCAException(MOCAException.ErrorCode.HTTPClientError, "upload events failed due to client error");
                }

                return _events;
            } catch (Throwable e) {
                // Only the message is logged, not the stack trace.
                MLog.e("upload events to cloud failed", e.getMessage());
                return e;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            if (o instanceof MOCAException) {
                _callback.failure((MOCAException) o);
            } else if (o instanceof Throwable) {
                _callback.failure(
                        new MOCAException(MOCAException.ErrorCode.HTTPClientError, "upload events to cloud failed"));
            } else {
                _callback.success(_events);
            }
        }
    }

    /**
     * Task to sync proximity information.
     */
    public static class SyncProximityAsyncTask extends AsyncTask<Object, Integer, Object> {

        private final boolean _forceSync;
        private String _digest;
        private MOCACallback<CampaignData> _callback;
        private final WeakReference<MOCACloudClient> cloudWeakReference;

        /**
         * Create Task to synchronize proximity information.
         *
         * @param forceSync Should force synchronizing even if too early ?
         * @param digest    Digest to download data for.
         * @param callback  Callback to run with campaign data or error.
         * @param is        Instance of Cloud api to use.
         */
        public SyncProximityAsyncTask(boolean forceSync, String digest, MOCACallback<CampaignData> callback, MOCACloudClient is) {
            _forceSync = forceSync;
            _digest = digest;
            _callback = callback;
            cloudWeakReference = new WeakReference<MOCACloudClient>(is);
        }

        @Override
        public Object doInBackground(Object... params) {
            try {
                MOCACloudClient cloud = cloudWeakReference.get();
                if (cloud == null) {
                    return new MOCAException(MOCAException.ErrorCode.Unknown,
                            "Failed to call Cloud caller class when performing proximity sync.");
                }
                // This may return null; see onPostExecute.
                return cloud.proximitySync(_digest, _forceSync);
            } catch (MOCAException e) {
                MLog.e("sync proximity data from cloud failed", e);
                return e;
            } catch (Throwable e) {
                MLog.e("sync proximity data from cloud failed", e);
                return e;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            // Null means no new campaign data, not an error.
            if (o == null) {
                _callback.success(null);
            } else if (o instanceof MOCAException) {
                MLog.e("SyncProximityAsyncTask error", o);
                _callback.failure((MOCAException) o);
            } else if (o instanceof Throwable) {
                MLog.e("SyncProximityAsyncTask error", o);
                _callback.failure(
                        new MOCAException(MOCAException.ErrorCode.HTTPClientError, "sync proximity data from cloud failed"));
            } else {
                _callback.success((CampaignData) o);
            }
        }
    }

    /**
     * Task to get recommendations from the cloud.
     */
    public static class RecoAsyncTask extends AsyncTask<Object, Integer, Object> {

        private RecoRequest request;
        private MOCACallback<RecoResponse> callback;
        private final WeakReference<MOCACloudClient> cloudWeakReference;

        public RecoAsyncTask(RecoRequest request, MOCACallback<RecoResponse> callback, MOCACloudClient is) {
            this.request = request;
            this.callback = callback;
            cloudWeakReference = new WeakReference<MOCACloudClient>(is);
        }

        @Override
        public Object doInBackground(Object... params) {
            try {
                MOCACloudClient cloud = cloudWeakReference.get();
                if (cloud == null) {
                    return new MOCAException(MOCAException.ErrorCode.Unknown,
                            "Failed to call Cloud caller class when performing Reco sync.");
                }
                return cloud.getRecommendationsFromCloud(request);
            } catch (Throwable e) {
                MLog.e("get recommendations from cloud failed", e);
                return e;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            // Null comes from an empty body or a not-modified reply and is reported as success.
            if (o == null) {
                callback.success(null);
            } else if (o instanceof MOCAException) {
                MLog.e("RecoAsyncTask error", o);
                callback.failure((MOCAException) o);
            } else if (o instanceof Throwable) {
                MLog.e("RecoAsyncTask error", o);
                callback.failure(new MOCAException(MOCAException.ErrorCode.HTTPClientError, "get recommendations from cloud failed"));
            } else {
                callback.success((RecoResponse) o);
            }
        }
    }
}
