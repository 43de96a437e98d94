/*
 * Declares a Retrofit service whose methods each describe one HTTP request. The paths are relative
 * to the base URL of whatever Retrofit instance creates the service. The requests cover routes,
 * weather, point-of-interest searches by category, parking and ITV reservations, wash purchases,
 * ratings, bonification rules and geolocation lookups. Calling a method sends nothing: it returns
 * a Call that the caller must execute or enqueue. The converter then turns the reply into the
 * declared type, except that ResponseBody results stay raw. No state is kept between calls, and
 * several paths are declared more than once with different query sets or result types, so the
 * overload a caller picks decides exactly what goes on the wire.
 */
package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelStationInfo;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.AllReservationList;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.InstruccionesPK;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingDatesResponse;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingValidationResponse;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.BonificationRule;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapRoute;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapWeatherPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MovementRating;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Product;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Reservation;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ReservationExtended;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.WeatherDayInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiChargePoint;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiGasStation;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiGasolinera;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiHighwayDiscount;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiItv;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiRating;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiServiceArea;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiWash;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.HannaWashPurchase;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWash;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWashHannaPOST;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWashPOST;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MapsAPI {

    /**
     * Interface fields are implicitly public static final, so these two strings are shared
     * constants that need no instance; they sit beside the getRuta overload that takes a
     * tipoTransporte query string.
     */
    String ROUTE_TRANSPORT_TYPE_CAR = "VEHICULO";
    String ROUTE_TRANSPORT_TYPE_WALKING = "PIE";

    /**
     * Origin and destination go out as the origen and destino query strings exactly as the caller
     * formats them. Retrofit skips a null query value, so a null leaves that parameter out of the
     * URL instead of failing.
     */
    @GET("ruta")
    Call<MapRoute> getRuta(
            @Header("Accept-Language") String locale,
            @Query("origen") String cordenadasOrigen,
            @Query("destino") String cordenadasDestino);

    /**
     * Same ruta path with tipoTransporte added; because null query values are dropped, passing
     * null here builds the same URL as the three-argument overload.
     */
    @GET("ruta")
    Call<MapRoute> getRuta(
            @Header("Accept-Language") String locale,
            @Query("origen") String cordenadasOrigen,
            @Query("destino") String cordenadasDestino,
            @Query("tipoTransporte") String tipoTransporte);

    /**
     * The viewport is described by two corner strings, no and se, plus a zoom, all passed as
     * strings, so the caller alone decides their number formatting.
     */
    @GET("tiempo")
    Call<List<MapWeatherPoi>> getTiempoRuta(
            @Header("Accept-Language") String locale, @Query("no") String noCorner, @Query("se") String seCorner, @Query("zoom") String zoom);

    /**
     * A single location string selects the forecast, and the reply is parsed as a list of per-day
     * entries.
     */
    @GET("meteorologia")
    Call<List<WeatherDayInfo>> getWeatherInfo(
            @Header("Accept-Language") String locale, @Query("location") String location);

    /**
     * The static Accept-Encoding header is added to every call of this method. distancia is a
     * primitive int and is always sent, while limite is a string, so a null limit is simply
     * omitted from the query.
     */
    @GET("pois/gasolinera")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiGasolinera>> getFuelStations(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limite);


    /**
     * Accept and Content-Type are fixed to JSON, and the map body is serialized by the converter
     * with keys and values as the caller placed them. The MedioPago header carries the method
     * argument, and the reply is returned as an unparsed ResponseBody.
     */
    @Headers({"Accept:application/json", "Content-Type:application/json"})
    @POST("itvs/reserva/confirmar")
    Call<ResponseBody> confirmReservationItv(
            @Header("Authorization") String token,
            @Header("Accept-Language") String locale,
            @Header("MedioPago") String method,
            @Body Map<String,Object> paymentData);

    /**
     * Here the locale comes before the token in the parameter list, the reverse of the other
     * authenticated methods, so callers must pass them in this order.
     */
    @GET("galpDes/surtidores")
    Call<List<FuelStationInfo>> getDataFuelStation(@Header("Accept-Language") String locale, @Header("Authorization") String token, @Query("estacionId") String estacionId);

    @PUT("lavados/{idVehiculo}")
    Call<ResponseBody> modifyPurchaseWashVehicle(@Header("Authorization") String token,
                                                    @Header("Accept-Language") String locale,
                                                    @Path("idVehiculo") String idVehiculo);

    /**
     * A PUT with no request body: only the two headers identify the request.
     */
    @PUT("lavados/start")
    Call<ResponseBody> startPurchaseWash(@Header("Authorization") String token,
                                            @Header("Accept-Language") String locale);

    @GET("lavados")
    Call<PurchaseWash> getPendingPurchaseWash(@Header("Authorization") String token,
                                                 @Header("Accept-Language") String locale);

    /**
     * Both identifiers travel as query parameters on the DELETE rather than in the path. The
     * untyped Object result leaves the runtime type to the converter.
     */
    @DELETE("parking/reserva")
    Call<Object> doCancelParkingReservation(
            @Header("Authorization") String token,
            @Header("Accept-Language") String locale,
            @Query("idBandera") String idParkingProvider,
            @Query("idReserva") String idParkingReservation);

    @GET("parking/filtro")
    Call<ParkingDatesResponse> getParkingsDataFilters(
            @Header("Authorization") String token,
            @Header("Accept-Language") String locale);

    /**
     * parkingId fills the path and must be non-null, whereas idBandera is a query value and is
     * left out when null.
     */
    @GET("pois/parking/{parkingId}")
    Call<List<InstruccionesPK>> getParkingsPoiInfo(
            @Header("Authorization") String token,
            @Header("Accept-Language") String locale,
            @Path("parkingId") String parkingId,
            @Query("idBandera") String idBandera);


    /**
     * Sends a POST, not a GET, carrying a JSON map body, and the untyped Object result is whatever
     * the converter builds from the reply.
     */
    @Headers({"Accept:application/json", "Content-Type:application/json"})
    @POST("parking/reserva")
    Call<Object> getparkingReservation(
            @Header("Authorization") String token,
            @Header("Accept-Language") String locale,
            @Body Map<String,Object> body);

    /**
     * All four values are plain query strings; fechaIni and fechaFin are passed through in
     * whatever format the caller produced.
     */
    @GET("parking/reserva/validar")
    Call<ParkingValidationResponse> getparkingValidation(
            @Header("Authorization") String token,
            @Header("Accept-Language") String locale,
            @Query("fechaIni") String fechaIni,
            @Query("fechaFin") String fechaFin,
            @Query("parkingId") String parkingId,
            @Query("idBandera") String idBandera);


    /**
     * Base parking search; the V3 variants below use the same path and add tipoParking and, in one
     * of them, a date range.
     */
    @GET("pois/parking")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiParking>> getParkings(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limit);

    @GET("pois/parking")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiParking>> getParkingsV3(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limit,
            @Query("tipoParking") String tipoParking);

    /**
     * Adds fechaIni and fechaFin to the tipoParking search; if both dates are null, the URL is
     * identical to the one from getParkingsV3.
     */
    @GET("pois/parking")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiParking>> getParkingsReservationDatesV3(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limit,
            @Query("tipoParking") String tipoParking,
            @Query("fechaIni") String fechaIni,
            @Query("fechaFin") String fechaFin);

    /**
     * Its parameters and annotations match getParkingsV3, so the same arguments build an identical
     * request.
     */
    @GET("pois/parking")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiParking>> getParkingsReservationOneDatesV3(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limit,
            @Query("tipoParking") String tipoParking);



    /**
     * This method and purchaseHanWash both POST to lavados. The overload picked decides which body
     * class is serialized and whether the reply stays raw or is parsed into HannaWashPurchase.
     */
    @POST("lavados")
    Call<ResponseBody> purchaseWash(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Body PurchaseWashPOST purchase);



    @POST("lavados")
    Call<HannaWashPurchase> purchaseHanWash(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Body PurchaseWashHannaPOST purchase);



    /**
     * idStore fills the path segment and must not be null.
     */
    @GET("lavados/servicios/{idStore}")
    Call<List<WashProduct>> getWashPoiProducts(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale,
            @Path("idStore") String idStore);

    /**
     * Same position, distance and limit pattern as the other POI searches, under the restauracion
     * path.
     */
    @GET("pois/restauracion")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiServiceArea>> getServiceAreas(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limit);

    /**
     * Toll-road POIs use the peaje path with the same position, distance and limit parameters.
     */
    @GET("pois/peaje")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiHighwayDiscount>> getHighwayDiscounts(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limit);

    @GET("pois/electrico")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiChargePoint>> getChargePoints(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limit);

    /**
     * Adds three optional filters to the electrico search, and any filter left null is omitted;
     * with all three null the request equals the one from getChargePoints.
     */
    @GET("pois/electrico")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiChargePoint>> getChargePointsV3(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limit,
            @Query("potencia") String potencia,
            @Query("tipoConnector") String tipoConnector,
            @Query("electromaps") String electromaps);

    @GET("pois/gas")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiGasStation>> getGasStations(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limit);

    /**
     * The vehicle, fuel and date filters come before limite in the argument list, and versionApp
     * is appended last; each string filter is dropped from the URL when null.
     */
    @GET("pois/itvs")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiItv>> getItvs(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("fechaDesde") String startDate,
            @Query("fechaHasta") String endDate,
            @Query("tipoVehiculo") String vehicleType,
            @Query("tipoCombustible") String fuelType,
            @Query("limite") String limit,
            @Query("versionApp") String appVersion);

    /**
     * Wash POIs add versionApp after the usual position, distance and limit parameters.
     */
    @GET("pois/lavados")
    @Headers("Accept-Encoding:application/gzip")
    Call<List<ByDPoiWash>> getWashings(
            @Header("Accept-Language") String locale,
            @Query("posicion") String position,
            @Query("distancia") int distance,
            @Query("limite") String limit,
            @Query("versionApp") String appVersion);

    /**
     * Sends neither an Authorization nor an Accept-Language header; idComercio fills the path and
     * must be non-null.
     */
    @GET("valoracion/comercio/{idComercio}")
    Call<ByDPoiRating> getPoiRating(@Path("idComercio") String idComercio);

    /**
     * The MovementRating body is serialized by the converter, and the reply is left as a raw
     * ResponseBody.
     */
    @POST("valoracion")
    Call<ResponseBody> saveMovementRating(@Header("Authorization") String authHeader, @Body MovementRating rating);

    @GET("valoracion/{operationId}")
    Call<MovementRating> getMovementRating(@Header("Authorization") String authHeader, @Path("operationId") String operationId);

    /**
     * This method and getProductss build the exact same request. Here the reply is parsed as a
     * list of Product, whereas the Object result below lets the converter return an untyped
     * structure.
     */
    @GET("itvs/productos")
    Call<List<Product>> getProducts(
            @Header("Authorization") String authHeader,
            @Query("centro") String iTVId,
            @Query("tipoVehiculo") String vehicleId,
            @Query("tipoCombustible") String fuelTypeId);
    @GET("itvs/productos")
    Call<Object> getProductss(
            @Header("Authorization") String authHeader,
            @Query("centro") String iTVId,
            @Query("tipoVehiculo") String vehicleId,
            @Query("tipoCombustible") String fuelTypeId);




    /**
     * Sends only query parameters, with no Authorization or locale header, and parses the reply as
     * a plain list of strings.
     */
    @GET("itvs/horas")
    Call<List<String>> getItvHours(
            @Query("centro") String iTVId,
            @Query("producto") String productId,
            @Query("tipoCombustible") String fuelTypeId,
            @Query("tipoVehiculo") String vehicleId,
            @Query("horaDesde") String since,
            @Query("horaHasta") String until);

    /**
     * MedioPago and PIN travel as headers alongside the ReservationExtended body, and a header
     * whose value is null is left off the request.
     */
    @POST("itvs/reserva")
    Call<ResponseBody> saveReservation(
            @Header("Authorization") String authHeader,
            @Header("MedioPago") String medioPago,
            @Header("PIN") String pin,
            @Body ReservationExtended reservation);



    /**
     * The reply is parsed as a String, so the converter in use must be able to produce a String
     * from the response body.
     */
    @PUT("itvs/reserva/{idReserva}")
    Call<String> modifyReservation(
            @Header("Authorization") String authHeader, @Path("idReserva") String idReserva,
            @Body ReservationExtended reservationExtended);

    @GET("itvs/reserva")
    Call<List<Reservation>> getReservations(
            @Header("Authorization") String authHeader,
            @Query("idReserva") String reservationId);



    @GET("reservas")
    Call<AllReservationList> getAllReservations(
            @Header("Authorization") String authHeader,
            @Header("Accept-Language") String locale);

    /**
     * Overload without a path segment; the one below narrows the same resource by serviceType.
     */
    @GET("reglasBonificacion")
    Call<List<BonificationRule>> getBonificationRules(@Header("Accept-Language") String locale);

    /**
     * Note that the path argument comes before the locale here, unlike most methods in this
     * interface.
     */
    @GET("reglasBonificacion/{serviceType}")
    Call<List<BonificationRule>> getBonificationRules(
            @Path("serviceType") String serviceType,
            @Header("Accept-Language") String locale);


    /**
     * The coordinates and the distance are boxed types, so a null leaves each one out. Retrofit
     * expands the tipo list into one repeated parameter per element: for example, [1, 4] becomes
     * tipo=1&tipo=4, and an empty list adds none.
     */
    @GET("Geolocalizacion")
    Call<ServiceResponse<String>> getGeolocalizacion(
            @Query("latitud")Double coordenadaX,
            @Query("longitud")Double coordenadaY,
            @Query("distancia")Long distancia,
            @Query("idioma")String language,
            @Query("tipo")ArrayList<Integer> tipo);

    /**
     * Only the idioma query is sent, and the reply is wrapped in ServiceResponse<String> like the
     * geolocation search.
     */
    @GET("Geolocalizacion/Tipos")
    Call<ServiceResponse<String>> getGeolocalizacionTipos(@Query("idioma")String language);
}
