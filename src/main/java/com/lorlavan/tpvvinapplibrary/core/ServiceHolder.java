package com.lorlavan.tpvvinapplibrary.core;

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

    public static ServiceHolder getInstance(AsyncRequester service) {
        if (instance == null) {
            instance = new ServiceHolder(service);
        }
        return instance;
    }
}
