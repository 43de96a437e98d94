/*
 * Retrofit callback that routes results by HTTP status. A 2xx with a body goes to success unless
 * its status is listed in RestClient.maintenaceCodes, which opens the error screen instead. Error
 * replies are retried by cloning the call while attempts remain and the code is 403 or 500;
 * otherwise Common_operations.checkServerErrorCodeV2 handles them. Transport failures and
 * exceptions raised while handling a response go to fail.
 */
package com.dalvonex.appmovil.api;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.utils.Common_operations;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ResponseBody here is a type variable, not okhttp3.ResponseBody, which is why the error body
 * below is written with its full name.
 */
public abstract class CustomCallbackV2<ResponseBody> implements Callback<ResponseBody> {

	private final Activity activity;
	public ProgressDialog progressDialog;
	private int intentos = 0;
	
	
	public CustomCallbackV2(Activity activity, ProgressDialog dialog, int intentos) {
		this.activity = activity;
		progressDialog = dialog;
		this.intentos = intentos;
		
	}

	@Override
	public void onFailure(Call<ResponseBody> call, Throwable throwable) {

		String logError3 = " CustomCallback[Error 3]: " + throwable.getMessage() + " - CALL: " + call.request().url();

		fail(call, throwable);

	}


@Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Any exception here, including one from reading the error body, is passed to fail.
        try{

            if(response.isSuccessful() && response.body() != null){

				ResponseBody body  = response.body();
				String bodyAsString = body.toString();
				int code = response.raw().code();
                if(RestClient.maintenaceCodes.contains(code)){
                    Common_operations.startErrorActivity(activity,false, progressDialog, response.raw().code(), bodyAsString);
                }else{
                    success(call, response);
                }

            }else{
				okhttp3.ResponseBody errorBody = response.errorBody();
				if(errorBody != null) {

					// The error body can be consumed only once, so it is read here into a string;
					// an IOException goes to fail through the catch.
					String bodyAsString = errorBody.string();

					// Retry only forbidden and internal error responses while attempts remain
					if (intentos-- > 0) {
						int code = response.raw().code();
						// Only 403 and 500 are retried, but the count drops before this test, so
						// any other code that has a body still uses up an attempt.
						if (code == HttpURLConnection.HTTP_FORBIDDEN || code == HttpURLConnection.HTTP_INTERNAL_ERROR) {

						    String logRetryCall = "RETRYING CALL " + call.request().url() + " - INTENTOS RESTANTES: " + intentos;
                            // Each retry enqueues a clone with this same callback, so intentos
                            // counts down across runs; e.g. starting at 2, the request runs at
                            // most three times.
                            call.clone().enqueue(this);
                            return;
                        }
					}

					String logError2 = "CustomCallback[Error 1]: " + bodyAsString + " - CALL: " + call.request().url() + " - CODE: " + response.raw().code();
					Common_operations.checkServerErrorCodeV2(activity, response.raw().code(), false, progressDialog, bodyAsString);

				}else {

					String logUnknownError = " CustomCallback[Error 2]: Unknown Empty Error: Code -> " + response.raw().code() + " - CALL: " + call.request().url();
					// With no error body, the handler gets text built from the status, e.g. "Error
					// 404".
					Common_operations.checkServerErrorCodeV2(activity, response.raw().code(), false, progressDialog, "Error " + response.raw().code() );


				}
            }

        }catch (Exception e){
			String exeptionMsg = e.getMessage();
			fail(call, e);
		}



    }
	
	
	public abstract void success(Call<ResponseBody> call, Response<ResponseBody> response);
	
	public abstract void fail(Call<ResponseBody> call, Throwable t);
	
}
