/*
 * Declares Retrofit endpoint methods for display content: slide screens, HTML text, per-screen
 * notifications, tutorial configuration, a promotion lookup and a discount screen. Each method
 * only builds a Call, and no request goes out until the caller runs execute or enqueue on it.
 * Relative paths resolve against the base URL of the Retrofit instance that creates the
 * implementation. Most methods pass the caller's language as the Accept-Language header, so the
 * server can localise its reply.
 */
package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.plataformaServicios.MgM.MgmContent;
import com.dalvonex.appmovil.plataformaServicios.pay.tutorial.PayTutorialContent;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.HtmlContent;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PromotionalCodeContent;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.dalvonex.appmovil.utils.NotificationScreen;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContentAPI {

    /**
     * String constants named as screen types, matching the type path segment of
     * getScreenSlidesInfo; a value placed there is sent as is, so "landing" gives
     * Pantalla/landing/{versionApp}.
     */
    String SCREEN_TYPE_LANDING = "landing";

    String SCREEN_TYPE_ONBOARDING = "onboarding";

    String SCREEN_TYPE_REGISTRATION_PLANS = "registrationPlans";

    String SCREEN_TYPE_VEHICLE_ENTITIES = "vehicleEntity";

    String SCREEN_TYPE_CAIXA_SIGN_IN_INFO = "inicioCaixa";

    String SCREEN_TYPE_UPGRADE_LANDING = "upgrade";

    @GET("Pantalla/{tipo}/{versionApp}")
    Call<List<ScreenSlideInfo>> getScreenSlidesInfo(
            @Path("tipo") String type, @Path("versionApp") String appVersion,
            @Header("Accept-Language") String acceptLanguage);

    @GET("Condiciones/{contentID}")
    Call<HtmlContent> getHtmlContent(
            @Header("Accept-Language") String acceptLanguage, @Path("contentID") String contentID);

    @GET("NotificacionesPantalla/{idPantalla}/{agrupacion}/{versionApp}")
    Call<NotificationScreen> getNotificationsScreen(
            @Header("Accept-Language") String acceptLanguage, @Path("idPantalla") String idPantalla,
            @Path("agrupacion") String agrupacion, @Path("versionApp") String versionApp,
            @Query("posicion") String posicion);

    /**
     * Uses the same URL as getNotificationsScreen plus a pay query. Because pay is a primitive
     * boolean it is always sent, as true or false, while a null posicion in either method leaves
     * that query out.
     */
    @GET("NotificacionesPantalla/{idPantalla}/{agrupacion}/{versionApp}")
    Call<NotificationScreen> getNotificationsScreen3(
            @Header("Accept-Language") String acceptLanguage, @Path("idPantalla") String idPantalla,
            @Path("agrupacion") String agrupacion, @Path("versionApp") String versionApp,
            @Query("posicion") String posicion, @Query("pay") boolean pay);

    @GET("Novedades/HTML")
    Call<HtmlContent> getNovedades(@Header("Accept-Language") String acceptLanguage);

    @GET("ConfPantalla/{id}/{agrupacion}/{versionApp}")
    Call<PayTutorialContent> getPayTutorialInfo(
            @Header("Accept-Language") String acceptLanguage, @Path("id") String id,
            @Path("agrupacion") String agrupacion, @Path("versionApp") String versionApp);

    @GET("Claim/ConsultaPromocion")
    Call<PromotionalCodeContent> getConsultaPromocion(
            @Query("agrupacion") String agrupacion,
            @Header("Accept-Language") String acceptLanguage);

    /**
     * Only method in this interface that also sends an Authorization header, passed through from
     * the caller unchanged.
     */
    @GET("Promociones/Configuracion")
    Call<MgmContent> getMgMDiscountsScreen
            (@Header("Accept-Language") String accept_Language,
             @Header("Authorization") String auth_token);
}
