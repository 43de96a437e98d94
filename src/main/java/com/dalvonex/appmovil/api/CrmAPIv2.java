/*
 * Declares, for Retrofit, the HTTP endpoints the app calls for client records, payment methods,
 * OBES, vehicles, addresses, documents, loyalty cards, promotions and lookup lists. Each method
 * only describes a request. Retrofit builds it from the annotations and resolves the relative path
 * against the base URL of the Retrofit instance that creates this interface. Nothing is sent until
 * the returned Call is executed or enqueued. Most methods take the access token as the
 * Authorization header and then a locale as Accept-Language. A few lookup and sign-up calls take
 * no token, and methods typed ResponseBody hand the body back unconverted.
 */
package com.dalvonex.appmovil.api;

import com.dalvonex.appmovil.model.AcquirePromotion;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.DireccionesCliente;
import com.dalvonex.appmovil.model.Nationality;
import com.dalvonex.appmovil.model.ObeConfiguration;
import com.dalvonex.appmovil.model.PersonalClient;
import com.dalvonex.appmovil.plataformaServicios.MgM.MgMConfirmation;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.ResponsePromoCode;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AnalyticsUserProperty;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ContactQuery;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.DocumentVersionInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.DocumentVersionPost;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.IdDescriptionItem;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardDetails;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardType;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Obe;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ObeOld;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethodList;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradeClient;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * A Call from any of these methods can run only once; to repeat a request, as the callbacks in
 * this package do on retry, clone the Call first.
 */
public interface CrmAPIv2 {

    // region Clientes

    @GET("Clientes")
    Call<Client> getCliente(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale);

    /**
     * Same GET Clientes as the overload above plus the numObes query flag; being a primitive
     * boolean, it is always sent as true or false.
     */
    @GET("Clientes")
    Call<Client> getCliente(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("numObes") boolean numObes);

    /**
     * Alta de cliente
     */
    @POST("Clientes")
    Call<ResponseBody> createClient(@Header("Accept-Language") String locale, @Body Client client);

    /**
     * Modificacion de cliente
     */
    @PUT("Clientes")
    Call<ResponseBody> modifyClient(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Body Client client);

    /**
     * Modificar cliente personal.
     */
    @PUT("Clientes/Personal")
    Call<ResponseBody> modifyPersonalClient(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Body PersonalClient client);



    /**
     * Sirve para hacer el upgrade del cliente
     */
    @PUT("Upgrade")
    Call<ResponseBody> upgradeClient(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Body UpgradeClient body);


    /**
     * Sends the same UpgradeClient body as upgradeClient, but to Clientes/PBC, and converts the
     * reply to a Client instead of leaving it raw.
     */
    @PUT("Clientes/PBC")
    Call<Client> updateClientPBC(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Body UpgradeClient body);


    //endregion

    /**
     * Returns Configuration Object if present
     */
    @GET("Clientes/Configuracion/{version}")
    Call<AppConfiguration> getConfiguracion(@Header("Authorization") String accessToken, @Path("version") String version);

    /**
     * Get User properties.
     */
    @GET("UserInfo")
    Call<List<AnalyticsUserProperty>> getUserProperties(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale);


    //region OBES & MEDIOS DE PAGO

    @GET("OBES")
    Call<List<ObeOld>> getObesOld(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale);


    /**
     * Reads one PaymentMethod from MedioPago; the default and list reads below use the Defecto and
     * Listado sub-paths.
     */
    @GET("MedioPago")
    Call<PaymentMethod> getPaymentMethod(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale);


    /**
     * The reply is read as a String, so the converter in use must be able to produce one.
     */
    @POST("MedioPago")
    Call<String> createPaymentMethod(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Body PaymentMethod body);


    /**
     * numberOfObes is boxed, so passing null leaves numeroObes out of the URL; the reply is read
     * as a list of strings.
     */
    @POST("OBES")
    Call<List<String>> createObes(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("numeroObes") Integer numberOfObes, @Body Obe obe);

    /**
     * All three getObes overloads hit the same GET OBES; this one sends only recuperarVehiculos,
     * which is always present because it is a primitive.
     */
    @GET("OBES")
    Call<List<Obe>> getObes(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("recuperarVehiculos") boolean isVehicles);

    /**
     * Adds the estado filter; a null status is dropped from the query rather than sent empty.
     */
    @GET("OBES")
    Call<List<Obe>> getObes(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("estado") String status, @Query("recuperarVehiculos") boolean isVehicles);

    /**
     * Filters and page settings are objects, so any left null are omitted and the rest follow
     * parameter order, e.g. getObes(t, l, null, null, 2, 20, false) sends
     * pagina=2&resultPagina=20&recuperarVehiculos=false.
     */
    @GET("OBES")
    Call<List<Obe>> getObes(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("estado") String status,
                               @Query("estadoLogistico") String logisticStatus, @Query("pagina") Integer page, @Query("resultPagina") Integer resultsPerPag, @Query("recuperarVehiculos") boolean isVehicles);


    /**
     * Uses the ObesCliente sub-path and converts to ObeConfiguration, not Obe as the OBES reads
     * above do.
     */
    @GET("OBES/ObesCliente")
    Call<List<ObeConfiguration>> getObesList(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale);

    /**
     * tipoServicio is left out when null, while split is always sent.
     */
    @GET("MedioPago/Defecto")
    Call<PaymentMethod> getDefaultPaymentMethod(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("tipoServicio") String typeService, @Query("split") boolean split);

    @GET("MedioPago/Listado")
    Call<PaymentMethodList> getPaymentMethodList(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("split") boolean split);

    /**
     * limit and page are typed Number, so any numeric box works and its string form is sent, e.g.
     * 10 and 1 give limite=10&pagina=1; null leaves either out.
     */
    @GET("MedioPago/Listado")
    Call<PaymentMethodList> getPaymentMethodList(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("split") boolean split, @Query("limite") Number limit, @Query("pagina") Number page);


    /**
     * Updates with PUT on the same MedioPago path that getPaymentMethod reads and
     * createPaymentMethod posts to.
     */
    @PUT("MedioPago")
    Call<ResponseBody> modifyPaymentMethod(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Body PaymentMethod body);

    /**
     * The id goes in the idMedioPago query parameter, not in the path as in the Replica and
     * Predeterminado calls.
     */
    @DELETE("MedioPago")
    Call<ResponseBody> deletePaymentMethod(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("idMedioPago") String idPaymentMethod);

    @POST("MedioPago/Personal")
    Call<String> createPersonalPaymentMethod(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Body PaymentMethod body);

    /**
     * The id fills the {idMedioPago} segment, URL-encoded by Retrofit; the body carries the
     * payment method data.
     */
    @PUT("MedioPago/Replica/{idMedioPago}")
    Call<String> createReplicaPaymentMethod(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Path("idMedioPago") String idMedioPago, @Body PaymentMethod body);


    @PUT("MedioPago/Replica/{idMedioPago}")
    Call<String> createReplicaPaymentMethod(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Path("idMedioPago") String idMedioPago);


    @PUT("MedioPago/Predeterminado/{idMedioPago}")
    Call<ResponseBody> setDefaultPaymentMethod(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Path("idMedioPago") String idPaymentMethod);

    //endregion


    //region VEHICULOS

    /**
     * Get user Vehicles
     *
     * @return list of Vehicles
     */
    @GET("vehiculos")
    Call<List<Vehicle>> getVehicles(@Header("Authorization") String accessToken);

    /**
     * Delete vehicle by vehicle id
     */
    @DELETE("vehiculos/{vehicleId}")
    Call<ResponseBody> deleteVehicle(@Header("Authorization") String accessToken, @Path("vehicleId") String id);

    /**
     * Modify user vehicle
     */
    @PUT("vehiculos")
    Call<ResponseBody> modifyVehicle(@Header("Authorization") String accessToken, @Body Vehicle body);

    /**
     * Create new vehicle
     */
    @POST("vehiculos")
    Call<ResponseBody> createVehicle(@Header("Authorization") String accessToken, @Body Vehicle body);

    //endregion

    // region DIRECCIONES

    /**
     * Create an address
     */
    @POST("Direcciones")
    Call<ResponseBody> createAddress(@Header("idioma") String idioma, @Body Address body);

    /**
     * Posts the DireccionesCliente body rather than using PUT like modifyAddress; the parameter
     * named idioma still goes out as Accept-Language.
     */
    @POST("Direcciones/ModificarDirecciones")
    Call<ResponseBody> modifyAddressess(@Header("Authorization") String accessToken, @Header("Accept-Language") String idioma, @Body DireccionesCliente body);

    /**
     * Returns the reply raw, so the caller must read and close it; getAddressMapped below hits the
     * same URL but converts it to an Address.
     */
    @GET("Direcciones/{idDireccion}")
    Call<ResponseBody> getAddress(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Path("idDireccion") String idDireccion);


    @PUT("Direcciones")
    Call<ResponseBody> modifyAddress(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Body Address body);

    @GET("Direcciones/{idDireccion}")
    Call<Address> getAddressMapped(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Path("idDireccion") String idDireccion);

    //endregion

    /**
     * Accept document version
     */
    @POST("Documentos/AceptarVersion")
    Call<ResponseBody> acceptDocument(@Header("Authorization") String accessToken, @Header("Accept-Language") String contentType, @Body DocumentVersionPost version);

    /**
     * A null tipo or subTipo leaves that parameter out of the query.
     */
    @GET("Documentos/VersionDocumento")
    Call<String> getDocumentPDF(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("tipo") String tipo, @Query("subTipo") String subTipo);

    @GET("Documentos/VersionDocumento")
    Call<String> getDocumentPDF(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Query("tipo") String tipo, @Query("tipo") String tipo1, @Query("subTipo") int clienteCRMid);

    /**
     * Sirve para validar una promocion MgM.
     */
    @GET("PromocionesCliente/Validar")
    Call<MgMConfirmation> getMgMDiscountsConfirmation(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale,
                                                         @Query("codigoPromocional") String codigoPromocional);


    //region FIDELIZACION

    @GET("Fidelizacion/tipos")
    Call<List<LoyaltyCardType>> getLoyaltyCardTypes(@Header("Authorization") String authorization);

    /**
     * Adds the tipo filter; the loyalty calls send only Authorization, with no Accept-Language.
     */
    @GET("Fidelizacion/tipos")
    Call<List<LoyaltyCardType>> getLoyaltyCardTypes(@Header("Authorization") String authorization, @Query("tipo") String type);

    @GET("Fidelizacion")
    Call<List<LoyaltyCardDetails>> getLoyaltyCards(@Header("Authorization") String authorization);

    @GET("Fidelizacion")
    Call<List<LoyaltyCardDetails>> getLoyaltyCards(@Header("Authorization") String authorization, @Query("tipo") String type);

    /**
     * Posts a card and reads the reply as a String.
     */
    @POST("Fidelizacion")
    Call<String> createLoyaltyCard(@Header("Authorization") String authorization, @Body LoyaltyCardDetails loyaltyCardDetails);

    /**
     * The card id fills the path segment, unlike deletePaymentMethod, which passes its id as a
     * query parameter.
     */
    @DELETE("Fidelizacion/{cardId}")
    Call<ResponseBody> deleteLoyaltyCard(@Header("Authorization") String authorization, @Path("cardId") String cardId);


    //endregion

    @POST("Promociones/AdquisicionPromocionAlta")
    Call<ResponseBody> acquirePromotions(@Header("Authorization") String header, @Header("Accept-Language") String headerLang, @Query("infoComercial") Boolean infoComercial, @Query("infoBeneficios") Boolean infoBeneficios, @Body List<String> promotionsCodes);

    /**
     * Posts a ContactQuery to SolicitudServicio and returns the raw reply.
     */
    @POST("SolicitudServicio")
    Call<ResponseBody> sendContactQuery(@Header("Authorization") String accessToken, @Header("Accept-Language") String locale, @Body ContactQuery contactQuery);


    /**
     * tipo and estado are both dropped from the query when null, so either filter can be skipped.
     */
    @GET("Documentos")
    Call<List<DocumentVersionInfo>> getDocumentsInfo(@Header("Authorization") String authorization, @Header("Accept-Language") String header
                                                        , @Query("tipo") String tipo, @Query("estado") String estado);

    /**
     * Takes only the locale; no Authorization header is sent.
     */
    @GET("RegistrosTablaAuxiliar/getPaises")
    Call<List<Nationality>> getNacionalidades(@Header("Accept-Language") String idioma);



    /**
     * Provinces come back as id and description pairs; direccion is left out when null, and no
     * token is sent.
     */
    @GET("getProvincias")
    Call<List<IdDescriptionItem>> getProvincias(@Header("Accept-Language") String header
                                                        , @Query("direccion") String direccion);


    //region PROMOTION CODE
    @GET("Promociones/ConsultaCodigoPromocional")
    Call<ResponsePromoCode> getPromocionesCodigoPromocional(@Header("Authorization") String authorization
            , @Query("codigoPromocional") String promotionCode);


    /**
     * Unlike acquirePromotions, which posts a bare list of codes with two flags as query
     * parameters, this posts one AcquirePromotion object.
     */
    @POST("Promociones/AdquisicionPromocion")
    Call<ResponseBody> adquisicionPromocion(@Header("Authorization") String header, @Header("Accept-Language") String headerLanguage, @Body AcquirePromotion bodyParams);
    //endregion


}
