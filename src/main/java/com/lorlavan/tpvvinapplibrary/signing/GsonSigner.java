package com.lorlavan.tpvvinapplibrary.signing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlavan.tpvvinapplibrary.TPVVConfiguration;
import com.lorlavan.tpvvinapplibrary.model.SignedPayload;
import com.lorlavan.tpvvinapplibrary.digest.Sha256Hex;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase util para facilitar un marshal de <i>json</i> a objeto y viceversa pero con Gson build-in
 *
 * @param <T> Clase que define la entrada y salida de este <b>signer</b>
 */
public final class GsonSigner<T> {

    public final Class<T> type;

    public GsonSigner(Class<T> t) {
        this.type = t;
    }

    /**
     * Genera un Json a partir del objeto que es su parametro de entrada
     *
     * @param object objeto a convertir en <i>json</i>
     * @return Json
     * @throws JSONException
     */
    public final JSONObject toJson(T object) throws JSONException {
        Gson gson = new GsonBuilder().create();
        JSONObject json = new JSONObject();
        String objJson = gson.toJson(object, type);
        json = new JSONObject(gson.toJson(object, type));
        return json;
    }

    /**
     * Genera un Json firmado a partir del objeto que es su parametro de entrada
     *
     * @param object objeto a convertir en <i>json</i>
     * @return Json firmado
     * @throws JSONException
     */
    public final JSONObject toSignedJson(T object) throws JSONException, UnsupportedEncodingException, NoSuchAlgorithmException {
        GsonSigner<T> gs = new GsonSigner<>(type);
        String json = gs.toJson(object).toString();
        String signable = json + TPVVConfiguration.getLicense();
        String signature = Sha256Hex.sha256Hex(signable);
        SignedPayload signedPayload = new SignedPayload(signature,json);
        GsonSigner<SignedPayload> gss = new GsonSigner<>(SignedPayload.class);
        return gss.toJson(signedPayload);
    }

}
