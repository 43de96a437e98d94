/*
 * Checks whether the user has an active charge and hands the result to
 * BaseActivity.onRecargaActive. The result is null after a network failure, any non-2xx status or
 * an error body.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.api;

import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ElectroMapsApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecargaActivaController {
    private final String token;
    private final String language;
    public BaseActivity activity;
    private ElectroMapsApi electroMapsApi;
    /**
     * This field is static and is overwritten by every controller's latest query.
     */
    private static RecargaActiva recargaActiva;

    public RecargaActivaController(BaseActivity activity, String language, String token) {
        this.activity = activity;
        this.language = language;
        this.token = token;
    }

    public void checkActiveRecarga() {
        //llamar
        electroMapsApi = (ElectroMapsApi) RestClient.get(RestClient.RestClientType.ELECTROMAPS);
        electroMapsApi.getRecargaActiva(language, token).enqueue(new Callback<RecargaActiva>() {

            @Override
            public void onFailure(Call<RecargaActiva> call, Throwable t) {
                recargaActiva = null;
                activity.onRecargaActive(recargaActiva);
            }

            @Override
            public void onResponse(Call<RecargaActiva> call, Response<RecargaActiva> response) {
                int c = response.raw().code();
                // A 403 fails isSuccessful() on its own, so it already takes the null branch.
                if (response.isSuccessful()
                        && null == response.errorBody()
                        && response.raw().code() != 403) {
                    recargaActiva = response.body();
                } else {
                    recargaActiva = null;
                }
                activity.onRecargaActive(recargaActiva);
            }
        });
    }
}
