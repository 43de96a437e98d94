/*
 * Builds one shared OkHttpClient and exposes the app's Retrofit service proxies, each built
 * against a base URL assembled from configuration properties. setupRestClient must run before get,
 * because get only returns the static proxies it stores, and every proxy is null until then. The
 * client checks the server against a bundled certificate, using both a certificate pin and a trust
 * manager limited to that certificate, and falls back to the system trust store when the
 * certificate cannot be loaded. TokenAuthenticator catches 403 responses, runs a single relogin
 * shared by all threads through an AtomicBoolean and a ConditionVariable, and retries the request
 * with the new token. GzipInterceptor unpacks Base64-encoded gzip bodies into JSON before
 * ServiceResponseDeserializer flattens the server's "resultado" field into a single string.
 */
package com.dalvonex.appmovil.plataformaServicios.services;

import android.content.Context;
import android.os.ConditionVariable;
import android.util.Base64;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.ContenidoAPI;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.api.FacturadorAPI;
import com.dalvonex.appmovil.api.FacturadorAPIv2;
import com.dalvonex.appmovil.api.LoginAPI;
import com.dalvonex.appmovil.model.LoginCredentials;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.apis.CrmAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ElectroMapsApi;
import com.dalvonex.appmovil.plataformaServicios.services.apis.FacturadorAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.apis.LoginAPIv2;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.apis.OraAPI;
import com.dalvonex.appmovil.plataformaServicios.services.apis.PaymentsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.apis.UnifiedRegistrationAPI;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoginContent;
import com.dalvonex.appmovil.plataformaServicios.utils.LoginServicesHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Only static members; the private constructor keeps it from being instantiated.
 */
public class RestClient {

    public static final int LowPriority = 0;
    /**
     * The host for which getOkHttpClient registers the certificate pin. A pattern without a
     * wildcard matches this exact host only, not its subdomains.
     */
    public static final String DALVONEX_HOST_URL = "tollpass.example";
    public static final String DALVONEX_HOST_URL_NEW = "*.tollpass.example";

    //// Servicios Login
    private static LoginAPI loginAPI;
    private static LoginAPIv2 loginAPIv2;

    //// Servicios CRM
    private static CrmAPI crmAPI;
    private static CrmAPIv2 crmAPIv2;
    private static CrmAPIv3 crmAPIv3;
    /**
     * Typed as CrmAPIv3 but built on the v4 path, so the same interface methods resolve under
     * CRM_BASE_URL + "v4/".
     */
    private static CrmAPIv3 crmAPIv4;

    //// Servicios contenido
    private static ContenidoAPI contenidoAPI;
    /**
     * Built from its own "servicio_contenido_v2" property, while the v3 field below appends "v3/"
     * to the v1 content URL.
     */
    private static ContentAPI contentAPIv2;
    private static ContentAPI contentAPIv3;

    //// Serviicos Mapas
    private static MapsAPI mapasAPI;
    /**
     * The v2 and v3 map proxies share the MapsAPI interface and differ only in the version path.
     */
    private static MapsAPI mapasAPI_V3;

    //// Serviocios faturador
    private static FacturadorAPI facturadorAPI;
    private static FacturadorAPIv2 facturadorAPIv2;
    private static FacturadorAPIv3 facturadorAPIv3;

    //// Servicios pagos
    private static PaymentsAPI pagosAPI;
    /**
     * Like pagosAPI, resolves against PAGOS_BASE_URL, which uses the "ip_sae" host, not
     * "ip_servidor".
     */
    private static PaymentsAPIv2 pagosAPIv2;

    //// Serviicos Ora
    private static OraAPI oraAPI;

    //// Alta Unificada
    private static UnifiedRegistrationAPI unifiedRegistrationAPI;

    //// Mapas Electrificación
    private static ElectroMapsApi electroMapsApi;

    //// Usado para bloquear las peticiones de Refresh Token.
    private static final ConditionVariable LOCK = new ConditionVariable(true);
    /**
     * The longest time a thread waits for another thread's relogin in TokenAuthenticator before it
     * gives up and returns its 403: 50 000 ms, or 50 s.
     */
    private static final long REFRESH_TOKEN_WAIT_TIMEOUT = 50000L; // milliseconds

    //// Usado para hacer un `synchronized` a los posibles múltiples hilos de peticiones para que se quede dormido.
    private static final AtomicBoolean mIsRefreshing = new AtomicBoolean(false);

    //// Contexto de la aplicación
    private static Context contextapp;

    //// Variables globales y constantes
    private static final Properties properties = Common_operations.getProperties(null);

    ////// Direcciones servicios IP + Puerto + Servicio
    private static final String LOGIN_BASE_URL = properties.getProperty("ip_servidor") + properties.getProperty("puerto_servicio_login") + properties.getProperty("servicio_login");
    private static final String CRM_BASE_URL = properties.getProperty("ip_servidor") + properties.getProperty("puerto_servicio_crm") + properties.getProperty("servicio_crm");
    private static final String CONTENIDO_BASE_URL = properties.getProperty("ip_servidor") + properties.getProperty("puerto_servicio_contenido") + properties.getProperty("servicio_contenido");
    private static final String CONTENIDO_BASE_URL_V2 = properties.getProperty("ip_servidor") + properties.getProperty("puerto_servicio_contenido") + properties.getProperty("servicio_contenido_v2");
    /**
     * V3 is a compile-time constant, so it is inlined here even though it is declared further
     * down. This field is therefore never built from a null suffix.
     */
    private static final String CONTENIDO_BASE_URL_V3 = CONTENIDO_BASE_URL + RestClient.V3;
    private static final String MAPAS_BASE_URL = properties.getProperty("ip_servidor") + properties.getProperty("puerto_servicio_mapas") + properties.getProperty("servicio_mapas");
    private static final String FACTURADOR_BASE_URL = properties.getProperty("ip_servidor") + properties.getProperty("puerto_servicio_facturador") + properties.getProperty("servicio_facturador");
    /**
     * The only base URL built on the "ip_sae" host property.
     */
    private static final String PAGOS_BASE_URL = properties.getProperty("ip_sae") + properties.getProperty("puerto_servicio_pagos") + properties.getProperty("servicio_pagos");
    private static final String ORA_BASE_URL = properties.getProperty("ip_servidor") + properties.getProperty("puerto_servicio_ora") + properties.getProperty("servicio_ora");
    private static final String ALTA_UNIFICADA_BASE_URL = properties.getProperty("ip_servidor") + properties.getProperty("puerto_servicio_alta_unificada") + properties.getProperty("servicio_alta_unificada");
    private static final String ELECTROMAPS_BASE_URL = properties.getProperty("ip_servidor") + properties.getProperty("puerto_servicio_electromaps") + properties.getProperty("servicio_electromaps");

    //// CONSTANTES
    private static final int REQUEST_TIMEOUT = 60;
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String APPLICATION_GZIP = "application/gzip";
    /**
     * Version segments end in "/" so that Retrofit resolves the relative endpoint paths below the
     * version directory, not beside it.
     */
    private static final String V2 = "v2/";
    private static final String V3 = "v3/";
    private static final String V4 = "v4/";

    //// Códigos de mantenimiento.
    // Códigos de mantenimiento en formato texto
    public static List<String> oldMaintenaceCodes = new ArrayList<>(Arrays.asList("150", "151", "152", "153", "154", "155", "156", "157"));

    // Lista de los códigos que se consideran mantenimiento del servicio.
    public static List<Integer> maintenaceCodes = new ArrayList<>(Arrays.asList(150, 151, 152, 153, 154, 155, 156, 157, 502));

    /**
     * Only the server host property, without the port or service path used in the base URLs above.
     */
    public static String baseurl = properties.getProperty("ip_servidor");

    private RestClient() { }

    // Configuración del RestClient y generación de los APIs que dan acceso a los servicios
    public static void setupRestClient(Context appContext) {

        contextapp = appContext;

        // Cliente OKHTTP
        OkHttpClient okHttpClient = getOkHttpClient(appContext);

        //Gson
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .registerTypeAdapter(ServiceResponse.class, new ServiceResponseDeserializer())
                .create();

        // Servicios del login

            //Versión 1
            loginAPI = buildRetrofitService(okHttpClient, gson, LOGIN_BASE_URL).create(LoginAPI.class);

            //Versión 2
            loginAPIv2 = buildRetrofitService(okHttpClient, gson, LOGIN_BASE_URL + V2).create(LoginAPIv2.class);


        // Servicios del crm

            //Versión 1
            crmAPI = buildRetrofitService(okHttpClient, gson, CRM_BASE_URL).create(CrmAPI.class);

            //Versión 2
            crmAPIv2 = buildRetrofitService(okHttpClient, gson, CRM_BASE_URL+V2).create(CrmAPIv2.class);

            //Versión 3
            crmAPIv3 = buildRetrofitService(okHttpClient, gson, CRM_BASE_URL+V3).create(CrmAPIv3.class);

            //Versión 4
            crmAPIv4 = buildRetrofitService(okHttpClient, gson, CRM_BASE_URL+V4).create(CrmAPIv3.class);

        // Servicios del contenido

            //Versión 1
            contenidoAPI = buildRetrofitService(okHttpClient, gson, CONTENIDO_BASE_URL).create(ContenidoAPI.class);

            //Versión 2
            contentAPIv2 = buildRetrofitService(okHttpClient, gson, CONTENIDO_BASE_URL_V2).create(ContentAPI.class);

            //Versión 3
            contentAPIv3 = buildRetrofitService(okHttpClient, gson, CONTENIDO_BASE_URL_V3).create(ContentAPI.class);

        // Mapas
        mapasAPI = buildRetrofitService(okHttpClient,gson, MAPAS_BASE_URL+V2).create(MapsAPI.class);
        mapasAPI_V3 = buildRetrofitService(okHttpClient,gson, MAPAS_BASE_URL+V3).create(MapsAPI.class);

        // Servicios de facturador

            //Versión 1
            facturadorAPI = buildRetrofitService(okHttpClient, gson, FACTURADOR_BASE_URL).create(FacturadorAPI.class);

            //Versión 2
            facturadorAPIv2 = buildRetrofitService(okHttpClient, gson, FACTURADOR_BASE_URL+V2).create(FacturadorAPIv2.class);

            //Versión 3
            facturadorAPIv3 = buildRetrofitService(okHttpClient, gson, FACTURADOR_BASE_URL+V3).create(FacturadorAPIv3.class);


        // Servicios pagos

            //Versión 1
            pagosAPI = buildRetrofitService(okHttpClient, gson, PAGOS_BASE_URL).create(PaymentsAPI.class);

            //Versión 2
            pagosAPIv2= buildRetrofitService(okHttpClient, gson, PAGOS_BASE_URL+V2).create(PaymentsAPIv2.class);

        ///Servicios del ORA
        oraAPI = buildRetrofitService(okHttpClient, gson, ORA_BASE_URL).create(OraAPI.class);

        ///Alta unificada
        unifiedRegistrationAPI = buildRetrofitService(okHttpClient, gson, ALTA_UNIFICADA_BASE_URL).create(UnifiedRegistrationAPI.class);

        /// Electromaps API
        electroMapsApi = buildRetrofitService(okHttpClient, gson, ELECTROMAPS_BASE_URL).create(ElectroMapsApi.class);

    }

    /**
     * The caller picks T, and the cast is unchecked: asking for the wrong interface only fails
     * with a ClassCastException where the result is used. doLoginV1, for example, casts get(LOGIN)
     * to LoginAPI.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(RestClientType type) {
        return (T) getApi(type);
    }

    /**
     * Every current RestClientType constant has a case here. A constant added later also needs a
     * case, or it reaches default and callers receive an empty String, which their cast rejects. A
     * null type makes the switch throw NullPointerException.
     */
    private static Object getApi(RestClientType type) {
        switch (type) {
            case LOGIN:
                return loginAPI;
            case LOGIN_V2:
                return loginAPIv2;
            case CRM:
                return crmAPI;
            case CRM_V2:
                return crmAPIv2;
            case CRM_V3:
                return crmAPIv3;
            case CRM_V4:
                return crmAPIv4;
            case CONTENIDO:
                return contenidoAPI;
            case CONTENTv3:
                return contentAPIv3;
            case CONTENT:
                return contentAPIv2;
            case MAPS:
                return mapasAPI;
            case MAPS_V3:
                return mapasAPI_V3;
            case FACTURADOR:
                return facturadorAPI;
            case FACTURADOR_V2:
                return facturadorAPIv2;
            case FACTURADOR_V3:
                return facturadorAPIv3;
            case PAGOS:
                return pagosAPI;
            case PAGOS_V2:
                return pagosAPIv2;
            case ORA:
                return oraAPI;
            case ALTA_UNIFICADA:
                return unifiedRegistrationAPI;
            case ELECTROMAPS:
                return electroMapsApi;
            default:
                return "";
        }
    }

    /**
     * Create an <code>OkHttpClient</code>.
     *
     * @return New instance of <code>OkHttpClient</code>.
     */
    public static OkHttpClient getOkHttpClient(Context context) {

        // Generadores del httpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //Características del builder http
        // Timeouts
        builder.connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);
        // Connect, read and write each get their own 60-second limit, so a slow request can take
        // longer than 60 s in total.
        builder.readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);
        // OkHttp may silently retry on a new route after a connection failure. This is separate
        // from the 403 retry done by TokenAuthenticator.
        builder.retryOnConnectionFailure(true);

        // Interceptor del token para la re-autenticación si falla
        builder.addInterceptor(new TokenAuthenticator(context));
        // Application interceptors run in the order they are added, so TokenAuthenticator's
        // chain.proceed passes through GzipInterceptor and sees the already unpacked JSON
        // response.
        builder.addInterceptor(new GzipInterceptor());

        // May be null when the bundled certificate is missing, unreadable, not X.509 or expired.
        // In that case getDefaultTrustManager returns the system trust manager.
        Certificate dalvoNexCertificate = getDalvoNexCertificate(context);
        X509TrustManager defaultTrustManager = getDefaultTrustManager(dalvoNexCertificate);

        try {
            // A null certificate is turned into an exception so that it reaches the same logging
            // path. The client is then still built, just without a pin.
            if(dalvoNexCertificate != null) {
                CertificatePinner.Builder certificateBuilder = new CertificatePinner.Builder();
                certificateBuilder.add(DALVONEX_HOST_URL, CertificatePinner.pin(dalvoNexCertificate));
                builder.certificatePinner(certificateBuilder.build());
            }else{
                throw new Exception("Certificado null");
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("No se ha podido incluir el certificate Pinner. Error: " + e.getMessage()));
        }

        try {
            // If creating the TLS context throws, the failure is logged and the builder keeps
            // OkHttp's platform default TLS settings.
            builder.sslSocketFactory(getDefaultSslSocketFactory(defaultTrustManager), defaultTrustManager);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("No se ha podido incluir el sslSocketFactory para el okHttpClient. Error: " + e.getMessage()));
        }

        // Returns a client even when pinning or the custom trust manager could not be set up; each
        // such failure is only logged.
        return builder.build();
    }

    public static SSLSocketFactory getDefaultSslSocketFactory(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {
        // Forces a TLSv1.2 context. A null key manager array means no client certificate is
        // presented, and the server chain is checked only by the given trust manager.
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        return sslContext.getSocketFactory();
    }

    /**
     * With a usable certificate, the result trusts only the keystore built from that certificate.
     * Otherwise, or if any step throws, the result is the first X509TrustManager of the platform's
     * default store.
     */
    public static X509TrustManager getDefaultTrustManager(Certificate certificate)
    {
        X509TrustManager trustManager = null;

        try{
            if(certificate != null) {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // getKeyStore can return null. TrustManagerFactory.init with a null KeyStore loads
                // the system default CAs, so a failed keystore quietly widens trust to the system
                // store.
                trustManagerFactory.init(getKeyStore(certificate));
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                // Exactly one X509TrustManager is expected. Anything else throws, is logged by the
                // catch below, and leads to the system fallback.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                trustManager =(X509TrustManager) trustManagers[0];
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Error al obtener el trustManager con certificado. Error: " + e.getMessage()));
        }

        // Reached when there was no certificate or when building the certificate-based trust
        // manager failed.
        if((trustManager == null) && (trustManager == null)){
            // Sin certificado propio se usa el trust manager por defecto del sistema
            try {
                TrustManagerFactory systemFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore selects the platform's installed CA certificates.
                systemFactory.init((KeyStore) null);
                for (TrustManager systemTrustManager : systemFactory.getTrustManagers()) {
                    if (systemTrustManager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) systemTrustManager;
                        break;
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            // Logged every time the fallback runs, even when it succeeds, so the crash log shows
            // which clients run on generic trust.
            Crashlytics.logException(new Throwable("CONFIGURADO TRUST MANAGER GENÉRICO."));
        }
        // Can still be null if the system factory also failed. That null then goes to
        // sslSocketFactory, whose failure is caught in getOkHttpClient.
        return trustManager;
    }

    /**
     * Builds an in-memory keystore holding only the given certificate, as a trusted entry under
     * two aliases. It returns null for a null certificate or on any failure.
     */
    public static KeyStore getKeyStore(Certificate certificate)
    {
        KeyStore keystore = null;
        try {
            if(certificate != null) {
                String keyStoreType = KeyStore.getDefaultType();
                keystore = KeyStore.getInstance(keyStoreType);
                // Loading from a null stream creates an empty keystore. Without this step,
                // setCertificateEntry would throw KeyStoreException.
                keystore.load(null, null);
                // Both aliases refer to the same certificate. Alias names are only labels and do
                // not limit which host the trust anchor applies to.
                keystore.setCertificateEntry("*.tollpass.example", certificate);
                keystore.setCertificateEntry("tollpass.example", certificate);
            }
        } catch (Exception e) {
            tolog(" fail No se ha podido generar el KeyStore. Error:"+e.getMessage() );
            Crashlytics.logException(new Throwable("No se ha podido generar el KeyStore. Error: "+e.getMessage()));
        }

        tolog("El certificado KeyStore"+keystore);
        return keystore;
    }

    // Variante que carga el certificado desde el otro recurso raw.
    public static Certificate xgetDalvoNexCertificateOll(Context context){
        Certificate certificate = null;
        try{
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            certificate = certificateFactory.generateCertificate(context.getResources().openRawResource(R.raw.dalvonex));

            if(certificate instanceof X509Certificate){
                // Only expiry is checked: a certificate whose notAfter time has passed is
                // rejected, and notBefore is not looked at.
                if(((X509Certificate) certificate).getNotAfter().after(new Date())) {
                    return certificate;
                }else{
                    Crashlytics.logException(new Throwable("El certificado ha caducado. Fecha fin validez: "+((X509Certificate) certificate).getNotAfter()));
                }
            }else{
                Crashlytics.logException(new Throwable("El certificado no es de tipo X509"));
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("No se ha podido generar el Certificado. Error: "+e.getMessage()));
        }
        return null;
    }

    /**
     * Parses the R.raw.bipdriveoriginal resource and returns it only if it is an X509Certificate
     * that has not expired. Every other outcome is logged and gives null, which turns off pinning
     * and the certificate-specific trust store in getOkHttpClient.
     */
    public static Certificate getDalvoNexCertificate(Context context){
        Certificate certificate;
        try{
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            // try-with-resources closes the raw resource stream even when parsing throws.
            try (InputStream certificateStream = context.getResources().openRawResource(R.raw.bipdriveoriginal)) {
                certificate = certificateFactory.generateCertificate(certificateStream);
            }

            if(certificate instanceof X509Certificate){
                // Compares the certificate's notAfter with the device clock, so a wrong device
                // date can reject a valid certificate or accept an expired one.
                if(((X509Certificate) certificate).getNotAfter().after(new Date())) {
                    return certificate;
                }else{
                    Crashlytics.logException(new Throwable("El certificado ha caducado. Fecha fin validez: "+((X509Certificate) certificate).getNotAfter()));
                }
            }else{
                Crashlytics.logException(new Throwable("El certificado no es de tipo X509"));
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("No se ha podido generar el Certificado. Error: "+e.getMessage()));
        }
        return null;
    }


    public static void tolog(String x){
    }

    // Deserializador que controla los errores de mantenimiento y los errores devueltos como array de strings
    public static class ServiceResponseDeserializer implements JsonDeserializer<ServiceResponse> {

        /**
         * Private, but still reachable from RestClient, which registers the only instance in
         * setupRestClient.
         */
        private ServiceResponseDeserializer() { }

        // El campo resultado se guarda siempre como String en la respuesta.
        @Override
        public ServiceResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A fresh Gson without this adapter fills the common fields. Using the context would
            // call this deserializer again. The fresh instance also lacks the custom date format
            // set in setupRestClient.
            ServiceResponse serviceResponse = new Gson().fromJson(json, typeOfT);

            // getAsJsonObject throws IllegalStateException if the payload is not a JSON object.
            JsonObject jsonObject = json.getAsJsonObject();
            // A response without "resultado" is returned exactly as the plain Gson parse produced
            // it.
            if((jsonObject.has("resultado"))) {
                // Assumes "hayError" is present whenever "resultado" is: get returns null for a
                // missing field, and calling getAsBoolean on it throws NullPointerException.
                if(jsonObject.get("hayError").getAsBoolean()) {
                    // The code is tested as text against the old list first and, only if that
                    // misses, as an int against the new list. A numeric 502 gives "502" (not in
                    // the old list) and then 502 (in the new list), so it counts as maintenance. A
                    // non-numeric code outside the old list makes getAsInt throw
                    // NumberFormatException.
                    if(jsonObject.has("codigo") && (RestClient.oldMaintenaceCodes.contains(jsonObject.get("codigo").getAsString()) || RestClient.maintenaceCodes.contains(jsonObject.get("codigo").getAsInt()))) {
                        // Si es de mantenimiento--> "resultado": "texto informativo"
                        if(jsonObject.get("resultado").getAsString() != null){}

                        // Maintenance responses carry a plain string, which is stored unchanged.
                        // An object in this position would make getAsString throw.
                        serviceResponse.setRespuesta(jsonObject.get("resultado").getAsString());
                    }else {
                        //Si hubo un error --> "resultado": ["1.- Errores", "2.- Errores"...]
                        JsonElement errorArray = jsonObject.get("resultado");
                        StringBuilder buildStringErrores = new StringBuilder();
                        // Solo si es un JsonArray se concatenan los errores
                        if (errorArray.isJsonArray()) {
                            JsonArray jsonArray = (JsonArray)errorArray;
                            //Lo recorro y lo guardo en un string array
                            String[] stringArrayErrores = Common_operations.getStringArray(jsonArray);
                            //Hago un for para coger cada error del array y meterlo en la cadena resultado
                            if (stringArrayErrores != null && stringArrayErrores.length > 0) {
                                for (String error : stringArrayErrores) {
                                    buildStringErrores.append(error).append("\n");
                                }
                            }

                        }
                        serviceResponse.setRespuesta(buildStringErrores.toString());
                    }
                }else{

                    // A successful "resultado" may be a primitive, an object or an array, and
                    // respuesta ends up as a string in each case.
                    JsonElement pl = jsonObject.get("resultado");
                    if(pl.isJsonNull() == false) {

                        tolog(" FALLO 440  "+pl.toString());
                        String a = null;

                        try{
                            // Primitives convert directly, and a one-element array yields its
                            // element. An object or a longer array throws here.
                            a = pl.getAsString();
                            tolog(" FALLO 440  A respuesta"+a);

                        }catch (Exception e){
                            Crashlytics.logException(e);
                            // Falls back to the raw JSON text, so {"a":1} is stored as the string
                            // {"a":1}. Each fallback is also reported to Crashlytics.
                            a = pl.toString();
                            tolog(" FALLO 440  B respuesta"+a);
                        }


                        serviceResponse.setRespuesta(a);

                    }else {
                        // JSON null in "resultado" is stored as a Java null respuesta.
                        serviceResponse.setRespuesta(null);
                    }

                }
            }

            return serviceResponse;
        }
    }

    /**
     * Unpacks responses whose Content-Type contains application/gzip. The body is read as Base64
     * text, decoded to gzip bytes, decompressed as UTF-8 and handed on labelled as
     * application/json, so the Gson converter can read it. All other responses pass through
     * untouched.
     */
    public static class GzipInterceptor implements Interceptor {

        /**
         * Only RestClient creates instances, one per client in getOkHttpClient.
         */
        private GzipInterceptor() { }

        @Override
        public Response intercept(Chain interceptorChain) throws IOException {
            long t1 = System.currentTimeMillis();

            Request request = interceptorChain.request();
            Response response = interceptorChain.proceed(request);


            String contentType = response.header(CONTENT_TYPE);
            // A missing header is treated as empty text so that the contains check below cannot
            // throw.
            if (contentType == null) {
                contentType = "";
            }

            if(contentType.contains(APPLICATION_GZIP) && (response.body() != null)){
                Response.Builder newResponse = response.newBuilder();
                ResponseBody body = response.body();
                // string() reads the whole body into memory and consumes it. From here on, the
                // original body cannot be read again, which is why a replacement body is set.
                String textBody = body!=null? body.string() : null;
                if (textBody != null) {
                    // If decompression fails, buildResponseBody logs it and returns null, and the
                    // rebuilt response then has no body.
                    ResponseBody responseBody = buildResponseBody(textBody);
                    newResponse.body(responseBody);
                }
                // Overwrites the gzip content type so that later code handles the body as plain
                // JSON.
                newResponse.header(CONTENT_TYPE, APPLICATION_JSON);

                return newResponse.build();
            }

            long t2 = System.currentTimeMillis();

            return response;
        }

        private static ResponseBody buildResponseBody(String body) {
            // Base64.decode sits outside the try below. Malformed Base64 therefore throws
            // IllegalArgumentException out of intercept, while only decompression and body
            // creation failures are caught.
            byte[] decode = Base64.decode(body, Base64.DEFAULT);
            ResponseBody responseBody = null;
            try {
                responseBody = ResponseBody.create(MediaType.parse(APPLICATION_JSON), decompress(decode));
            }catch (Exception ex) {
                Crashlytics.logException(ex);
            }
            return responseBody;
        }

        private static String decompress(byte[] compressed) throws IOException {
            // The same 512-byte size serves as the GZIP input buffer and as the copy chunk. Any
            // positive size gives the same output, only with more or fewer reads.
            final int BUFFER_SIZE = 512;
            ByteArrayInputStream is = new ByteArrayInputStream(compressed);
            GZIPInputStream gis = new GZIPInputStream(is, BUFFER_SIZE);
            ByteArrayOutputStream errorBuilder = new ByteArrayOutputStream();
            byte[] data = new byte[BUFFER_SIZE];
            int bytesRead;
            // read returns -1 only at the end of the gzip stream. A truncated stream throws
            // EOFException instead, which reaches the catch in buildResponseBody.
            while ((bytesRead = gis.read(data)) != -1) {
                errorBuilder.write(data, 0, bytesRead);
            }
            gis.close();
            is.close();
            // The decompressed bytes are decoded as UTF-8, and invalid sequences become
            // replacement characters rather than errors.
            return new String(errorBuilder.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    // Interceptor para gestionar la repetición de peticiones cuando lo devuelva el servidor
    public static class TokenAuthenticator implements Interceptor {

        /**
         * Static and reassigned by every constructor call, so all instances and the static login
         * helpers share the session from the most recently built client.
         */
        private static SessionData session;

        /**
         * Constructor de la clase
         */
        public TokenAuthenticator(Context context) { session = SessionData.getInstance(context.getApplicationContext()); }

        // Método que te pilla las peticiones para ver si ha habido algún error para repetir la petición
        @Override
        public Response intercept(Chain chain) throws IOException {

            // Start time used to report how long the relogin took once the retry begins.
            long t1 = System.currentTimeMillis();

            Response response = null;

            // Stays false unless this thread completed a relogin or saw another thread's relogin
            // finish, and it decides whether the request is resent.
            boolean responseOK = false;

            Request request = chain.request();

            String message;

            // Se envía la petición
            response = chain.proceed(request);

            //// Si hay error por tokenKey expirado...
            if (response.code() == 403 && !isLoginService(request)) {
                // Con el compareAndSet solo pasará el primero el resto ignorará el if y se añadirán el wait solo...
                if (mIsRefreshing.compareAndSet(false, true)) {
                    // Closing the ConditionVariable makes every other thread that gets a 403 block
                    // in the else branch until the relogin ends.
                    LOCK.close();

                    try {
                        // Tries the v2 refresh-token relogin when the session has login content,
                        // and falls back to the v1 email-and-password login if v2 is unavailable
                        // or returns false. An IOException from either call leaves intercept, but
                        // the finally block still runs.
                        message = request.url() + ": Realizando relogin";

                        // Procedimiento de autenticación con el servicio de login
                        if ((isLoginV2() && doLoginV2()) || doLoginV1()) {
                            responseOK = true;
                        }
                    } finally {
                        // Reopening the lock in finally wakes all waiting threads even if login
                        // threw. Clearing the flag lets a later 403 start a new relogin.
                        LOCK.open();
                        mIsRefreshing.set(false);
                    }
                }else{
                    message = request.url() + ": Esperando a que se complete relogin en curso";
                    // block returns true as soon as the lock opens, whether or not the relogin
                    // succeeded, and returns at once if it is already open. A waiter whose relogin
                    // failed therefore retries with the old token. After 50 s with no result,
                    // block returns false and the 403 is returned.
                    responseOK = LOCK.block(REFRESH_TOKEN_WAIT_TIMEOUT);
                }


            }

            // Se repite la petición original devolviendo la respuesta a la clase que invocó la petición
            if (responseOK) {
                message = request.url() + ": Relogin realizado (Duración del relogin: "+(System.currentTimeMillis()-t1)+")";

                // header() replaces any existing Authorization value with the token the relogin
                // stored in the session.
                Request newRequest = request.newBuilder()
                        .header("Authorization",session.getToken())
                        .build();

            message = request.url() + ": Reintentando petición";

            // Se cierra la respuesta
            response.close();

            // Se repite la petición original devolviendo la respuesta a la clase que invocó la petición
            response = chain.proceed(newRequest);
            }

            // This is the original response for any status other than 403, for login URLs and for
            // a timed-out wait. Otherwise it is the response to the retried request.
            return response;
        }

        /**
         * Método que comprueba si la petición se dirige al servicio de login.
         * @param request -> objeto request para saber a qué dirección se realizó la petición
         * @return -> booleano que indica si se trata de petición de login o no.
         */
        private static boolean isLoginService(Request request) {
            // A substring test against LOGIN_BASE_URL also matches the v2 login URL, which extends
            // it. This way, a 403 from the relogin calls themselves never starts another relogin.
            if(request == null) return false;
            return request.url().toString().contains(LOGIN_BASE_URL);
        }

        /**
         * Stored login content means the user last logged in through v2, which makes a refresh
         * token available.
         */
        private static boolean isLoginV2() {
            return session.getLoginContent() != null;
        }

        /**
         * Método para hacer el login en la versión 1
         * @return -> true si el login se ejecuta correctamente, false en caso contrario
         * @throws IOException --> si falla la petición de login
         */
        private static boolean doLoginV1() throws IOException {
            // Without stored credentials, no request is sent and the method reports failure.
            boolean ret = false;

            LoginCredentials loginCredentials = new LoginCredentials();
            loginCredentials.setUsername(session.getLastEmail());
            loginCredentials.setPassword(session.getPassword());
            loginCredentials.setIdioma(session.getLanguage());

            // Both the stored email and the stored password must be non-null and non-empty before
            // any network call is made.
            if ((loginCredentials.getUsername() != null) && !loginCredentials.getUsername().isEmpty() && (loginCredentials.getPassword() != null) && !loginCredentials.getPassword().isEmpty()) {
                // Se asigna el token de GCM guardado en las prefs en esta sesión
                loginCredentials.setTokenGCM(session.getGcmToken());

                // Creo el objeto request y hago la petición de relogin.
                Call<ServiceResponse<String>> call_login = ((LoginAPI) RestClient.get(RestClientType.LOGIN)).login(loginCredentials);
                retrofit2.Response<ServiceResponse<String>> response_login = call_login.execute();

                // Success needs a 2xx status from the list, no error body, hayError false and a
                // non-null respuesta, which is then used as the new token.
                if ((response_login.code() == HttpURLConnection.HTTP_OK ||
                        response_login.code() == HttpURLConnection.HTTP_CREATED ||
                        response_login.code() == HttpURLConnection.HTTP_NO_CONTENT) &&
                        response_login.errorBody() == null &&
                        response_login.isSuccessful() &&
                        response_login.body() != null &&
                        !(response_login.body().isHayError()) &&
                        response_login.body().getRespuesta() != null) {

                    // Se extrae el token del relogin y lo guardo en la sesión.
                    session.setToken(response_login.body().getRespuesta());
                    String respuesta = response_login.body().getRespuesta();
                    // The caller then retries the request with the token just stored.
                    ret = true;
                }
            }
            return ret;
        }

        /**
         * Precondition: the session holds login content, which is ensured because the caller only
         * calls this after isLoginV2 returns true. The stored refresh token and the user agent are
         * sent, and the returned LoginContent replaces the one in the session.
         */
        private static boolean doLoginV2() throws IOException {
            Call<LoginContent> call = ((LoginAPIv2) RestClient.get(RestClientType.LOGIN_V2)).relogin(session.getLoginContent().getRefreshToken(), LoginServicesHandler.getUserAgent());

            retrofit2.Response<LoginContent> response = call.execute();

            if ((response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_CREATED || response.code() == HttpURLConnection.HTTP_NO_CONTENT) && response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                // Se extrae el token del relogin y lo guardo en la sesión.
                LoginContent loginResponse = response.body();
                // The stored login type is copied onto the new content so that it is kept across
                // refreshes, replacing whatever the response held.
                loginResponse.setLoginType(session.getLoginContent().getLoginType());
                session.setLoginContent(loginResponse);
                // This token-with-type value is what intercept later sends as the Authorization
                // header.
                session.setToken(loginResponse.getTokenWithType());
                return true;
            }else{
                // A false result lets the caller fall back to doLoginV1.
                return false;
            }
        }

    }

    // Enum con los diferentes clientes que tiene la aplicación
    public enum RestClientType {
        /**
         * Each constant selects one proxy in getApi: CONTENT is the v2 content API, CONTENTv3 the
         * v3 one, and CRM_V4 the CrmAPIv3 proxy on the v4 path.
         */
        LOGIN, LOGIN_V2,
        CRM, CRM_V2, CRM_V3, CRM_V4,
        CONTENIDO, CONTENT, CONTENTv3,
        MAPS,
        FACTURADOR, FACTURADOR_V2, FACTURADOR_V3,
        PAGOS, PAGOS_V2,
        ORA,
        ALTA_UNIFICADA,
        MAPS_V3,
        ELECTROMAPS
    }

    /**
     * Build a new {@link Retrofit} instance
     *
     * @param baseUrl is used for base URL request of {@link Retrofit}
     * @param okHttpClient is used for base clients of {@link Retrofit}
     * @return new instance of {@link Retrofit}
     */
    private static Retrofit buildRetrofitService(OkHttpClient okHttpClient, Gson gson, String baseUrl) {
        Objects.requireNonNull(gson, "gson == null");
       // Retrofit throws IllegalArgumentException when a base URL is malformed or does not end in
       // "/". Every service shares the same OkHttpClient, so they share one connection pool and
       // the same interceptors and TLS settings.
       return new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).addConverterFactory(GsonConverterFactory.create(gson)).build();
    }

}
