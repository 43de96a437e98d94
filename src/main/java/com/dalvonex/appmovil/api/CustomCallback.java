package com.dalvonex.appmovil.api;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.services.ByDServiceThrowable;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.utils.Common_operations;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for ServiceResponse bodies, where errors come inside a 2xx body. success runs for an
 * error-free body, code 336 and the errors that the screen handles itself, and fail runs only for
 * transport failures.
 */
public abstract class CustomCallback<T extends ServiceResponse> implements Callback<T> {
	
	private final Activity activity;
	private final ProgressDialog progressDialog;
	/**
	 * Post-decrement means a start of 2 allows two resends, so three requests in all.
	 */
	private int intentos = 0;
	
	
	public CustomCallback(Activity act, ProgressDialog dialog, int intentos) {
		activity = act;
		progressDialog = dialog;
		this.intentos = intentos;
		
	}

	
	@Override
	public void onFailure(Call<T> call, Throwable t) {

		String logError3 = "CustomCallback[Error 3]: " + t.getMessage() + " - PETICION: " + call.request().url();

		ByDServiceThrowable.sendServiceFailLogs(call, t.getMessage());

		// Transport failures are never retried.
		fail(call, t);
	}

	@Override
	public void onResponse(Call<T> call, Response<T> response) {

		if(response.isSuccessful() && response.body() != null){

			// A maintenance code opens the error screen with the code parsed by Integer.valueOf.
			// Neither success nor fail runs.
			if(RestClient.oldMaintenaceCodes.contains(response.body().getCodigo())){
				Common_operations.startErrorActivity(activity,false, progressDialog, Integer.valueOf(response.body().getCodigo()), response.body().toString());
			}else if(response.body().isHayError() && !"336".equals(response.body().getCodigo())){

				// Retry the same request while attempts remain
				if(intentos-- > 0) {

					// The resend uses a clone because a Call runs once. Enqueuing this keeps the
					// same counter.
					call.clone().enqueue(this);
					return;
				}
				String logError1 = "CustomCallback[Error 1]: " + response.body().getRespuesta().toString() + " - PETICION: " + call.request().url();

				// An error that checkServerErrorCode leaves to the screen that asked (a refused promotion code) goes to success.
				if (!Common_operations.checkServerErrorCode(activity, response.body(), false, progressDialog, response.body().toString())) success(call, response);

				ByDServiceThrowable.sendServiceFailLogs(call, response.body().getRespuesta().toString());


			}else{

				success(call, response);
			}

		}else{

			String logError2 = "CustomCallback[Error 2]: " + response.raw().message() + " - PETICION: " + call.request().url();

			// The error screen always gets 500 here, whatever the real status, and neither success
			// nor fail runs.
			String errorContent = readErrorBody(response);
			Common_operations.startErrorActivity(activity, false, progressDialog, 500,  errorContent);
			ByDServiceThrowable.sendServiceFailLogs(call, errorContent);

		}

	}
	
	
	public abstract void success(Call<T> call, Response<T> response);
	
	public abstract void fail(Call<T> call, Throwable t);
	



	/**
	 * The error body's text, or null when there is none or it can't be read. The body is consumed.
	 */
	static String readErrorBody(Response<?> response) {
		if (response.errorBody() == null) return null;
		try {
			return response.errorBody().string();
		} catch (IOException e) {
			return null;
		}
	}
}
