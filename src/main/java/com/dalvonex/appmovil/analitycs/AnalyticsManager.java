/*
 * Gathers the app's analytics behind static methods: each named event goes to Firebase Analytics
 * and MOCA, and a fixed set of purchase and upgrade events is also forwarded to AppsFlyer through
 * AppsFlyerUtils. A single instance holds the Firebase handle, while the application context and a
 * map from activity class to navigation event live in static fields. initialize must run once
 * before the other methods, since getInstance throws a RuntimeException until it has;
 * AnalyticsApplication.onCreate makes that call. User identity and properties are pushed to both
 * Firebase and MOCA, and clearUserSession clears them again.
 */
package com.dalvonex.appmovil.analitycs;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalvonex.appmovil.plataformaServicios.activities.BipPayQRCodeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ExpensesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyPrivateDataActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProfessionalDataActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProfileActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AnalyticsUserProperty;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.core.MOCAUser;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilidad para agrupar todas las funcionalidades de analítica de la aplicación
 */
public class AnalyticsManager {
    /**
     * Event names are sent verbatim as the Firebase and MOCA event name; several purchase ones are
     * also matched by value in trackEvent to decide AppsFlyer forwarding.
     */
    public static final String EVENT_CLOSE_APP = "bd_cerrar_app";
    public static final String EVENT_LOGIN = "bd_login";
    public static final String EVENT_LOGOUT = "bd_logout";
    public static final String EVENT_OPEN_APP = "bd_abrir_app";
    public static final String EVENT_START_ERROR_ACTIVITY = "bd_iniciar_pantalla_error";
    public static final String EVENT_ADD_VEHICLE = "bd_agregar_vehiculo_ok";
    public static final String EVENT_ADD_OFFLINE_PAYMENT_METHOD_OK = "bd_nuevo_medio_pago_offline_ok";
    public static final String EVENT_ADD_OFFLINE_PAYMENT_METHOD_KO = "bd_nuevo_medio_pago_offline_ko";
    public static final String EVENT_ADD_ONLINE_PAYMENT_METHOD_OK = "bd_nuevo_medio_pago_online_ok";
    public static final String EVENT_ADD_ONLINE_PAYMENT_METHOD_KO = "bd_nuevo_medio_pago_online_ko";
    public static final String EVENT_BIP_PAY_REGISTRATION_OK = "bd_alta_pay_ok";

    public static final String EVENT_NAVIGATE_TO_HOME = "bd_navegar_a_home";
    public static final String EVENT_NAVIGATE_TO_EXPENSES = "bd_navegar_a_consumo";
    public static final String EVENT_NAVIGATE_TO_RESERVATIONS = "bd_navegar_a_reservas";
    public static final String EVENT_NAVIGATE_TO_PROFILE = "bd_navegar_a_perfil";
    public static final String EVENT_NAVIGATE_TO_QR_PAY = "bd_navegar_a_inicio_pago_qr";
    public static final String EVENT_NAVIGATE_TO_BIP_PAY_REGISTRATION = "bd_navegar_a_alta_pay";
    public static final String EVENT_NAVIGATE_TO_MY_PERSONAL_INFORMATION = "bd_navegar_a_datos_personales";
    public static final String EVENT_NAVIGATE_TO_MY_INFORMATION = "bd_navegar_a_datos";
    public static final String EVENT_NAVIGATE_TO_VEHICLES = "bd_navegar_a_vehiculos";
    public static final String EVENT_NAVIGATE_TO_PAYMENT_METHODS = "bd_navegar_a_medios_de_pago";
    public static final String EVENT_NAVIGATE_TO_MAP_SERVICE_AREAS = "bd_navegar_a_mapa_areas_servicio";
    public static final String EVENT_NAVIGATE_TO_MAP_FUEL = "bd_navegar_a_mapa_gasolinera";
    public static final String EVENT_NAVIGATE_TO_MAP_ELECTRIC = "bd_navegar_a_mapa_electricos";
    public static final String EVENT_NAVIGATE_TO_MAP_GAS = "bd_navegar_a_mapa_gas";
    public static final String EVENT_NAVIGATE_TO_MAP_PARKINGS = "bd_navegar_a_mapa_parkings";
    public static final String EVENT_NAVIGATE_TO_MAP_PARKINGMETER = "bd_navegar_a_mapa_parquimetros";
    public static final String EVENT_NAVIGATE_TO_MAP_WASH = "bd_navegar_a_mapa_lavados";
    public static final String EVENT_NAVIGATE_TO_MAP_ITV = "bd_navegar_a_mapa_itvs";
    public static final String EVENT_NAVIGATE_TO_MAP_HIGHWAYS = "bd_navegar_a_mapa_autovias";

    public static final String EVENT_PARKINGMETER_START = "bd_inicio_parquimetro";
    public static final String EVENT_PARKINGMETER_DETAILS = "bd_resumen_parquimetro";
    public static final String EVENT_PARKINGMETER_PURCHASE_OK = "bd_compra_parquimetro_ok";
    public static final String EVENT_PARKINGMETER_PURCHASE_KO = "bd_compra_parquimetro_ko";
    public static final String EVENT_PARKINGMETER_FINISH = "bd_fin_parquimetro";

    public static final String EVENT_ITV_PURCHASE_START = "bd_inicio_compra_itv";
    public static final String EVENT_ITV_PURCHASE_DETAILS = "bd_resumen_compra_itv";
    public static final String EVENT_ITV_PURCHASE_OK = "bd_compra_itv_ok";
    public static final String EVENT_ITV_PURCHASE_KO = "bd_compra_itv_ko";
    public static final String EVENT_ITV_PURCHASE_CANCEL = "bd_cancelar_compra_itv";

    public static final String EVENT_GASOLINERA_PURCHASE_OK = "bd_compra_gasolinera_ok";

    public static final String EVENT_GASINERA_PURCHASE_OK = "bd_compra_gasinera_ok";

    public static final String EVENT_AREAS_PURCHASE_OK = "bd_compra_areas_ok";

    public static final String EVENT_WASH_PURCHASE_START = "bd_inicio_compra_lavado";
    public static final String EVENT_WASH_PURCHASE_DETAILS = "bd_resumen_compra_lavado";
    public static final String EVENT_WASH_PURCHASE_OK = "bd_compra_lavado_ok";
    public static final String EVENT_WASH_PURCHASE_KO = "bd_compra_lavado_ko";

    public static final String EVENT_QR_PAY_KO = "bd_pago_qr_ko";
    public static final String EVENT_QR_PAY_OK = "bd_pago_qr_ok";
    public static final String EVENT_CANCEL_QR_PAY = "bd_cancelar_pago_qr";
    public static final String EVENT_POI_ROUTE = "bd_ruta_poi_solicitada";
    public static final String EVENT_POI_INFORMATION = "bd_informacion_poi";

    public static final String EVENT_PARKINGMETER_COMPLAIN_DETAILS = "bd_resumen_denuncia";
    public static final String EVENT_PARKINGMETER_COMPLAIN_PAY_OK = "bd_pago_denuncia_ok";

    public static final String CREATE_DORA_CLIENT_EMAIL = "bd_create_dora_email";
    public static final String CREATE_DORA_CLIENT_FACEBOOK = "bd_create_dora_facebook";
    public static final String CREATE_DORA_CLIENT_GOOGLE = "bd_create_dora_google";

    private static final String PROPERTY_CITY = "bd_ciudad";
    private static final String PROPERTY_LOCATION = "bd_localizacion";

    /**
     * Parameter keys shared by both error trackers, used in the Firebase Bundle and the MOCA map
     * alike.
     */
    public static final String PARAM_ORIGIN_ACTIVITY = "origin_activity";
    public static final String PARAM_ERROR_DETAILS = "error_details";
    public static final String PARAM_ERROR_CODE = "error_code";
    public static final String PARAM_ERROR_CODE_PREFIX = "codigo_error_";

    /**
     * Set only by initialize; every static tracker reaches it through getInstance.
     */
    private static AnalyticsManager mInstance;

    /**
     * Static map built by the constructor; it is null until initialize has run, so
     * trackNavigationEvent needs initialize first.
     */
    private static Map<Class, Runnable> navigationEventsMap;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Static application context, read by initializeFirebaseAnalytics and by trackAppsFlyerEvent.
     */
    private static AnalyticsApplication context;

    /**
     * The static context is assigned first because initializeFirebaseAnalytics reads it; the cast
     * expects the application context to be an AnalyticsApplication.
     */
    private AnalyticsManager(AnalyticsApplication context){
        AnalyticsManager.context = (AnalyticsApplication)context.getApplicationContext();

        initializeNavigationMap();
        initializeFirebaseAnalytics();
        initializeMocaAnalytics(context);
    }

    /**
     * Passing null blanks the Firebase user id and skips MOCA login. Firebase analytics data is
     * then reset, and the MOCA user, when present, is logged out. Called before initialize,
     * getInstance throws here.
     */
    public static void clearUserSession(){
        setUserId(null);
        AnalyticsManager.getInstance().firebaseAnalytics.resetAnalyticsData();

        if (MOCA.initialized() && MOCA.getUser() != null){
            MOCA.getUser().logout();
        }
    }

    /**
     * Never returns null; without a prior initialize it throws a RuntimeException, which every
     * static tracker here then propagates.
     */
    public static AnalyticsManager getInstance(){
        if(mInstance != null){
            return mInstance;
        }else{
            throw new RuntimeException("La clase AnalyticsManager debe inicializarse mediante el método " +
                    "initialize antes de poder obtener su instancia");
        }
    }

    /**
     * Idempotent: only the first call builds the instance, and later calls return that instance
     * and ignore their argument.
     */
    public static AnalyticsManager initialize(AnalyticsApplication context){
        if(mInstance == null){
            mInstance = new AnalyticsManager(context);
        }
        return mInstance;
    }

    private void initializeFirebaseAnalytics(){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Starts the MOCA SDK and chooses its location features from the location permissions granted
     * at this moment. It runs once from the constructor, so permissions granted later are not
     * picked up here.
     */
    private void initializeMocaAnalytics(AnalyticsApplication context){

        MOCA.initializeSDK(context);


        tolog(" moca KEY " + MOCA.getAppKey());

        // comporbamos si tenemos permisos para Geolocalización
        boolean permissionsFINE, permissionsBACKGROUND;

        permissionsFINE = false;
        permissionsBACKGROUND = false;

        // Fine and background location are checked independently; the background check runs even
        // when fine location is denied.
        int Perm=  ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (Perm== PackageManager.PERMISSION_GRANTED)
        {

            permissionsFINE = true;
        }
            // comporbamos si tenemos permisos para Background  Location

                int PermBack =  ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
              if ( PermBack== PackageManager.PERMISSION_GRANTED)
              {
                  //background location permission
                  permissionsBACKGROUND = true;


              }



        tolog(" moca init proximity ACTIVACION PERMISOS FINE " + permissionsFINE);
        tolog(" moca init geo ACTIVACION PERMISOS BACK " + permissionsBACKGROUND);

//activamos Geolocalización de MOCA si tenemos permisos
        if (permissionsFINE && permissionsBACKGROUND) {

                    // Proximity needs both permissions. Fine and background both granted turns
                    // proximity on; fine only, background only or neither turns it off. Geo
                    // tracking is enabled in both branches.
                    MOCA.setProximityEnabled(true);
                    MOCA.setGeoTrackingEnabled(true);

        } else {
                    MOCA.setProximityEnabled(false);
                    MOCA.setGeoTrackingEnabled(true);
        }


    }

    /**
     * Keys are exact activity classes: Class keeps Object equality, so a subclass of a listed
     * activity finds no entry. Each entry calls the one-argument trackEvent, so navigation events
     * reach Firebase and MOCA; none of these names is in trackEvent's AppsFlyer list.
     */
    private static void initializeNavigationMap(){
        navigationEventsMap = new HashMap<>();
        navigationEventsMap.put(MenuActivity.class, () -> trackEvent(EVENT_NAVIGATE_TO_HOME));
        navigationEventsMap.put(ExpensesActivity.class, () -> trackEvent(EVENT_NAVIGATE_TO_EXPENSES));
        navigationEventsMap.put(ReservationsActivity.class, () -> trackEvent(EVENT_NAVIGATE_TO_RESERVATIONS));
        navigationEventsMap.put(MyProfileActivity.class, () -> trackEvent(EVENT_NAVIGATE_TO_PROFILE));
        navigationEventsMap.put(BipPayQRCodeActivity.class, () -> trackEvent(EVENT_NAVIGATE_TO_QR_PAY));
        navigationEventsMap.put(MyPrivateDataActivity.class, () -> trackEvent(EVENT_NAVIGATE_TO_MY_PERSONAL_INFORMATION));
        navigationEventsMap.put(MyProfessionalDataActivity.class, () -> trackEvent(EVENT_NAVIGATE_TO_MY_INFORMATION));
        navigationEventsMap.put(MyVehiclesActivity.class, () -> trackEvent(EVENT_NAVIGATE_TO_VEHICLES));
        navigationEventsMap.put(MyPaymentMethodsActivity.class, () -> trackEvent(EVENT_NAVIGATE_TO_PAYMENT_METHODS));
    }

    /**
     * Firebase always receives a value, an empty string in place of null. MOCA login happens only
     * for a non-null id and an initialized SDK. A null id does not log MOCA out here;
     * clearUserSession does that.
     */
    public static void setUserId(String userId){
        if(AnalyticsManager.getInstance() != null){
            AnalyticsManager.getInstance().firebaseAnalytics.setUserId(userId != null ? userId : "");
        }

        if (MOCA.initialized() && userId != null){
            MOCA.getInstance().login(userId);
        }
    }

    /**
     * Null or empty input returns before any property is set. Otherwise each property is applied
     * through setUserProperty, and then the MOCA user is saved asynchronously; the callback only
     * logs.
     */
    public static void setUserProperties(List<AnalyticsUserProperty> userProperties){
        tolog( "USER PROPERTIES " + userProperties);
        
        if (userProperties == null || userProperties.isEmpty()){
            return;
        }

        for(AnalyticsUserProperty userProperty : userProperties){
            setUserProperty(userProperty);
        }
        if (  MOCA.getUser()!=null){
            MOCA.getUser().save(new MOCACallback<MOCAUser>() {
                @Override
                public void success(MOCAUser mocaUser)
                {


                    tolog("moca USER PROPERTIES "+ mocaUser.toString());

                }

                @Override
                public void failure(MOCAException e)
                {
                    tolog("moca USER PROPERTIES error "+e);

                }
            });

            // Read back only for logging; the value does not affect what is saved.
            Object propiedad = MOCA.getUser().getProperty("bd_codigo_postal");
            tolog("moca USER PROPERTIES " + propiedad);
        }

    }

    /**
     * userProperty must be non-null, and a null or empty key skips both backends. The same string
     * from getValueAsString goes to Firebase and to MOCA, the latter only when the SDK is
     * initialized and has a user.
     */
    public static void setUserProperty(AnalyticsUserProperty userProperty){
        if (userProperty.getKey() == null || userProperty.getKey().isEmpty()){
            return;
        }

        AnalyticsManager.getInstance().firebaseAnalytics.setUserProperty(userProperty.getKey(), userProperty.getValueAsString());

        if (MOCA.initialized() && MOCA.getUser() != null){
            MOCA.getUser().setProperty(userProperty.getKey(),userProperty.getValueAsString());
        }
    }
    /**
     * Passes the static application context, which stays null until initialize has run.
     */
    public static void trackAppsFlyerEvent(String eventName){
        AppsFlyerUtils.trackEvent(context,eventName);
    }
    /**
     * Sends one error event, EVENT_START_ERROR_ACTIVITY, with the same parameters to Firebase and
     * MOCA. Example: a non-trackable activity, null details and code 404 yield only error_code
     * "404".
     */
    public static void trackErrorEvent(Activity activity, String errorDetails, int errorCode){
        trackFirebaseErrorEvent(activity, errorDetails, errorCode);
        trackMOCAErrorEvent(activity, errorDetails, errorCode);
    }

    /**
     * Sends no item id or name; forwarding to AppsFlyer still applies.
     */
    public static void trackEvent(String eventName){
        trackEvent(eventName, null, null);
    }

    /**
     * Firebase only: no MOCA event and no AppsFlyer forwarding; trackQRfail reports its codes this
     * way.
     */
    public static void trackEventFirebase(String eventName){
        trackFirebaseEvent(eventName, null, null);
    }

    private static void trackFirebaseErrorEvent(Activity activity, String errorDetails, int errorCode){
        if(AnalyticsManager.getInstance() != null){
            Bundle params = new Bundle();

            // The origin screen is added only for TrackableActivity instances, using the name each
            // one reports; other activities and null add no origin parameter.
            if(activity instanceof TrackableActivity){
                params.putString(PARAM_ORIGIN_ACTIVITY, ((TrackableActivity)activity).getTrackableScreenName());
            }
            if(errorDetails != null){
                params.putString(PARAM_ERROR_DETAILS, errorDetails);
            }
            // The code is always sent, as a decimal string.
            params.putString(PARAM_ERROR_CODE, String.valueOf(errorCode));


            AnalyticsManager.getInstance().firebaseAnalytics.logEvent(EVENT_START_ERROR_ACTIVITY, params);
        }
    }

    /**
     * Item id and name go under Firebase's standard ITEM_ID and ITEM_NAME keys; a null one is left
     * out of the Bundle rather than sent empty.
     */
    private static void trackFirebaseEvent(String eventName, String itemId, String itemName){
        if(AnalyticsManager.getInstance() != null){
            Bundle eventParams = new Bundle();
            if(itemId != null){ eventParams.putString(FirebaseAnalytics.Param.ITEM_ID, itemId); }
            if(itemName != null){ eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName); }
            AnalyticsManager.getInstance().firebaseAnalytics.logEvent(eventName, eventParams);
        }
    }

    /**
     * Mirrors trackFirebaseErrorEvent with a map in place of a Bundle, so both backends see
     * identical keys and values.
     */
    private static void trackMOCAErrorEvent(Activity activity, String errorDetails, int errorCode){
        if(AnalyticsManager.getInstance() != null){
            HashMap<String,Object> eventParams = new HashMap<>();

            if(activity instanceof TrackableActivity){
                eventParams.put(PARAM_ORIGIN_ACTIVITY, ((TrackableActivity)activity).getTrackableScreenName());
            }
            if(errorDetails != null){
                eventParams.put(PARAM_ERROR_DETAILS, errorDetails);
            }
            eventParams.put(PARAM_ERROR_CODE, String.valueOf(errorCode));

            MOCA.track(AnalyticsManager.EVENT_START_ERROR_ACTIVITY,eventParams);
        }
    }

    /**
     * Item id and name are passed straight to MOCA, nulls included.
     */
    private static void trackMOCAEvent(String eventName, String itemId, String itemName){
        if(AnalyticsManager.getInstance() != null){
            MOCA.track(eventName, itemId, itemName);
        }
    }

    /**
     * Null and activities with no entry in the map are ignored; the map itself must exist, which
     * needs initialize.
     */
    public static void trackNavigationEvent(Class<? extends Activity> activityClass){
        if (activityClass == null){
            return;
        }

        Runnable navigationAction = navigationEventsMap.get(activityClass);
        if(navigationAction != null && navigationEventsMap.get(activityClass) != null){
            navigationEventsMap.get(activityClass).run();
        }
    }

    /**
     * Maps known QR payment error codes to fixed Firebase-only event names. Example: 483 logs
     * "bd_qr_Límite_operaciones_superado"; a code with no case, such as 481 or 500, logs nothing.
     */
    public static void trackQRfail( int error_code){

                switch (error_code){

                    case 480 :
                        trackEventFirebase("bd_qr_OBE_no_entregado");
                        break;
                    //Error: Usuario bloqueado
                    case 482 :
                        trackEventFirebase("bd_qr_Usuario_bloqueado");
                        break;
                    //Error: Límite de operaciones superado
                    case 483 :
                        trackEventFirebase("bd_qr_Límite_operaciones_superado");
                        break;
                    //Error: Usuario no configurado
                    case 484 :
                        trackEventFirebase("bd_qr_Usuario_ no_configurado");
                        break;
                    //Error: Usuario sin pin
                    case 485 :
                        trackEventFirebase("bd_qr_usuario_sin_PIN");
                        break;
                    //Error: Usuario sin condiciones aceptadas
                    case 486 :
                        trackEventFirebase("bd_qr_usuario_sin_condiciones_aceptadas");
                        break;
                    //Error: Usuario sin MP válido
                    case 487 :
                        trackEventFirebase("bd_qr_usuario_sin_MP_válido");
                        break;
                    //Error: Usuario superbloqueado
                    case 488 :
                        trackEventFirebase("bd_qr_usuario_superbloqueado");
                        break;
                    //Error: SAE
                    case 491 :
                        trackEventFirebase("bd_qr_error_sae");
                        break;
                    //Error: Pago denegado
                    case 492 :
                        trackEventFirebase("bd_qr_pago_denegado");
                        break;
                    //Error: Usuario sin MP por defecto
                    case 496 :
                        trackEventFirebase("bd_qr_usuario_sin_mp_por_defecto");
                        break;
                    //Error: Usuario por medio de MP no permitido servicio
                    case 497 :
                        trackEventFirebase("bd_qr_usuario_MP_no_permitido_servicio");
                        break;
                    //Error: Usuario LN
                    case 498 :
                        trackEventFirebase("bd_qr_usuario_LN");
                        break;
                    default :
                        break;

                }

    }

    public static void trackScreenView(Activity screen, String screenName){
        if(AnalyticsManager.getInstance() != null){
            // The third argument, null, leaves the screen class override unset, so Firebase
            // records the activity's own class name.
            AnalyticsManager.getInstance().firebaseAnalytics.setCurrentScreen(screen, screenName,null);
        }
    }

    /**
     * Firebase and MOCA receive every event; the checks below then forward only matching names to
     * AppsFlyer. eventName must be non-null because the checks call contentEquals on it. Example:
     * trackEvent(EVENT_ITV_PURCHASE_OK) reaches Firebase, MOCA and, through the second check,
     * AppsFlyer as bd_compra_itv_ok.
     */
    public static void trackEvent(String eventName, String itemId, String itemName){
        trackFirebaseEvent(eventName, itemId, itemName);
        trackMOCAEvent(eventName, itemId, itemName);

        // Algunos eventos se registran también en AppsFlyer
        if (eventName.contentEquals(EVENT_WASH_PURCHASE_OK))
        {
            tolog(" bd_compra_lavado_ok");
            trackAppsFlyerEvent(EVENT_WASH_PURCHASE_OK);
        }
        if (eventName.contentEquals(EVENT_ITV_PURCHASE_OK))
        {
            tolog(" bd_compra_itv_ok");
            trackAppsFlyerEvent(EVENT_ITV_PURCHASE_OK);
        }
        if (eventName.contentEquals(EVENT_PARKINGMETER_PURCHASE_OK))
        {
            tolog(" bd_compra_parquimetro_ok");
            trackAppsFlyerEvent(EVENT_PARKINGMETER_PURCHASE_OK);
        }
        // The checks are independent ifs rather than else-ifs; these seven names all differ, so a
        // call matches at most one of them.
        if (eventName.contentEquals(EVENT_PARKINGMETER_COMPLAIN_PAY_OK))
        {
            tolog(" bd_pago_denuncia_ok");
            trackAppsFlyerEvent(EVENT_PARKINGMETER_COMPLAIN_PAY_OK);
        }
        if (eventName.contentEquals(EVENT_GASOLINERA_PURCHASE_OK))
        {
            tolog(" bd_compra_gasolinera_ok");
            trackAppsFlyerEvent(EVENT_GASOLINERA_PURCHASE_OK);
        }
        if (eventName.contentEquals(EVENT_GASINERA_PURCHASE_OK))
        {
            tolog(" bd_compra_gasinera_ok");
            trackAppsFlyerEvent(EVENT_GASINERA_PURCHASE_OK);
        }
        if (eventName.contentEquals(EVENT_AREAS_PURCHASE_OK))
        {
            tolog(" bd_compra_areas_ok");
            trackAppsFlyerEvent(EVENT_AREAS_PURCHASE_OK);
        }


        // These four names are AppsFlyerUtils' constants; callers must pass exactly these strings
        // for AppsFlyer to receive them.
        if (eventName.contentEquals(AppsFlyerUtils.ACCEPT_UPGRADE))
        {
            tolog(" accept_upgrade");
            trackAppsFlyerEvent(AppsFlyerUtils.ACCEPT_UPGRADE);
        }
        if (eventName.contentEquals(AppsFlyerUtils.UPGRADE_PAY_CLIENT))
        {
            tolog(" upgrade_to_PAY_client");
            trackAppsFlyerEvent(AppsFlyerUtils.UPGRADE_PAY_CLIENT);
        }
        if (eventName.contentEquals(AppsFlyerUtils.UPGRADE_PAY_PAYVIAT_CLIENT))
        {
            tolog(" upgrade_to_PAYVIAT_client");
            trackAppsFlyerEvent(AppsFlyerUtils.UPGRADE_PAY_PAYVIAT_CLIENT);
        }
        if (eventName.contentEquals(AppsFlyerUtils.ADD_PAYMENT_METHOD_REGISTER_CLIENT_PAY))
        {
            tolog(" add_payment_method_register_client_pay");
            trackAppsFlyerEvent(AppsFlyerUtils.ADD_PAYMENT_METHOD_REGISTER_CLIENT_PAY);
        }



    }

    public static void tolog(String str) {
    }
}
