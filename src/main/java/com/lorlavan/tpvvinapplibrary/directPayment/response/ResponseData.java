/*
 * Holds the payment fields of a gateway reply, filled either by Gson through the SerializedName
 * keys or by the constructor from a key-value map. The constructor pulls each known Ds_ key into
 * its field and keeps the remaining entries as extra parameters. getExtraParams turns those extras
 * into a JSON string, which DirectPaymentHandler passes on in its ResultResponse. toString gives a
 * readable dump for logs and prints more fields when extras are present.
 */
package com.lorlavan.tpvvinapplibrary.directPayment.response;

import com.google.gson.annotations.SerializedName;

import com.lorlavan.tpvvinapplibrary.signing.SignedJsonUtil;

import java.util.HashMap;
import java.util.Map;

public final class ResponseData {
    @SerializedName("Ds_Card_Brand")
    public String cardBrand;

    @SerializedName("Ds_Card_Country")
    public String cardCountry;
    @SerializedName("Ds_Card_Type")
    public String cardType;
    @SerializedName("Ds_Card_Number")
    public String cardNumber;

    @SerializedName("Ds_Merchant_Identifier")
    public String identifier;
    @SerializedName("Ds_SecurePayment")
    public String securePayment;
    @SerializedName("Ds_Currency")
    public String currency;
    @SerializedName("Ds_MerchantCode")
    public String merchantCode;
    @SerializedName("Ds_AuthorisationCode")
    public String authorisationCode;
    @SerializedName("Ds_Date")
    public String date;
    @SerializedName("Ds_Language")
    public String language;
    /**
     * Leftover entries from the constructor's map. This field stays null when the object is built
     * without that constructor, and getExtraParams treats that case like an empty map.
     */
    private HashMap<String, String> extraParams = null;
    /**
     * Only read by toString here; the constructor doesn't set it, so it stays null unless other
     * code assigns it.
     */
    public String rawResponse;
    @SerializedName("Ds_Signature")
    public String signature;
    @SerializedName("Ds_ExpiryDate")
    public String expiryDate;
    @SerializedName("Ds_Terminal")
    public String terminal;
    @SerializedName("Ds_TransactionType")
    public String transactionType;

    /**
     * Filled from Ds_Nsu, but it is private with no getter, so it only shows up in toString and is
     * not passed on to ResultResponse.
     */
    @SerializedName("Ds_Nsu")
    private String nsu;

    @SerializedName("Ds_Response")
    public String response;
    @SerializedName("Ds_MerchantData")
    public String merchantData;

    @SerializedName("Ds_Hour")
    public String hour;
    @SerializedName("Ds_Amount")
    public String amount;
    @SerializedName("Ds_Order")
    public String order;
    private Map<String, String> mapResponse;


    // Known fields are taken out of the map; whatever remains is kept as extra parameters.
    public ResponseData(HashMap<String, String> hashMap) {
        // A key that is absent gives null for its field, since HashMap.get returns null; a null
        // map throws NullPointerException here. Example: {Ds_Amount=100, Ds_Order=A1, Foo=x}
        // yields amount 100, order A1, every other known field null, and extraParams {Foo=x}.
        this.amount = hashMap.get("Ds_Amount");
        hashMap.remove("Ds_Amount");
        this.currency = hashMap.get("Ds_Currency");
        hashMap.remove("Ds_Currency");
        this.order = hashMap.get("Ds_Order");
        hashMap.remove("Ds_Order");
        this.merchantCode = hashMap.get("Ds_MerchantCode");
        hashMap.remove("Ds_MerchantCode");
        this.terminal = hashMap.get("Ds_Terminal");
        hashMap.remove("Ds_Terminal");
        this.response = hashMap.get("Ds_Response");
        hashMap.remove("Ds_Response");
        this.authorisationCode = hashMap.get("Ds_AuthorisationCode");
        hashMap.remove("Ds_AuthorisationCode");
        this.transactionType = hashMap.get("Ds_TransactionType");
        hashMap.remove("Ds_TransactionType");
        this.securePayment = hashMap.get("Ds_SecurePayment");
        hashMap.remove("Ds_SecurePayment");
        this.language = hashMap.get("Ds_Language");
        hashMap.remove("Ds_Language");
        this.cardNumber = hashMap.get("Ds_Card_Number");
        hashMap.remove("Ds_Card_Number");
        this.cardType = hashMap.get("Ds_Card_Type");
        hashMap.remove("Ds_Card_Type");
        this.merchantData = hashMap.get("Ds_MerchantData");
        hashMap.remove("Ds_MerchantData");
        this.cardCountry = hashMap.get("Ds_Card_Country");
        hashMap.remove("Ds_Card_Country");
        this.date = hashMap.get("Ds_Date");
        hashMap.remove("Ds_Date");
        this.hour = hashMap.get("Ds_Hour");
        hashMap.remove("Ds_Hour");
        this.identifier = hashMap.get("Ds_Merchant_Identifier");
        hashMap.remove("Ds_Merchant_Identifier");
        this.nsu = hashMap.get("Ds_Nsu");
        hashMap.remove("Ds_Nsu");
        this.signature = hashMap.get("Ds_Signature");
        hashMap.remove("Ds_Signature");
        this.cardBrand = hashMap.get("Ds_Card_Brand");
        hashMap.remove("Ds_Card_Brand");
        this.expiryDate = hashMap.get("Ds_ExpiryDate");
        hashMap.remove("Ds_ExpiryDate");
        // The caller's map itself is kept, not a copy, and the removals above have already changed
        // it; any later change the caller makes to that map shows up in extraParams.
        this.extraParams = hashMap;
    }

    /**
     * Returns null rather than an empty JSON object when there are no extras, so ResultResponse
     * gets no extra-parameter value at all. Otherwise the map goes through
     * SignedJsonUtil.toJsonString; with the example map this is the JSON form of {Foo=x}.
     */
    public final String getExtraParams() {
        HashMap<String, String> hashMap = this.extraParams;
        if (hashMap == null || hashMap.size() == 0) {
            return null;
        }
        return SignedJsonUtil.toJsonString(this.extraParams);
    }

    @Override
    public final String toString() {
        // Without extras, the dump leaves out card number and expiry date and ends with the raw
        // response. With extras, it adds those two fields and appends the extras as JSON.
        if (this.extraParams == null || this.extraParams.size() == 0) {
            return "DatosRespuestaDirectPayment{responseAmount='" + this.amount + '\'' + ", responseCurrency='" + this.currency + '\'' + ", responseOrder='" + this.order + '\'' + ", responseMerchantCode='" + this.merchantCode + '\'' + ", responseTerminal='" + this.terminal + '\'' + ", responseResponse='" + this.response + '\'' + ", responseAuthorisationCode='" + this.authorisationCode + '\'' + ", responseTransactionType='" + this.transactionType + '\'' + ", responseSecurePayment='" + this.securePayment + '\'' + ", responseLanguage='" + this.language + '\'' + ", responseCardBrand='" + this.cardBrand + '\'' + ", responseCardType='" + this.cardType + '\'' + ", responseMerchantData='" + this.merchantData + '\'' + ", responseCardCountry='" + this.cardCountry + '\'' + ", responseDate='" + this.date + '\'' + ", responseHour='" + this.hour + '\'' + ", responseIdentifier='" + this.identifier + '\'' + ", responseNSU='" + this.nsu + '\'' + ", responseSignature='" + this.signature + '\'' + ", mapResponse=" + this.mapResponse + ", response='" + this.rawResponse + "\'}";
        }
        // toJsonString is called only on this branch, where extraParams is known to be non-null
        // and non-empty.
        return "DatosRespuestaDirectPayment{responseAmount='" + this.amount + '\'' + ", responseCurrency='" + this.currency + '\'' + ", responseOrder='" + this.order + '\'' + ", responseMerchantCode='" + this.merchantCode + '\'' + ", responseTerminal='" + this.terminal + '\'' + ", responseResponse='" + this.response + '\'' + ", responseAuthorisationCode='" + this.authorisationCode + '\'' + ", responseTransactionType='" + this.transactionType + '\'' + ", responseSecurePayment='" + this.securePayment + '\'' + ", responseLanguage='" + this.language + '\'' + ", responseCardNumber='" + this.cardNumber + '\'' + ", responseCardType='" + this.cardType + '\'' + ", responseMerchantData='" + this.merchantData + '\'' + ", responseCardCountry='" + this.cardCountry + '\'' + ", responseDate='" + this.date + '\'' + ", responseHour='" + this.hour + '\'' + ", responseIdentifier='" + this.identifier + '\'' + ", responseNSU='" + this.nsu + '\'' + ", responseSignature='" + this.signature + '\'' + ", responseCardBrand='" + this.cardBrand + '\'' + ", responseExpiryDate='" + this.expiryDate + '\'' + ", mapResponse=" + this.mapResponse + ", response='" + this.rawResponse + "\', extraParams'" + SignedJsonUtil.toJsonString(this.extraParams) + '}';
    }
}
