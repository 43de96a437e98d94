/*
 * Gson-mapped top-level gateway reply holding a code, a description and the payment data nested
 * under datosRespuesta; the constructor also lets code build one directly.
 */
package com.lorlavan.tpvvinapplibrary.directPayment.response;

import com.google.gson.annotations.SerializedName;

public final class GenericResponse {
    @SerializedName("code")
    public String code;
    @SerializedName("datosRespuesta")
    public ResponseData responseData;
    @SerializedName("desc")
    public String description;

    public GenericResponse(String code, String description, ResponseData responseData) {
        this.code = code;
        this.description = description;
        this.responseData = responseData;
    }

    @Override
    public final String toString() {
        // A null responseData prints as null, since string concatenation turns a null reference
        // into the text null.
        return "GenericResponseDP{code='" + this.code + '\'' + ", desc='" + this.description + '\'' + ", datosRespuesta=" + this.responseData + '}';
    }
}
