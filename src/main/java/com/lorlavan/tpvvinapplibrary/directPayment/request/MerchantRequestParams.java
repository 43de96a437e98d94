/*
 * Holds the merchant's payment request parameters for Gson, which writes each field under the key
 * in its SerializedName annotation. Every value is a string, and a field that is never set stays
 * null. The key spellings and their mixed case are sent exactly as written, so renaming a Java
 * field leaves the request unchanged, but editing an annotation changes the key that is sent.
 */
package com.lorlavan.tpvvinapplibrary.directPayment.request;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public final class MerchantRequestParams {
    @SerializedName("Ds_Merchant_Module")
    public String module;

    @SerializedName("DS_MERCHANT_ACCOUNTTYPE")
    public String accountType;
    @SerializedName("DS_MERCHANT_AMOUNT")
    public String amount;
    @SerializedName("DS_MERCHANT_CURRENCY")
    public String currency;
    @SerializedName("DS_CONSUMERLANGUAGE")
    public String consumerLanguage;

    @SerializedName("DS_MERCHANT_GROUP")
    public String group;
    @SerializedName("DS_MERCHANT_DIRECTPAYMENT")
    public String directPayment;
    @SerializedName("Ds_Merchant_MerchantName")
    public String merchantName;
    @SerializedName("DS_MERCHANT_MERCHANTDATA")
    public String merchantData;
    @SerializedName("DS_MERCHANT_ORDER")
    public String order;
    @SerializedName("DS_MERCHANT_SUMTOTAL")
    public String sumTotal;
    @SerializedName("DS_MERCHANT_EXPIRYDATE")
    public String expiryDate;
    @SerializedName("DS_MERCHANT_TERMINAL")
    public String terminal;
    @SerializedName("DS_MERCHANT_PRODUCTDESCRIPTION")
    public String productDescription;
    /**
     * Has no SerializedName, so Gson uses the field name params as the key and writes the map as a
     * nested JSON object.
     */
    public HashMap<String, String> params;
    @SerializedName("DS_MERCHANT_MERCHANTURL")
    public String merchantUrl;
    @SerializedName("DS_MERCHANT_PARTIALPAYMENT")
    public String partialPayment;

    @SerializedName("Ds_Merchant_PayMethods")
    public String payMethods;

    @SerializedName("DS_MERCHANT_TRANSACTIONTYPE")
    public String transactionType;
    @SerializedName("DS_MERCHANT_URL_OK")
    public String urlOk;
    @SerializedName("DS_MERCHANT_URL_KO")
    public String urlKo;
    /**
     * pan and cvv2 carry the raw card number and security code, so any serialized copy of this
     * object holds card data.
     */
    @SerializedName("DS_MERCHANT_PAN")
    public String pan;
    @SerializedName("DS_MERCHANT_PREPAIDCARD")
    public String prepaidCard;

    @SerializedName("DS_MERCHANT_CVV2")
    public String cvv2;
    @SerializedName("Ds_Merchant_ShippingAddressPyp")
    public String shippingAddress;

    @SerializedName("DS_MERCHANT_IDENTIFIER")
    public String identifier;
    @SerializedName("Ds_merchant_MerchantDescriptor")
    public String merchantDescriptor;

    @SerializedName("Ds_Merchant_Titular")
    public String titular;
    @SerializedName("Ds_Merchant_Tax_Reference")
    public String taxReference;
    @SerializedName("DS_MERCHANT_MERCHANTCODE")
    public String merchantCode;
}
