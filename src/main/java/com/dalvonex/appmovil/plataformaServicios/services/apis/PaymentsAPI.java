/*
 * Declares Retrofit endpoints for PIN creation, change and reset, user status and registration,
 * payment methods, refund and operation lookups, and a set of calls under galpDesasistido paths.
 * Each method takes its Authorization value from the caller, and several also take an
 * Accept-Language value. None of the paths starts with a slash, so Retrofit resolves them against
 * the base URL's path rather than the host root. Methods typed Call<ResponseBody> return the raw
 * body for the caller to read. Methods typed Call<Object> give the caller an untyped result. The
 * rest rely on the configured converter to map the response into the named model.
 */
package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelIdOperacion;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AltaUsuarioSplit;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ChangePin;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethodsBipPay;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentOperationQrSm;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Refund;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UserStatusBipPay;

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

public interface PaymentsAPI {

    /**
     * Accept and Content-Type are fixed here, and the map's entries become the fields of the
     * request body.
     */
    @Headers({
            "Accept:application/json",
            "Content-Type:application/json"
    })
    @POST("altaPIN")
    Call<ResponseBody> altaPin(@Header("Authorization") String authorization, @Header("Accept-Language") String acceptLang, @Body Map<String, Object> body);


    @PUT("cambioPIN")
    Call<ResponseBody> putPin(@Header("Authorization") String authorization, @Body ChangePin changePin);


    @POST("resetPIN")
    Call<ResponseBody> resetPin(@Header("Authorization") String authorization, @Header("Accept-Language") String acceptLang);


    @GET("estadoUsuario")
    Call<UserStatusBipPay> estadoUsuario(@Header("Authorization") String authorization, @Header("Accept-Language") String acceptLang);

    @POST("altaUsuario")
    Call<ResponseBody> altaUsuario(@Header("Authorization") String authorization, @Header("Accept-Language") String acceptLang, @Body AltaUsuarioSplit altaUsuarioSplit);

    /**
     * Uses the same path and body type as altaUsuario but sends PUT instead of POST, so the HTTP
     * verb is the only difference between the two calls.
     */
    @PUT("altaUsuario")
    Call<ResponseBody> altaUsuarioModificar(@Header("Authorization") String authorization, @Header("Accept-Language") String acceptLang, @Body AltaUsuarioSplit altaUsuarioSplit);

    @GET("mediosPago")
    Call<PaymentMethodsBipPay> getPaymentMethods(@Header("Authorization") String authorization);


    /**
     * serviceType is sent as the tipoServicio query parameter, and the response is read as an
     * array of Refund.
     */
    @GET("anticipos")
    Call<List<Refund>> getRefunds(@Header("Authorization") String authorization, @Query("tipoServicio") String serviceType);

    /**
     * The parameter is named sessionCookie, but its value is still sent in the Authorization
     * header.
     */
    @GET("operacion")
    Call<PaymentOperationQrSm> getPaymentOperation(@Header("Authorization") String sessionCookie, @Query("tipoServicio") String serviceType);


    /**
     * Retrofit inserts idOperacion into the path segment and URL-encodes it; the result is left as
     * Object, so callers must check its runtime type.
     */
    @Headers({
            "Accept:application/json",
            "Content-Type:application/json"
    })
    @PUT("galpDesasistido/actualizar/{idOperacion}")
    Call<Object> doPayVerifyResultFuel(@Header("Authorization") String sessionCookie, @Header("Accept-Language") String acceptLang, @Path("idOperacion") String idOperacion, @Body Map<String, Object> data);

    @Headers({
            "Accept:application/json",
            "Content-Type:application/json"
    })
    @POST("galpDesasistido/preautorizacion")
    Call<FuelIdOperacion> doPreAutFuel(@Header("Authorization") String sessionCookie, @Header("Content-Type") String contentType, @Body Map<String, Object> data);

    /**
     * The PIN travels as a request header on a GET with no body.
     */
    @GET("galpDesasistido/validarPIN")
    Call<Object> doVerifyPin(@Header("Authorization") String sessionCookie, @Header("PIN") String pin);

    @GET("forzarError195")
    Call<Object> pagoQRtest(@Header("Authorization") String sessionCookie, @Query("idOperacion") String idOperacion);
}
