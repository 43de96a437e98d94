/*
 * Declares Retrofit calls for client data: the client record, the app configuration for a version,
 * payment methods, analytics user properties, and the upgrade plan listing and upgrade request.
 * Callers supply the Authorization token as an argument on each call that needs it. Each result
 * arrives only once the returned Call is executed or enqueued.
 */
package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AnalyticsUserProperty;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ConfiguracionUpgrade;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethodList;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradeBody;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CrmAPIv3 {

    /**
     * numObes is a primitive boolean, so the query is always present as numObes=true or
     * numObes=false.
     */
    @GET("Clientes")
    Call<Client> getCliente(@Header("Authorization") String auth_token,
                               @Header("Accept-Language") String accept_language,
                               @Query("numObes") boolean includesNumObes);

    @GET("Clientes/Configuracion/{version}")
    Call<AppConfiguration> getConfiguracion(@Header("Authorization") String auth_token,
                                                    @Path("version") String version);

    @GET("MedioPago/Listado")
    Call<PaymentMethodList>
        getPaymentMethodList(@Header("Authorization") String auth_token,
                             @Header("Accept-Language") String language,
                             @Query("split") boolean split);

    @GET("UserInfo")
    Call<List<AnalyticsUserProperty>>
        getUserProperties(@Header("Authorization") String auth_token,
                             @Header("Accept-Language") String language);

    /**
     * Unlike the other methods here, this one sends no Authorization header. A null
     * codigoAgrupacion or versionApp is dropped from the query string by Retrofit.
     */
    @GET("Upgrade/PlanesUpgrade")
    Call<ConfiguracionUpgrade> getUpgradePlans(@Header("Accept-Language") String accept_language,
                                                       @Query("codigoAgrupacion") String codigoAgrupacion,
                                                       @Query("versionApp") String versionApp);

    /**
     * The UpgradeBody is serialized by the Retrofit converter. The reply is kept as a raw
     * ResponseBody, which the caller must close after reading.
     */
    @PUT("Upgrade")
    Call<ResponseBody> doUpgrade(@Header("Authorization") String auth_token,
                                                                 @Header("Accept-Language") String accept_language,
                                                                 @Body UpgradeBody body);

}
