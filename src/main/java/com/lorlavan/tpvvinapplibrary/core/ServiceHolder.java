/*
 * Turns raw AsyncRequester replies into results for a caller. One shared ServiceHolder keeps the
 * requester, and ServiceCallback, given to that requester as its callback, maps a SignedResponse
 * to a GenericResponse or forwards an ErrorResponse to a ResultCallback. Failures while mapping
 * reach the caller through onError rather than as exceptions.
 */
package com.lorlavan.tpvvinapplibrary.core;

import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.model.SignedResponse;
import com.lorlavan.tpvvinapplibrary.signing.SignedJsonUtil;
import com.lorlavan.tpvvinapplibrary.directPayment.response.GenericResponse;
import com.lorlavan.tpvvinapplibrary.directPayment.response.ResponseData;

import java.util.HashMap;

/**
 *
 * Clase usada para manejar diferentes tipos de ejecutores de peticiones
 * asíncronas.
 *
 */
public final class ServiceHolder {

    public final AsyncRequester service;

    private static ServiceHolder instance;

    public interface ResultCallback<T, E> {

        void onSuccess(T result);

        void onError(E error);
    }
    public interface ResponseCallback<T, E> {

        void onSuccess(T result);

        void onError(E error);
    }

    private ServiceHolder(AsyncRequester service) {
        this.service = service;
    }

    /**
     * Only the first call creates the holder; later calls return it and ignore their service
     * argument.
     */
    public static ServiceHolder getInstance(AsyncRequester service) {
        if (instance == null) {
            instance = new ServiceHolder(service);
        }
        return instance;
    }

    /**
     * Clase - Anonima
     */
    public static final class ServiceCallback implements AsyncRequester.Callback {

        public final ServiceHolder.ResultCallback callback;
        public final ServiceHolder holder;

        public ServiceCallback(ServiceHolder holder, ServiceHolder.ResultCallback callback) {
            this.holder = holder;
            this.callback = callback;
        }

        @Override
        public  final void onSuccess(Object obj) {
            // Expects the SignedResponse that VolleyRequester's listener delivers; any other type
            // throws ClassCastException, which the catch below turns into the mapping error.
            SignedResponse response = (SignedResponse) obj;
            try {
                // The message is flat signed-JSON text. datosRespuesta holds a nested object,
                // which is parsed again into ResponseData and stays null when absent.
                HashMap map = SignedJsonUtil.parseResponse(response.message);
                String datosRespuesta = (String)map.get("datosRespuesta");
                ResponseData data = null;
                if (datosRespuesta != null) {
                    data = new ResponseData(SignedJsonUtil.parseResponse(datosRespuesta));
                }
                GenericResponse responseWS = new GenericResponse((String)map.get("code"), (String)map.get("desc"), data);
                callback.onSuccess(responseWS);
            } catch (Exception e) {
                // Every exception here, such as one from a null message, becomes code 5548 with
                // MAPPING_ERROR.
                callback.onError(new ErrorResponse("5548", "MAPPING_ERROR"));
            }
        }

        @Override
        public final void onError(Object obj) {
            // VolleyErrorListener already builds an ErrorResponse, so it is forwarded unchanged.
            ErrorResponse error = (ErrorResponse) obj;
            callback.onError(error);
        }
    }
}
