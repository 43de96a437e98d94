/*
 * Holds the purchase parameters as public strings that Gson writes under the JSON keys named in
 * each annotation. Callers set the fields directly, and PaymentRequest nests the object under its
 * parametros key. Fields left null are omitted under Gson's default settings.
 */
package com.lorlavan.tpvvinapplibrary.webviewPayment.model.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * DTO with the necessary data to make a purchase.
 */
public final class MerchantParams {
    @SerializedName("Ds_Merchant_Currency")
    public String currency;
    @SerializedName("Ds_Merchant_Order")
    public String order;
    @SerializedName("Ds_Merchant_MerchantCode")
    public String merchantCode;
    @SerializedName("Ds_Merchant_Titular")
    public String titular;
    @SerializedName("Ds_Merchant_ProductDescription")
    public String productDescription;
    @SerializedName("Ds_Merchant_TransactionType")
    public String transactionType;
    @SerializedName("Ds_Merchant_Terminal")
    public String terminal;
    @SerializedName("Ds_Merchant_Amount")
    public String amount;
    /**
     * Has no annotation, so Gson uses the field name extras as the key and writes the map as a
     * nested JSON object of string pairs.
     */
    public HashMap<String,String> extras;
    @SerializedName("Ds_merchant_MerchantDescriptor")
    public String merchantDescriptor;
    @SerializedName("Ds_Merchant_MerchantSignature")
    public String merchantSignature;
    @SerializedName("Ds_Merchant_MerchantURL")
    public String merchantUrl;
    @SerializedName("Ds_Merchant_UrlOK")
    public String urlOk;
    @SerializedName("Ds_Merchant_UrlKO")
    public String urlKo;
    @SerializedName("Ds_Merchant_MerchantName")
    public String merchantName;
    @SerializedName("Ds_Merchant_ConsumerLanguage")
    public String consumerLanguage;
    @SerializedName("Ds_Merchant_MerchantData")
    public String merchantData;
    @SerializedName("Ds_Merchant_PayMethods")
    public String payMethods;
    @SerializedName("Ds_Merchant_Identifier")
    public String identifier;
    @SerializedName("Ds_Merchant_Group")
    public String group;
    @SerializedName("Ds_Merchant_DirectPayment")
    public String directPayment;
    /**
     * The only preset field: every new instance carries this module value unless a caller replaces
     * it.
     */
    @SerializedName("Ds_Merchant_Module")
    public String module = "PSis_Android";
  }
