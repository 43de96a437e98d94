/*
 * Reports failed service calls to Crashlytics. Every overload ends in the three-string form, which
 * writes a log line under a fixed tag naming the service and the reason, then records a new
 * instance of this Throwable that carries the exception text.
 */
package com.dalvonex.appmovil.plataformaServicios.services;

import com.dalvonex.appmovil.analitycs.Crashlytics;

import retrofit2.Call;

public class ByDServiceThrowable extends Throwable {

    private static final String CRASHLYTICS_SERVICE_ERROR_TAG = "ErrorServicio";

    public ByDServiceThrowable(String detailMessage) {
        super(detailMessage);
    }

    public static void sendServiceFailLogs(Call call, Throwable throwable) {
        // The service name logged is the full request URL.
        sendServiceFailLogs(call.request().url().toString(), throwable);
    }

    public static void sendServiceFailLogs(String serviceName, Throwable throwable) {
        // The throwable's message goes into the log line; its toString, class name plus message,
        // becomes the recorded exception's text.
        sendServiceFailLogs(serviceName, throwable.getMessage(), throwable.toString());
    }

    public static void sendServiceFailLogs(Call call, String errorMessage){
        sendServiceFailLogs(call.request().url().toString(), errorMessage);
    }

    public static void sendServiceFailLogs(String serviceName, String errorMessage){
        // The same text serves as both the log reason and the recorded exception message.
        sendServiceFailLogs(serviceName, errorMessage, errorMessage);
    }

    public static void sendServiceFailLogs(String serviceName, String errorMessage, String exceptionMessage){
        Crashlytics.log(CRASHLYTICS_SERVICE_ERROR_TAG, "Error en la llamada a: " + serviceName + " - Motivo: " + errorMessage);
        Crashlytics.logException(new ByDServiceThrowable(exceptionMessage));
    }
}
