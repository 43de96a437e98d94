/*
 * Declares a Retrofit service whose methods match the BCN-prefixed methods of OraAPI one for one,
 * with the same paths, parameters and result types, and it has no MAD-prefixed methods. Each
 * method returns a Call that sends nothing until executed.
 */
package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Location;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ComplainBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ComplexAmountBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterConfigBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.StartParkingmeterBSM;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OraMadridAPI {

    /**
     * Latitude and longitude are primitive doubles and are always present in the query.
     */
    @GET("BCN")
    Call<List<ParkingmeterConfigBSM>> getParkingmeterZones(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Query("latitud") double latitude,
            @Query("longitud") double longitude);

    @GET("BCN/start")
    Call<ParkingmeterBSM> getParkingmeterStart(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale);

    @GET("BCN/start/precio")
    Call<ComplexAmountBSM> getParkingmeterCurrentPrice(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale);

    /**
     * This method and the next share BCN/precio; a null vehiculoId or matricula is simply omitted
     * from the query.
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
     * Start returns a raw ResponseBody, while stop parses its reply into ParkingmeterBSM.
     */
    @POST("BCN/start")
    Call<ResponseBody> startParkingmeter(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Body StartParkingmeterBSM body);

    @POST("BCN/stop")
    Call<ParkingmeterBSM> stopParkingmeter(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Body Location location);

    /**
     * complainId fills the path segment and must be non-null for both the read and the update.
     */
    @GET("BCN/denuncias/{complainId}")
    Call<ComplainBSM> getComplain(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Path("complainId") String complainId);

    /**
     * The update is a PUT with no body, carrying only the headers and the path id.
     */
    @PUT("BCN/denuncias/{complainId}")
    Call<ComplainBSM> updateComplain(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Path("complainId") String complainId);

    /**
     * Posts a full ParkingmeterBSM and parses the receipt reply as a String.
     */
    @POST("BCN/ticket")
    Call<String> getParkingmeterReceipt(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Body ParkingmeterBSM request);


}
