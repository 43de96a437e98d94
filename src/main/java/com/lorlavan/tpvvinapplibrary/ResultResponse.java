/*
 * Plain mutable holder of a successful payment's fields, each kept as a string exactly as set,
 * with no parsing or checks. WebViewPaymentPresenter receives one from
 * DirectPaymentHandler.toResultResponse and hands it to the app's paymentResultOK. Every field
 * stays null until its setter runs.
 */
package com.lorlavan.tpvvinapplibrary;

/**
 * A successful payment: the gateway's answer, field by field.
 */
public class ResultResponse {

    /**
     * Read back through getResponseCode, one of the few fields the app can read here.
     */
    private String responseCode;
    /**
     * Kept as text: the value stays the string it was set to, and nothing here converts it to a
     * number.
     */
    private String amount;
    private String currency;
    /**
     * getOrder returns the text set here; nothing ties it to TPVVConfiguration's order.
     */
    private String order;
    private String signature;
    private String merchantCode;
    private String terminal;
    private String authorisationCode;
    private String transactionType;
    private String securePayment;
    private String language;
    private String cardNumber;
    private String cardType;
    private String cardCountry;
    /**
     * Date and hour are separate strings; nothing here joins or parses them into a time value.
     */
    private String date;
    private String hour;
    private String identifier;
    private String merchantData;
    /**
     * Kept in whatever form it was set, and getExpiryDate returns it unchanged.
     */
    private String expiryDate;
    private String cardBrand;
    private String extraParams;

    /**
     * Setters store the argument as is, null included, and overwrite any earlier value; the class
     * has only the implicit no-argument constructor.
     */
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOrder() {
        return order;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setAuthorisationCode(String authorisationCode) {
        this.authorisationCode = authorisationCode;
    }

    public String getAuthorisationCode() {
        return authorisationCode;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setSecurePayment(String securePayment) {
        this.securePayment = securePayment;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardCountry(String cardCountry) {
        this.cardCountry = cardCountry;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setMerchantData(String merchantData) {
        this.merchantData = merchantData;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }
}
