package com.lorlavan.tpvvinapplibrary.core;

/**
 *
 * Representa la interfaz que debe implementar un ejecutor de de peticiones
 * asíncronas como volley, retrofit o okhttp
 *
 * @param <S> Tipo de entrada para la petición (URL, endpoint, etc)
 * @param <T> Tipo de parámetros petición (Map, String, JSONObject,etc)
 * @param <R> Tipo de la respuesta (String, Clase GSON , etc)
 * @param <E> Tipo encapsulador de errores  (String código , Clase, etc)
 */
public interface AsyncRequester<S, T, R, E> {


    interface Callback<V, E> {

        void onSuccess(V response);

        void onError(E error);
    }

    void execute(S url, T parameters, Callback<R, E> callback);

}
