/*
 * Declares a second set of Retrofit calls in which the session goes in the Authorization header
 * and the language in Accept-Language, not in query parameters. Responses are deserialised into
 * models, left as a raw ResponseBody for the distribution-rule and billing endpoints, or returned
 * as a String for the PDF request. Each call stays idle until it is executed or enqueued.
 */
package com.dalvonex.appmovil.api;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MonthExpenses;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MovimientosSm;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.SavingsBag;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FacturadorAPIv2 {

    /**
     * The three getMovimientos overloads hit the same endpoint and differ only in which query
     * parameters they send. Because int parameters cannot be null, they are always written into
     * the URL, so a caller that wants paging without "split" must use the third overload.
     */
    @GET("movimientos")
    Call<MovimientosSm> getMovimientos(@Header("Authorization")String authorizationHeader, @Header("Accept-Language")String lang, @Query("split")int json, @Query("pagina") int pagina, @Query("lineas") int lineas);

    @GET("movimientos")
    Call<MovimientosSm> getMovimientos(@Header("Authorization")String authorizationHeader, @Header("Accept-Language")String lang, @Query("split")int json, @Query("fechaInicio") String fechaInicio);

    @GET("movimientos")
    Call<MovimientosSm> getMovimientos(@Header("Authorization")String authorizationHeader, @Header("Accept-Language")String lang, @Query("pagina") int pagina, @Query("lineas") int lineas);

    @GET("consumos")
    Call<List<MonthExpenses>> getExpenses(@Header("Authorization")String authorizationHeader, @Query("fechaInicio") String fechaInicio, @Query("fechaFin") String fechaFin);



    @POST("getMovimientoPDF")
    Call<String> getMovimientosPDF(@Header("Authorization")String authorizationHeader, @Header("Accept-Language")String lang, @Body List<String> ids);

    @GET("reglasReparto")
    Call<ResponseBody> getReglasReparto(@Header("Authorization") String authorizationHeader);

    /**
     * Adds an "orden" query value to the same list request. The overload above sends no such
     * parameter.
     */
    @GET("reglasReparto")
    Call<ResponseBody> getReglasReparto(@Header("Authorization") String authorizationHeader, @Query("orden") int idRegla);

    @POST("reglasReparto")
    Call<ResponseBody> modifyReglasReparto(@Header("Authorization") String authorizationHeader, @Body JsonObject jsonObject);
    /**
     * The body is a JSON array, unlike modifyReglasReparto, which posts a single object.
     */
    @POST("movimientos/actualizarFacturacion")
    Call<ResponseBody> modificarFacturacionMovimientos(@Header("Authorization") String authorizationHeader, @Header("Accept-Language") String lang, @Body JsonArray jsonObject);

    @GET("bolsaMensual")
    Call<SavingsBag> getBolsaAhorro(@Header("Authorization") String authorizationHeader, @Query("fechaInicio") String fechaInicio, @Query("fechaFin") String fechaFin);

}
