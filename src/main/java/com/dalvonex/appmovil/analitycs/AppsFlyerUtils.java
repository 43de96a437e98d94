/*
 * Sends named analytics events to the AppsFlyer SDK, with the cached client's unique key and email
 * attached as event values. trackEvent reads the client from the CachedData singleton, builds the
 * value map through getUserParameters, and hands the event name and map to AppsFlyerLib.
 */
package com.dalvonex.appmovil.analitycs;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerUtils {
    public static final String APPS_FLYER_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static final String CLIENT_EMAIL_KEY = "client_email";
    public static final String CLIENT_ID_KEY = "client_id";
    public static final String START_PARKING_LOT = "start_parking_lot";
    public static final String UPGRADE_PAY_CLIENT = "upgrade_to_PAY_client";
    public static final String UPGRADE_PAY_PAYVIAT_CLIENT = "upgrade_to_PAYVIAT_client";
    public static final String REGISTER_DORA_CLIENT = "register_DORA_client";
    public static final String ADD_PAYMENT_METHOD_REGISTER_CLIENT_LITE = "add_payment_method_register_client_lite";
    public static final String ADD_PAYMENT_METHOD_REGISTER_CLIENT_PAY = "add_payment_method_register_client_pay";
    public static final String ACCEPT_UPGRADE = "accept_upgrade";

    /**
     * Builds a new mutable map on each call. A null client yields an empty map, so the event is
     * still sent but without client_id or client_email.
     */
    public static Map<String, Object> getUserParameters(Client client) {
        Map<String, Object> params = new HashMap<>();
        if (client != null) {
            params.put(CLIENT_ID_KEY, client.getClaveUnica());
            params.put(CLIENT_EMAIL_KEY, client.getEmail());
        }
        return params;
    }

    public static void trackEvent(Context context, String eventName) {
        CachedData cachedData = CachedData.getInstance(context);
        // The SDK gets the application context rather than the caller's context, so an Activity
        // passed in as context is not handed on.
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(),
                eventName, getUserParameters(cachedData.getClient()));
        tolog(" AppsFlyer event " + eventName);
    }

    public static void tolog(String msg) {
        // Logging is disabled.
    }
}
