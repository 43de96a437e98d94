/*
 * Declares Retrofit endpoints for the CRM backend: contact and service requests, promotions,
 * notifications, lookup tables, vehicles and OBES entries. Most calls send the session as a token
 * query parameter and the language as idioma. The paths are relative, so they resolve against the
 * Retrofit base URL. Several paths are declared twice with different result types, either a
 * ServiceResponse wrapping a String or a List of Promotion, so the caller picks how the body is
 * converted.
 */
package com.dalvonex.appmovil.api;

import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.model.SolicitudServicio;
import com.dalvonex.appmovil.model.VehicleOld;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ContactQuery;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Promotion;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CrmAPI {
  /**
   * Returns the raw ResponseBody, so no converter parses the reply. requestInteroperability posts
   * to the same path with a SolicitudServicio body.
   */
  @POST("SolicitudServicio")
  Call<ResponseBody> sendContactQuery(@Query("token") String token, @Query("idioma") String idioma,
  @Body ContactQuery contactQuery);

  /**
   * Retrofit leaves out a query parameter whose value is null, so a null numero_obes sends only
   * token and idioma.
   */
  @GET("Promociones/PromocionesCliente")
  Call<ServiceResponse<String>> getPromocionesCliente(@Query("token") String token, @Query("numero_obes") Integer numero_obes, @Query("idioma") String idioma);

  @GET("Promociones/Promocion")
  Call<ServiceResponse<String>> getPromocion(@Query("token") String token, @Query("id_promocion") String id_promocion, @Query("idioma") String idioma);

  /**
   * This lookup-table endpoint and the next five send no token, only idioma.
   */
  @GET("RegistrosTablaAuxiliar/getFranjasHorarias")
  Call<ServiceResponse<String>> getFranjasHorarias(@Query("idioma") String idioma);

  @GET("RegistrosTablaAuxiliar/getCanalesComunicacion")
  Call<ServiceResponse<String>> getCanalesComunicacion(@Query("idioma") String idioma);

  @GET("RegistrosTablaAuxiliar/getTiposMedioPago")
  Call<ServiceResponse<String>> getTiposMedioPago(@Query("idioma") String idioma);

  @GET("RegistrosTablaAuxiliar/getTiposDocumento")
  Call<ServiceResponse<String>> getTiposDocumento(@Query("idioma") String idioma);

  @GET("RegistrosTablaAuxiliar/getTiposDireccion")
  Call<ServiceResponse<String>> getTiposDireccion(@Query("idioma") String idioma);

  @GET("RegistrosTablaAuxiliar/getTiposVehiculo")
  Call<ServiceResponse<String>> getTiposVehiculos(@Query("idioma") String idioma);

  @GET("HistoricoNotificacion")
  Call<ServiceResponse<String>> getHistoricoNotificacion(@Query("token") String token,
                                                      @Query("historico_notificacion") String notificacionId, @Query("idioma") String idioma);

  @GET("HistoricoNotificacion/NotificacionesCliente")
  Call<ServiceResponse<String>> getNotificacionesCliente(@Query("token") String token, @Query("idioma") String idioma);

  /**
   * Uses the same path as getNotificacionesCliente but adds an obe query parameter, which the
   * variant above never sends.
   */
  @GET("HistoricoNotificacion/NotificacionesCliente")
  Call<ServiceResponse<String>> getNotificacionesClienteFiltered(@Query("token") String token,
                                                              @Query("obe") String obe, @Query("idioma") String idioma);

  @GET("HistoricoNotificacion/NotificacionesClienteNoLeidas")
  Call<ServiceResponse<String>> getNotificacionesClienteNoLeidas(@Query("token") String token, @Query("idioma") String idioma);

  @POST("VEHICULOS")
  Call<ServiceResponse<String>> createVehicleRegistration(@Query("token") String token,
                                                       @Query("idioma") String idioma,
                                                       @Body VehicleOld vehicle);

  /**
   * The vehicle to delete is identified only by the id_vehiculo query parameter; the request
   * carries no body.
   */
  @DELETE("VEHICULOS")
  Call<ServiceResponse<String>> deleteVehicleRegistration(@Query("token") String token,
                                                       @Query("idioma") String idioma,
                                                       @Query("id_vehiculo") String idVehiculo);

  /**
   * The idObe value is placed into the path and URL-encoded, so idObe "12" gives OBES/Alias/12,
   * while alias is sent as a query parameter.
   */
  @PUT("OBES/Alias/{id_obe}")
  Call<ServiceResponse<String>> setAlias(@Path("id_obe") String idObe, @Query("token") String token, @Query("idioma") String idioma,
                                      @Query("alias") String alias);

  @POST("SolicitudServicio")
  Call<ServiceResponse<String>> requestInteroperability(@Query("token") String token, @Query("idioma") String idioma,
                                                     @Body SolicitudServicio servicio);

  /**
   * Retrofit repeats the parameter once per list element, so ["A","B"] becomes id_obe=A&id_obe=B
   * in one request; an empty list adds no id_obe at all.
   */
  @DELETE("OBES")
  Call<ServiceResponse<String>> deleteObe(@Query("token") String token, @Query("idioma") String idioma,
                                       @Query("id_obe") List<String> id_obes);

  @GET("OBES/ObesClienteDatos")
  Call<ServiceResponse<String>> getObesClienteDatos(@Query("token") String token, @Query("idioma") String idioma);

  /**
   * The argument named id_obe is sent under the query name codigo_agrupador.
   */
  @GET("Promociones/PromocionesCodigo")
  Call<ServiceResponse<String>> getPromocionesCodigoAgrupador(@Query("token") String token,
                                                           @Query("codigo_agrupador") String id_obe, @Query("idioma") String idioma);

  @GET("Promociones/PromocionesPorCodigo")
  Call<ServiceResponse<String>> getPromocionesCodigoPromocional(@Query("token") String token,
                                                             @Query("codigo_promocional") String codigo_promocional, @Query("numero_obes") Integer numerosObe,
                                                             @Query("idioma") String idioma);

  /**
   * Sends the same request as getPromocionesCliente, but converts the body to a list of Promotion
   * instead of a ServiceResponse.
   */
  @GET("Promociones/PromocionesCliente")
  Call<List<Promotion>>getPromotions(@Query("token") String token,
                                  @Query("numero_obes") Integer numero_obe,
                                                             @Query("idioma") String idioma);

  /**
   * This method and the next are typed counterparts of the two code-based promotion calls above:
   * same paths and query names, with bodies converted to Promotion lists.
   */
  @GET("Promociones/PromocionesCodigo")
  Call<List<Promotion>>getPromotionsByGroupingCode(@Query("token") String token,@Query("codigo_agrupador") String groupingCode, @Query("idioma") String idioma);

  @GET("Promociones/PromocionesPorCodigo")
  Call<List<Promotion>>getPromotionsByPromotionalCode(@Query("token") String token, @Query("codigo_promocional") String promotionalCode,
                                                             @Query("numero_obes") Integer numerosObe,
                                                             @Query("idioma") String idioma);

}
