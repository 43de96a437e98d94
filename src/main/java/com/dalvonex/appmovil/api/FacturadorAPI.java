/*
 * Declares the Retrofit calls for discounts, expense types, the movement configuration and
 * invoices. Each method returns an unstarted Call whose body is wrapped in
 * ServiceResponse<String>, so callers must execute or enqueue it and then parse the string payload
 * themselves. The session travels in the "token" query parameter and the language in "idioma".
 */
package com.dalvonex.appmovil.api;

import com.dalvonex.appmovil.model.ConfiguracionMovimientos;
import com.dalvonex.appmovil.model.ServiceResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface FacturadorAPI {

    @GET("transito/descuentos")
    Call<ServiceResponse<String>> getDescuentos(@Query("idioma") String idioma);

    @GET("transito/tiposGasto")
    Call<ServiceResponse<String>> getGastos(@Query("idioma") String idioma);

    /**
     * Takes idioma before token, the reverse of the configuration calls below, so positional
     * arguments must follow this order or the two values are swapped in the URL.
     */
    @GET("transito/getDescuentoAcumulado")
    Call<ServiceResponse<String>> getDescuentoAcumulado(@Query("idioma") String idioma, @Query("token") String token);

    /**
     * The same "transito/configuracion" path is read, replaced, created or deleted only by
     * choosing GET, PUT, POST or DELETE.
     */
    @GET("transito/configuracion")
    Call<ServiceResponse<String>> getConfiguracionMovimientos(@Query("token") String token, @Query("idioma") String idioma);

    @PUT("transito/configuracion")
    Call<ServiceResponse<String>> updateConfiguracionMovimientos(@Query("token") String token, @Query("idioma") String idioma, @Body ConfiguracionMovimientos configuracionMovimientos);

    @POST("transito/configuracion")
    Call<ServiceResponse<String>> setConfiguracionMovimientos(@Query("token") String token, @Query("idioma") String idioma, @Body ConfiguracionMovimientos configuracionMovimientos);

    @DELETE("transito/configuracion")
    Call<ServiceResponse<String>>deleteConfiguracionMovimientos(@Query("token") String  token, @Query("idioma") String idioma);


    @GET("factura/getFactura")
    Call<ServiceResponse<String>> getFacturas(@Query("token") String token, @Query("idioma") String idioma);

    @GET("factura/getFacturaPDF")
    Call<ServiceResponse<String>> getFacturaPDF(@Query("token") String token, @Query("id_factura") String idFactura, @Query("idioma") String idioma);



}
