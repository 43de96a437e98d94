/*
 * Callback for promotion-code requests whose ServiceResponse body carries its own error flag and
 * code. When hayError is set and the code is not 336, the call is retried by cloning while
 * intentos lasts. After that, the respuesta text is shown through
 * BaseActivity.showErrorCodePromotion and logged. A non-2xx or empty reply shows a fixed
 * not-verified message. Codes in RestClient.oldMaintenaceCodes reach neither success nor fail, and
 * fail runs only for transport failures.
 */
package com.dalvonex.appmovil.api;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.services.ByDServiceThrowable;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CustomCodePromoCallback<T extends ServiceResponse> implements Callback<T> {
	
	private final BaseActivity activity;
	private int intentos = 0;
	
	
	public CustomCodePromoCallback(BaseActivity act,  int intentos) {
		activity = act;
		
		this.intentos = intentos;
		
	}


	@Override
	public void onFailure(Call<T> call, Throwable t) {
		String logError3 = "CustomCallback[Error 3]: " + t.getMessage() + " - PETICION: " + call.request().url();

		ByDServiceThrowable.sendServiceFailLogs(call, t.getMessage());

		fail(call, t);
	}

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		TrackableActivity.tolog("CustomCodePromoCallback   onResponse " + response);

		if(response.isSuccessful() && response.body() != null){

			if (RestClient.oldMaintenaceCodes.contains(response.body().getCodigo())) {
				// Maintenance codes are ignored here
			} else if (response.body().isHayError() && !"336".equals(response.body().getCodigo())) {

				// Retry the same request while attempts remain
				if (intentos-- > 0) {

					// Each retry reuses this callback, so intentos counts down across clones; e.g.
					// starting at 2, the call runs at most three times before the error is shown.
					call.clone().enqueue(this);
					return;
				}
				String logError1 = "CustomCallback[Error 1]: " + response.body().getRespuesta().toString() + " - PETICION: " + call.request().url();

				TrackableActivity.tolog("CustomCodePromoCallback  error  " + response.body().getRespuesta().toString() + " - PETICION: "
						+ call.request().url());

				// Shows the server's own respuesta text, unlike the fixed message used for HTTP
				// errors below.
				activity.showErrorCodePromotion(response.body().getRespuesta().toString());

				ByDServiceThrowable.sendServiceFailLogs(call, response.body().getRespuesta().toString());

			} else {

				// Reached for error-free bodies and also for code 336, even when hayError is set.
				success(call, response);
			}

		} else {

			String logError2 = "CustomCallback[Error 2]: " + response.raw().message() + " - PETICION: " + call.request().url();

			TrackableActivity.tolog("CustomCallback[Error 2]:" + response.raw().message() + " - PETICION: " + call.request().url());

			// The error body is read only for the log; the user sees the fixed string resource.
			String errorContent = CustomCallback.readErrorBody(response);
			ByDServiceThrowable.sendServiceFailLogs(call, errorContent);

			activity.showErrorCodePromotion(activity.getString(R.string.codigopromonoverificado));
		}

	}

	public abstract void success(Call<T> call, Response<T> response);
	
	public abstract void fail(Call<T> call, Throwable t);

}
