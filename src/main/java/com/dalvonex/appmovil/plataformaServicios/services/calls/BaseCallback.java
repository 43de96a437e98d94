/*
 * Base Retrofit callback that routes each response to success, a maintenance screen, a retry, the
 * subclass's informError hook or a generic error screen, then tells CallHandler the call is
 * finished. Both callbacks first drop results when the Activity is null, finishing or destroyed,
 * but onResponse skips that check for background calls. Subclasses supply success and fail, and
 * may override informError to handle the codes listed in handledErrors instead of showing the
 * shared error screens. The retry count in tries lives on the instance and retried clones reuse
 * it, so one instance shared between calls would share the count.
 */
package com.dalvonex.appmovil.plataformaServicios.services.calls;

import android.app.Activity;

import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.services.ByDServiceThrowable;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.utils.Common_operations;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T> implements Callback<T> {

    /**
     * Used to check whether the screen is still alive and to launch error screens; it is public
     * and not final, so it can be read or replaced after construction.
     */
    public Activity activity;
    private final boolean backgroundCall;
    /**
     * Remaining retries for error responses. It is decremented on every error response, including
     * the last one, so it ends at -1 once used up.
     */
    private int tries = 0;

    /**
     * Codes listed here skip the maintenance screen and the generic server-error handling and go
     * to informError instead. Listing 500 also stops onFailure from opening its error screen.
     */
    private final List<Integer> handledErrors;

    /**
     * Every constructor funnels into the four-argument one, with defaults of not background, no
     * retries and an empty handled list.
     */
    public BaseCallback(Activity activity) {
        this(activity, new ArrayList<Integer>());
    }

    public BaseCallback(Activity activity, boolean backgroundCall) {
        this(activity, backgroundCall, new ArrayList<Integer>());
    }

    public BaseCallback(Activity activity, List<Integer> handledErrors) {
        this(activity, 0, handledErrors);
    }

    public BaseCallback(Activity activity, int tries, List<Integer> handledErrors) {
        this(activity, false, tries, handledErrors);
    }

    public BaseCallback(Activity activity, boolean backgroundCall, List<Integer> handledErrors) {
        this(activity, backgroundCall, 0, handledErrors);
    }

    public BaseCallback(Activity activity, boolean backgroundCall, int tries, List<Integer> handledErrors) {
        this.activity = activity;
        this.backgroundCall = backgroundCall;
        this.tries = tries;
        this.handledErrors = handledErrors;
    }

    private static void tolog(String logText) {
    }

    @Override
    public void onFailure(Call<T> apiCall, Throwable throwable) {
        tolog(" call in fail " + apiCall);

        // A cancelled call returns before fail() and finishCall, so the subclass is never told
        // about it.
        if (apiCall.isCanceled()) {
            return;
        }

        new StringBuilder("Failed Call {Url: ").append(apiCall.request().url()).append(", Error Message: ").append(throwable.toString()).append(", Error Throwable: ").append(throwable.toString()).toString();

        // Same early exit for a missing or dying Activity, without fail() or finishCall;
        // backgroundCall is not consulted here.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            new StringBuilder("Service response ignored due to Activity: ").append(activity != null ? activity.getClass().getSimpleName() : "").append(" - Service Call: ").append(apiCall.request() != null ? apiCall.request().url() : "").toString();
            return;
        }

        String errorMessage = "Llamada fallida al servicio con Url: " + apiCall.request().url();
        // Unless 500 is listed as handled, every transport failure is logged and shown as an
        // internal-error screen. With 500 handled, only timeouts are logged and no screen is
        // shown.
        if (!this.handledErrors.contains(HttpURLConnection.HTTP_INTERNAL_ERROR)) {
            ByDServiceThrowable.sendServiceFailLogs(apiCall, throwable);
            Common_operations.startErrorActivity(activity, true, null, HttpURLConnection.HTTP_INTERNAL_ERROR, errorMessage);
        } else if (throwable instanceof SocketTimeoutException) {
            ByDServiceThrowable.sendServiceFailLogs(apiCall, throwable);
            errorMessage = throwable.getMessage();
        }

        // Reached by every failure that passed the checks above, whether or not a screen was
        // opened.
        fail(apiCall, throwable);
        CallHandler.getInstance().finishCall(apiCall);
    }

    @Override
    public void onResponse(Call<T> apiCall, Response<T> response) {

        int code = response.raw().code();

        // Background calls continue even without a live Activity, so the later branches may hand
        // that Activity to Common_operations.
        if (!backgroundCall && (activity == null || activity.isFinishing() || activity.isDestroyed())) {
            new StringBuilder("Service response ignored due to Activity: ").append(activity != null ? activity.getClass().getSimpleName() : "").append(" - Service Call: ").append(apiCall.request().url()).toString();
            return;
        }

        // This check runs before the status check, so a 200 whose getCodigo value is listed in
        // oldMaintenaceCodes still goes to the maintenance screen and never reaches success().
        // That value must parse as an int.
        if (response.body() instanceof ServiceResponse
                && RestClient.oldMaintenaceCodes.contains(((ServiceResponse) response.body()).getCodigo())) {
            int errorCode = Integer.parseInt(((ServiceResponse) response.body()).getCodigo());
            Common_operations.startErrorActivity(activity, true, null, errorCode, "Error de mantenimiento: " + errorCode);
        } else if (response.isSuccessful() && (response.code() == HttpURLConnection.HTTP_OK
                || response.code() == HttpURLConnection.HTTP_CREATED
                || response.code() == HttpURLConnection.HTTP_NO_CONTENT)) {
            // Only 200, 201 and 204 count as success. A 202 passes isSuccessful but has no
            // errorBody and is not a 400, so unless maintenaceCodes lists it, it lands in the
            // final unknown-error branch.
            printServiceResponse(response);
            success(apiCall, response);
        } else if (RestClient.maintenaceCodes.contains(code) && !handledErrors.contains(code)) {
            Common_operations.startErrorActivity(activity, true, null, code, "Error de mantenimiento: " + code);
        } else if (response.errorBody() != null || code == HttpURLConnection.HTTP_BAD_REQUEST) {
            try {
                // The error body is read here, before the retry decision, because string()
                // consumes the stream.
                String errorMessage = response.errorBody() == null ? "" : response.errorBody().string();
                // Post-decrement: with tries = 2, the first two errors see 2 and 1 and retry, and
                // the third sees 0 and is reported, leaving tries at -1.
                if (tries-- > 0) {
                    String retryMessage = "Retrying Call {Url: " + apiCall.request().url() + ", Available retries: " + tries + "}";
                    apiCall.clone().enqueue(this);
                } else {
                    if (code == HttpURLConnection.HTTP_INTERNAL_ERROR || code == HttpURLConnection.HTTP_UNAVAILABLE) {
                        ByDServiceThrowable.sendServiceFailLogs(apiCall, errorMessage);
                    }
                    String logMessage = "Error in Call {Url: " + apiCall.request().url() + ", Code: " + code + ", Error Message: " + errorMessage + "}";
                    // Handled codes go only to informError. Others get the shared server-error
                    // handling, and a 400 also reaches informError first.
                    if (handledErrors.contains(code)) {
                        informError(code, errorMessage);
                    } else {
                        if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                            informError(code, errorMessage);
                        }
                        Common_operations.checkServerErrorCodeV2(activity, code, true, null, errorMessage);
                    }
                }
            } catch (IOException e) {
                new StringBuilder("IOException throwed in Call {Url: ").append(apiCall.request().url()).append(", Exception: ").append(e.getMessage()).append("}").toString();
                // If the error body cannot be read, the failure is only logged, with no retry, no
                // informError call and no screen.
                ByDServiceThrowable.sendServiceFailLogs(apiCall,  e);
            }
        } else {
            new StringBuilder("Unknown Error in Call {Url: ").append(apiCall.request().url()).append(", ErrorBody not received}").toString();
            // A failed response that has no error body and is not a 400 ends here with a log entry
            // and an error screen carrying its status.
            ByDServiceThrowable.sendServiceFailLogs(apiCall, "Error desconocido en la llamada, error body no informado");
            Common_operations.startErrorActivity(activity, true, null, code, new StringBuilder("Unknown Error in Call {Url: ").append(apiCall.request().url()).append(", ErrorBody not received}").toString());
        }
        // Runs after every branch except the early Activity exit, including right after a retry
        // has been enqueued on the clone.
        CallHandler.getInstance().finishCall(apiCall);
    }

    public abstract void success(Call<T> apiCall, Response<T> response);

    /**
     * Does nothing by default; override it to react to codes in handledErrors and to 400
     * responses.
     */
    public void informError(int code, String errorMessage) {
    }

    public abstract void fail(Call<T> apiCall, Throwable throwable);

    /**
     * Returns null when the body is null or cannot be read. ResponseBody.string() reads the whole
     * body, and a body can be read only once per response.
     */
    public static String getResponseAsString(Response<ResponseBody> response) {
        String result = null;
        try {
            if (response.body() != null)
                result = response.body().string();
        } catch (IOException e) {
        }
        return result;
    }

    private void printServiceResponse(Response<T> response) {
        T responseBody = response.body();
    }

}
