package com.dalvonex.appmovil.api;

import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.model.SolicitudServicio;
import com.dalvonex.appmovil.model.VehicleOld;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ContactQuery;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Promotion;

import java.util.List;

import p.k0;

import s.d;
import s.k0.a_2;
import s.k0.b;
import s.k0.f_2;
import s.k0.o_2;
import s.k0.p_2;
import s.k0.s_2;
import s.k0.t;

/**
 * Most calls send the token and idioma query parameters. The RegistrosTablaAuxiliar lookups send
 * only idioma.
 */
public interface CrmAPI {
  /**
   * Shares the SolicitudServicio path with requestInteroperability. This one sends a ContactQuery
   * body and yields k0 instead of a ServiceResponse.
   */
  @o_2("SolicitudServicio")
  d<k0> sendContactQuery(@t("token") String token, @t("idioma") String idioma,
  @a_2 ContactQuery contactQuery);

  @f_2("Promociones/PromocionesCliente")
  d<ServiceResponse<String>> getPromocionesCliente(@t("token") String token, @t("numero_obes") Integer numero_obes, @t("idioma") String idioma);

  @f_2("Promociones/Promocion")
  d<ServiceResponse<String>> getPromocion(@t("token") String token, @t("id_promocion") String id_promocion, @t("idioma") String idioma);

  @f_2("RegistrosTablaAuxiliar/getFranjasHorarias")
  d<ServiceResponse<String>> getFranjasHorarias(@t("idioma") String idioma);

  @f_2("RegistrosTablaAuxiliar/getCanalesComunicacion")
  d<ServiceResponse<String>> getCanalesComunicacion(@t("idioma") String idioma);

  @f_2("RegistrosTablaAuxiliar/getTiposMedioPago")
  d<ServiceResponse<String>> getTiposMedioPago(@t("idioma") String idioma);

  @f_2("RegistrosTablaAuxiliar/getTiposDocumento")
  d<ServiceResponse<String>> getTiposDocumento(@t("idioma") String idioma);

  @f_2("RegistrosTablaAuxiliar/getTiposDireccion")
  d<ServiceResponse<String>> getTiposDireccion(@t("idioma") String idioma);

  @f_2("RegistrosTablaAuxiliar/getTiposVehiculo")
  d<ServiceResponse<String>> getTiposVehiculos(@t("idioma") String idioma);

  @f_2("HistoricoNotificacion")
  d<ServiceResponse<String>> getHistoricoNotificacion(@t("token") String token,
                                                      @t("historico_notificacion") String notificacionId, @t("idioma") String idioma);

  @f_2("HistoricoNotificacion/NotificacionesCliente")
  d<ServiceResponse<String>> getNotificacionesCliente(@t("token") String token, @t("idioma") String idioma);

  /**
   * Same path as getNotificacionesCliente, with the extra obe query parameter.
   */
  @f_2("HistoricoNotificacion/NotificacionesCliente")
  d<ServiceResponse<String>> getNotificacionesClienteFiltered(@t("token") String token,
                                                              @t("obe") String obe, @t("idioma") String idioma);

  @f_2("HistoricoNotificacion/NotificacionesClienteNoLeidas")
  d<ServiceResponse<String>> getNotificacionesClienteNoLeidas(@t("token") String token, @t("idioma") String idioma);

  /**
   * VEHICULOS serves both create, with the vehicle in the body, and delete, with id_vehiculo as a
   * query parameter.
   */
  @o_2("VEHICULOS")
  d<ServiceResponse<String>> createVehicleRegistration(@t("token") String token,
                                                       @t("idioma") String idioma,
                                                       @a_2 VehicleOld vehicle);

  @b("VEHICULOS")
  d<ServiceResponse<String>> deleteVehicleRegistration(@t("token") String token,
                                                       @t("idioma") String idioma,
                                                       @t("id_vehiculo") String idVehiculo);

  /**
   * id_obe fills the {id_obe} path segment. token, idioma and alias are sent as query parameters.
   */
  @p_2("OBES/Alias/{id_obe}")
  d<ServiceResponse<String>> setAlias(@s_2("id_obe") String idObe, @t("token") String token, @t("idioma") String idioma,
                                      @t("alias") String alias);

  @o_2("SolicitudServicio")
  d<ServiceResponse<String>> requestInteroperability(@t("token") String token, @t("idioma") String idioma,
                                                     @a_2 SolicitudServicio servicio);

  /**
   * id_obe takes a list, so several ids go in a single call.
   */
  @b("OBES")
  d<ServiceResponse<String>> deleteObe(@t("token") String token, @t("idioma") String idioma,
                                       @t("id_obe") List<String> id_obes);

  @f_2("OBES/ObesClienteDatos")
  d<ServiceResponse<String>> getObesClienteDatos(@t("token") String token, @t("idioma") String idioma);

  /**
   * The value passed in the parameter named id_obe is sent as codigo_agrupador.
   */
  @f_2("Promociones/PromocionesCodigo")
  d<ServiceResponse<String>> getPromocionesCodigoAgrupador(@t("token") String token,
                                                           @t("codigo_agrupador") String id_obe, @t("idioma") String idioma);

  @f_2("Promociones/PromocionesPorCodigo")
  d<ServiceResponse<String>> getPromocionesCodigoPromocional(@t("token") String token,
                                                             @t("codigo_promocional") String codigo_promocional, @t("numero_obes") Integer numerosObe,
                                                             @t("idioma") String idioma);

  /**
   * Same path as getPromocionesCliente, but this variant yields List<Promotion> rather than
   * ServiceResponse<String>.
   */
  @f_2("Promociones/PromocionesCliente")
  d<List<Promotion>>getPromotions(@t("token") String token,
                                  @t("numero_obes") Integer numero_obe,
                                                             @t("idioma") String idioma);

  /**
   * Same path as getPromocionesCodigoAgrupador, typed as List<Promotion>.
   */
  @f_2("Promociones/PromocionesCodigo")
  d<List<Promotion>>getPromotionsByGroupingCode(@t("token") String token,@t("codigo_agrupador") String groupingCode, @t("idioma") String idioma);

  /**
   * Same path and parameters as getPromocionesCodigoPromocional, typed as List<Promotion>.
   */
  @f_2("Promociones/PromocionesPorCodigo")
  d<List<Promotion>>getPromotionsByPromotionalCode(@t("token") String token, @t("codigo_promocional") String promotionalCode,
                                                             @t("numero_obes") Integer numerosObe,
                                                             @t("idioma") String idioma);

}
