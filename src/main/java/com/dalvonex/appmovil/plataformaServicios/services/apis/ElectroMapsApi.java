/*
 * Declares Retrofit calls for electric charging: the active charge, starting and stopping a
 * charge, connector and power filters, data for one connector, and a finished charge's detail and
 * ticket document. The start, stop and ticket requests post a free-form map as a JSON body, so the
 * keys sent depend entirely on what the caller puts in the map. Calls tied to a user's charge
 * carry its token in Authorization, while the filter and connector lookups send none.
 */
package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.ChargePointConnectorInfo;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.ConectorType;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaDetail;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.StateRecarga;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ElectroMapsApi {


    @GET("recarga")
    Call<RecargaActiva> getRecargaActiva(
            @Header("Accept-Language") String acceptLanguage,
            @Header("Authorization") String a_token);

    /**
     * The fixed Accept and Content-Type headers are added to every request. The map is written by
     * the configured converter, and its keys and values are not checked here.
     */
    @Headers({ "Accept:application/json", "Content-Type:application/json" } )
    @POST("start")
    Call<StateRecarga> startRecarga(@Header("Authorization") String a_token, @Header("Content-Type") String contenType, @Body Map<String, Object> stringResponseMap);

    @GET("filtro/tipoConnector")
    Call<List<ConectorType>> getFilterConector(
            @Header("Accept-Language") String acceptLanguage);

    /**
     * Returns the power values for filtering as plain numbers, with no unit carried in the type.
     */
    @GET("filtro/potencia")
    Call<List<Double>> getFilterPotencia(
            @Header("Accept-Language") String acceptLanguage);

    /**
     * All three identifiers are query parameters, and any passed as null is left out of the URL
     * rather than sent empty.
     */
    @GET("connector")
    Call<ChargePointConnectorInfo> getDataConector(
            @Header("Accept-Language") String acceptLanguage,
            @Query("connector_id") String connector_id,
            @Query("evse_uid") String evse_uid,
            @Query("location_id") String location_id);

    @Headers({ "Accept:application/json", "Content-Type:application/json" } )
    @POST("stop")
    Call<StateRecarga> stopRecarga(@Header("Authorization") String a_token, @Header("Content-Type") String contenType, @Body Map<String, Object> stringResponseMap);

    @GET("recarga/finalizada")
    Call<RecargaDetail> getRecargaInfo(@Header("Accept-Language") String language,
                                               @Header("Authorization") String auth_token,
                                               @Query("session_id") String sessionId);

    @Headers({ "Accept:application/json", "Content-Type:application/json" } )
    @POST("ticketPDF")
    Call<String> getRecargaDoc(@Header("Accept-Language") String language,
                                               @Header("Authorization") String auth_token,
                                               @Header("Content-Type") String contenType,
                                               @Body Map<String, Object> body);

}
