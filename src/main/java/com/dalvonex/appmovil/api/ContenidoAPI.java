/*
 * Declares four Retrofit GET endpoints for content, each sending the language as the idioma query
 * parameter and returning a ServiceResponse that wraps a String.
 */
package com.dalvonex.appmovil.api;

import com.dalvonex.appmovil.model.ServiceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ContenidoAPI {

    @GET("Blog")
    Call<ServiceResponse<String>> getBlog(@Query("idioma") String idioma);

    @GET("Planes")
    Call<ServiceResponse<String>> getPlanes(@Query("idioma") String idioma);

    @GET("Ayuda")
    Call<ServiceResponse<String>> getAyuda(@Query("idioma") String idioma);

    @GET("Telpark")
    Call<ServiceResponse<String>> getTelparkCities(@Query("idioma") String idioma);
}
