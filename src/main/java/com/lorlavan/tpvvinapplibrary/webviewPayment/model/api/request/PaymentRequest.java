/*
 * Wraps a MerchantParams under the parametros key with the merchant code, terminal and bundle,
 * forming the request body for Gson; the operating system and version come preset.
 */
package com.lorlavan.tpvvinapplibrary.webviewPayment.model.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * DTO with the necessary data to make a purchase. */
public class PaymentRequest {
  @SerializedName("fuc")
  public String merchantCode;
  @SerializedName("terminal")
  public String terminal;
  @SerializedName("bundle")
  public String bundle;
  @SerializedName("so")
  public String operatingSystem = "Android";
  @SerializedName("version")
  public String version = "2.2.1";
  @SerializedName("parametros")
  public MerchantParams params;
}
