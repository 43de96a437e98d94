/*
 * Retrofit interface with one POST to "altaPIN" relative to the client's base URL; the token,
 * language and PIN all travel as headers with no request body, and the raw ResponseBody is
 * returned.
 */
package com.dalvonex.appmovil.plataformaServicios.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PaymentsAPIv2 {


    /**
     * Alta de Pines
     */
    @POST("altaPIN")
    Call<ResponseBody> altaPin(
            @Header("Authorization") String token,
            @Header("Accept-Language") String language,
            @Header("pin") String pin);
}
