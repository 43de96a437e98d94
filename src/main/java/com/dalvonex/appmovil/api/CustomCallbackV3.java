/*
 * Generic Retrofit callback for any body type T that follows the same order as CustomCallbackV2. A
 * 2xx with a body goes to success unless its HTTP status is listed in RestClient.maintenaceCodes.
 * Other replies may be retried on 403 or 500 while intentos lasts, then are passed to
 * Common_operations.checkServerErrorCodeV2.
 */
package com.dalvonex.appmovil.api;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.utils.Common_operations;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Maintenance codes and error responses go to the error screen and never reach success or fail.
 * Any exception in onResponse is passed on to fail.
 */
public abstract class CustomCallbackV3<T> implements Callback<T> {
	
	private final Activity activity;
	private final ProgressDialog progressDialog;
	/**
	 * Retry budget; shared by every retry because each clone is enqueued with this same callback.
	 */
	private int intentos = 0;
	
	
	public CustomCallbackV3(Activity act, ProgressDialog dialog, int intentos) {
		activity = act;
		progressDialog = dialog;
		this.intentos = intentos;
		
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {

		String logError3 = " CustomCallback[Error 3]: " + t.getMessage() + " - CALL: " + call.request().url();
		fail(call, t);

	}


@Override
    public void onResponse(Call<T> call, Response<T> callResponse) {
        try{

            if(callResponse.isSuccessful() && callResponse.body() != null){

				T body  = callResponse.body();
				// This string form of the typed body is what the error screen receives when the
				// status is a maintenance code.
				String bodyAsString = body.toString();
				// The HTTP status, not any code inside the body, decides maintenance handling.
				int code = callResponse.raw().code();
                if(RestClient.maintenaceCodes.contains(code)){
                    Common_operations.startErrorActivity(activity,false, progressDialog, callResponse.raw().code(), bodyAsString);
                }else{
                    success(call, callResponse);
                }

            }else{
				ResponseBody errorBody = callResponse.errorBody();
				if(errorBody != null) {

					// Read once into a string, since the error body can be consumed only once; an
					// IOException here ends in fail.
					String bodyAsString = errorBody.string();

					// Retry only forbidden and internal error responses while attempts remain
					if (intentos-- > 0) {
						int code = callResponse.raw().code();
						// Only 403 and 500 retry, and the count drops before this test, so with
						// intentos at 1 a 404 also uses up the single attempt.
						if (code == HttpURLConnection.HTTP_FORBIDDEN || code == HttpURLConnection.HTTP_INTERNAL_ERROR) {

						    String logRetryCall = "RETRYING CALL " + call.request().url() + " - INTENTOS RESTANTES: " + intentos;
                            // A Call runs once, so the retry enqueues a clone; e.g. starting at 2,
                            // the request runs at most three times.
                            call.clone().enqueue(this);
                            return;
                        }
					}

					String logError2 = "CustomCallback[Error 1]: " + bodyAsString + " - CALL: " + call.request().url();
					Common_operations.checkServerErrorCodeV2(activity, callResponse.raw().code(), false, progressDialog, bodyAsString);

				}else {

					String logUnknownError = " CustomCallback[Error 2]: Unknown Empty Error: Code -> " + callResponse.raw().code() + " - CALL: " + call.request().url();
					// With no error body, the handler is given text such as "Error 502".
					Common_operations.checkServerErrorCodeV2(activity, callResponse.raw().code(), false, progressDialog, "Error " + callResponse.raw().code() );


				}
            }

        }catch (Exception e){
			String exeptionMsg = e.getMessage();
			fail(call, e);
		}



    }
	
	
	public abstract void success(Call<T> call, Response<T> response);
	
	public abstract void fail(Call<T> call, Throwable t);
	


}
