/*
 * Gson fills these fields from the reply, and any key missing from the JSON leaves its field null.
 */
package com.lorlavan.tpvvinapplibrary.webviewPayment.model.api.response;

import com.google.gson.annotations.SerializedName;

public class PaymentResponse {
  @SerializedName("desc")
  public String description;
  @SerializedName("code")
  public String code;
  @SerializedName("datosPeticion")
  public RequestData requestData;
}
