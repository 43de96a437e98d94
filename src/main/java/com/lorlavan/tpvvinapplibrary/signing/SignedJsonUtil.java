package com.lorlavan.tpvvinapplibrary.signing;

import com.lorlavan.tpvvinapplibrary.TPVVConfiguration;
import com.lorlavan.tpvvinapplibrary.model.SignedPayload;
import com.lorlavan.tpvvinapplibrary.digest.Sha256Hex;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase de Utilidades de Firma Json
 *
 * Estos metodos son usados en los casos de recibir una cadena Json firmada y se deba obtener
 * el Json original para su tratamiento con GSON al poder recibir controles como {} y ",".
 *
 * ej. {"campo1":"","campo2":"1234","campo3":"SIET,UINFO,TINFO"}
 *
 */
public final class SignedJsonUtil {

    /**
     * Convierte un Json a HashMap para una u otra operación
     */
    public static HashMap<String,String> parseResponse(String json) {
        HashMap<String,String> hashMap = new HashMap<>();
        List<String> parts = new LinkedList<>(Arrays.asList(json.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")));

        List<String> concatParts = splitTopLevel(parts);

        return fillMap(concatParts, hashMap);
    }


    /**
     * Unifica las cadenas en multitud de partes en una sola con un ","
     *
     * @param parts Lista de partes a unificar
     * @return Una lista de partes concatenadas
     */
    private static List<String> splitTopLevel(List<String> parts) {
        List<String> entries = new Vector<>();
        List<String> finalEntries = new LinkedList<>();
        boolean dataList = false;
        String listText = "";
        for (String part : parts) {
            if (dataList) {
                if (part.contains("}")) {
                    finalEntries.add(listText + part);
                    listText = "";
                    dataList = false;
                } else {
                    listText = listText + part + ",";
                }
                continue;
            }
            List<String> subparts = Arrays.asList(part.split(":"));
            if (subparts.size() > 2) {
                if (part.contains("{")) {
                    if (part.contains("}")) {
                        finalEntries.add(part);
                    } else {
                        listText = listText + part + ",";
                        dataList = true;
                    }
                    continue;
                }
            }
            finalEntries.add(part);
        }
        return finalEntries;
    }

    /**
     * Separa todos los campos unitarios del <i>json</I> original a un
     * HashMap para poder componer un <i>json</i> de nuevo (y que GSON lo instancie en una clase del SDK)
     *
     *
     * @param parts : texto donde encontrar el Map
     * @param map : Map donde guardar los datos
     * @return Mapa de valores del <i>json</i>
     */
    private static HashMap<String, String> fillMap(List<String> parts, HashMap map) {
        for (String entry : parts) {
            if (entry.contains("\"")) {
                int a2 = entry.indexOf(':');
                String k = entry.substring(entry.indexOf('\"') + 1, a2 - 1);
                String v = entry.substring(entry.indexOf(':') + 1, entry.length());
                if (!v.contains("{") || !v.contains("}")) {
                    if (v.contains("}")) {
                        v = v.substring(0, v.indexOf("}"));
                    }
                    if (v.contains("\"")) {
                        v = v.substring(v.indexOf('\"') + 1, v.length() - 1);
                    } else if (v.equals("null")) {
                        v = null;
                    }
                } else {
                    v = v.substring(v.indexOf("{"), v.indexOf("}") + 1);
                }
                map.put(k, v);
            }
        }
        return map;
    }

    /**
     * Monta un <i>json</i> de tipo <i>String</i> a partir un HashMap
     *
     * @param map : HashMap con los datos
     */
    public static String toJsonString(Map<String, String> map) {

        String json = "{";
        Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (entry.getValue() == null) {
                json = json + "\"" + entry.getKey() + "\"" + ":" + "null" + (entries.hasNext() ? "," : "");
                continue;
            }
            if (entries.hasNext()) {
                if (entry.getValue().toString().contains("{") && entry.getValue().toString().contains("}")) {
                    json = json + "\"" + entry.getKey() + "\"" + ":" + entry.getValue() + ",";
                } else {
                    json = json + "\"" + entry.getKey() + "\"" + ":" + "\"" + entry.getValue() + "\"" + ",";
                }
            } else {
                if (entry.getValue().toString().contains("{") && entry.getValue().toString().contains("}")) {
                    json = json + "\"" + entry.getKey() + "\"" + ":" + entry.getValue();
                } else {
                    json = json + "\"" + entry.getKey() + "\"" + ":" + "\"" + entry.getValue() + "\"";
                }
            }
        }
        json = json + "}";
        return json;
    }

    /**
     * Firma un <i>json</i> propio obtenido de un HashMap y le
     * encapsula en el formato de entrada de peticiones de mobile
     *
     * @param map : HashMap con los datos
     * @return document
     */
    public static JSONObject buildSignedJson(Map<String, String> map) throws JSONException, UnsupportedEncodingException, NoSuchAlgorithmException {
        String json = toJsonString(map);
        String signable = json + TPVVConfiguration.getLicense();
        String signature = Sha256Hex.sha256Hex(signable);
        SignedPayload signedPayload = new SignedPayload(signature,json);
        GsonSigner<SignedPayload> gs = new GsonSigner<>(SignedPayload.class);
        return gs.toJson(signedPayload);
    }
}
