/*
 * Declares a Retrofit service for parking-meter operations, split by path prefix into a BCN group
 * and a MAD group. The BCN group looks up zones, quotes prices, starts and stops a session, reads
 * and updates a complaint and requests a receipt. The MAD group lists zones, handles complaints,
 * starts a session, checks a started one and quotes tariffs. Every method takes an Authorization
 * value and only returns a Call, and nothing is kept here between calls, so any ordering of start,
 * price and stop is left to the caller.
 */
package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ComplainMad;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkimeterOraMadInited;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Location;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ComplainBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ComplexAmountBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterConfigBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.StartParkingmeterBSM;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OraAPI {

    /**
     * Latitude and longitude are primitive doubles, so both are always sent and can never be
     * omitted the way null query values are.
     */
    @GET("BCN")
    Call<List<ParkingmeterConfigBSM>> getParkingmeterZones(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Query("latitud") double latitude,
            @Query("longitud") double longitude);

    /**
     * No parameters beyond the headers; the reply is parsed into the same ParkingmeterBSM type
     * that stopParkingmeter returns.
     */
    @GET("BCN/start")
    Call<ParkingmeterBSM> getParkingmeterStart(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale);

    @GET("BCN/start/precio")
    Call<ComplexAmountBSM> getParkingmeterCurrentPrice(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale);


    /**
     * This method and getParkingmeterPriceOnlyBsm share the BCN/precio path and differ only in
     * identifying the vehicle by vehiculoId or by matricula.
     */
    @GET("BCN/precio")
    Call<ComplexAmountBSM> getParkingmeterPrice(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Query("vehiculoId") String carId,
            @Query("configuracionId") String configId,
            @Query("ciudadId") String cityId,
            @Query("zonaId") String zoneId);

    @GET("BCN/precio")
    Call<ComplexAmountBSM> getParkingmeterPriceOnlyBsm(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Query("matricula") String matricula,
            @Query("configuracionId") String configId,
            @Query("ciudadId") String cityId,
            @Query("zonaId") String zoneId);

    /**
     * The start reply is returned as a raw ResponseBody, whereas stopParkingmeter parses its reply
     * into ParkingmeterBSM.
     */
    @POST("BCN/start")
    Call<ResponseBody> startParkingmeter(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Body StartParkingmeterBSM body);

    /**
     * The stop request carries a Location body serialized by the converter.
     */
    @POST("BCN/stop")
    Call<ParkingmeterBSM> stopParkingmeter(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Body Location location);

    @GET("BCN/denuncias/{complainId}")
    Call<ComplainBSM> getComplain(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Path("complainId") String complainId);

    /**
     * A PUT with no body: only the headers and the path id go out.
     */
    @PUT("BCN/denuncias/{complainId}")
    Call<ComplainBSM> updateComplain(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Path("complainId") String complainId);

    /**
     * Posts a full ParkingmeterBSM back to the service and parses the reply as a String.
     */
    @POST("BCN/ticket")
    Call<String> getParkingmeterReceipt(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Body ParkingmeterBSM request);



    //ORA MADRID

    @GET("MAD/zonas")
    Call<Object> getParkingmeterZonasMadrid(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale);

    /**
     * complainId fills the path, so a null makes Retrofit throw while building the request.
     */
    @GET("MAD/denuncias/{complainId}")
    Call<ComplainMad> getComplainMad(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Path("complainId") String complainId);

    @PUT("MAD/denuncias/{complainId}")
    Call<Object> updateComplainMad(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Path("complainId") String complainId);


    /**
     * The map body is serialized as JSON, and the trailing slash in MAD/start/ is part of the
     * relative path, resolved against the base URL.
     */
    @Headers({"Accept:application/json", "Content-Type:application/json"})
    @POST("MAD/start/")
    Call<ParkingmeterOraMadrid> getParkingmeterStartMadrid(
            @Header("Authorization") String authHeader,
            @Header("Content-Type") String locale,
            @Body Map<String,Object> data);

    @GET("MAD/start/")
    Call<ParkimeterOraMadInited> getParkingmeterCheckStartMadrid(
            @Header("Authorization") String authHeader);

    /**
     * Same GET path as the header-only check; codigoBarrio is a query value, so a null gives the
     * same request as that overload.
     */
    @GET("MAD/start/")
    Call<ParkimeterOraMadInited> getParkingmeterCheckStartMadridmap(
            @Header("Authorization") String authHeader,
            @Query("codigoBarrio") String codigoBarrio);

    /**
     * Tariffs are requested by POST with a JSON map body, not by query parameters as in the BCN
     * price calls.
     */
    @Headers({"Accept:application/json", "Content-Type:application/json"})
    @POST("MAD/start/precio")
    Call<TarifasInfoOra> getParkingmeterPricesMadrid(
            @Header("Authorization") String authHeader,
            @Header("Content-Type") String locale,
            @Body Map<String,Object> data);


}
