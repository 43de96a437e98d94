/*
 * Keeps a shared FirebaseCrashlytics handle in a static field that only the constructor assigns,
 * so one Crashlytics object must be created before any static method here is used. Most methods
 * pass their arguments straight to that handle.
 */
package com.dalvonex.appmovil.analitycs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Crashlytics {

    public static FirebaseCrashlytics crashlytics;

    public Crashlytics() {
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    public Crashlytics getInstance() {
        return this;
    }


    public static void logException(Throwable ex) {
        crashlytics.recordException(ex);
    }

    public static void logException(Exception ex) {
        crashlytics.recordException(ex);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        crashlytics.setCrashlyticsCollectionEnabled(enabled);
    }

    /**
     * Sets three custom keys on the shared handle: proceso, cliente (which takes the placas value)
     * and accion.
     */
    public void logCustom(String proceso, String numCliente, String exceptionMessage, String placas, String tipoAccion) {
        crashlytics.setCustomKey("proceso", proceso);
        crashlytics.setCustomKey("cliente", placas);
        crashlytics.setCustomKey("accion", tipoAccion);
    }

    public static void setUserIdentifier(String userIdentifier) {
        crashlytics.setUserId(userIdentifier);
    }

    public static void logException(IllegalStateException ex) {
        crashlytics.recordException(ex);
    }

    public static void setUserEmail(String userName) {
        crashlytics.setCustomKey("UserEmail", userName);
    }

    public static void log(String activityName, String message) {
        // Each line gets the prefix "E/", the activityName and a colon; for example, log("Main",
        // "x") records "E/Main:x".
        crashlytics.log("E/" + activityName + ":" + message);
    }


}
