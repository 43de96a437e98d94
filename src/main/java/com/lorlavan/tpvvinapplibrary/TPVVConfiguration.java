/*
 * Static fields that every part of the library reads and writes, so no instance is ever needed.
 * TPVV.doWebViewPayment writes the order, amount, operation type, identifier, description, extra
 * parameters and package name on each call. Fields such as licence, environment, fuc, terminal and
 * currency keep whatever their setters last stored. Values outlive a payment: anything not written
 * again, such as group or language, carries over to the next one.
 */
package com.lorlavan.tpvvinapplibrary;

/**
 * The payment that the library makes next, shared by all its screens: merchant, order, amount,
 * licence, environment and the direct-payment screen's look.
 */
public final class TPVVConfiguration {

    /**
     * Fields without an initializer start null, so a getter read before its setter returns null.
     */
    private static String license;
    private static String environment;
    private static String fuc;
    private static String terminal;
    private static String order;
    /**
     * TPVV stores the amount as rounded whole-number text through Math.round: 1234.5 becomes
     * "1235" and 99.4 becomes "99".
     */
    private static String amount;
    private static String currency;
    private static String operationType;
    private static String identifier;
    private static String description;
    private static String group;
    private static String paymentMethods;
    private static String language;
    private static String merchantData;
    private static String extraParams;
    /**
     * TPVV fills this from the calling Context's getPackageName on every payment, so it names the
     * app that started the latest one.
     */
    private static String packageName;
    /**
     * Starts as a fresh instance, so getUiDirectPaymentConfig is non-null until the setter is
     * given null. UIDirectPaymentConfig keeps its values in static fields, so replacing this
     * instance changes no colour or text: every instance reads the same values.
     */
    private static UIDirectPaymentConfig uiDirectPaymentConfig = new UIDirectPaymentConfig();
    private static String accountType;
    private static String merchantUrl;
    private static String urlOK;
    private static String urlKO;
    private static String merchantName;
    private static String titular;
    private static String merchantDescriptor;
    private static String module;
    private static String prepaidCard;
    private static String partialPayment;
    private static String sumTotal;
    private static String shippingAddressPyp;
    private static String taxReference;
    private static String progressBarColor;

    /**
     * Setters overwrite without checks; null or empty text is stored as given and read back by the
     * matching getter.
     */
    public static void setLicense(String license) {
        TPVVConfiguration.license = license;
    }

    public static String getLicense() {
        return license;
    }

    public static void setEnvironment(String environment) {
        TPVVConfiguration.environment = environment;
    }

    public static String getEnvironment() {
        return environment;
    }

    public static void setFuc(String fuc) {
        TPVVConfiguration.fuc = fuc;
    }

    public static String getFuc() {
        return fuc;
    }

    public static void setTerminal(String terminal) {
        TPVVConfiguration.terminal = terminal;
    }

    public static String getTerminal() {
        return terminal;
    }

    /**
     * Rewritten by each TPVV.doWebViewPayment call, so between payments it still holds the
     * previous order.
     */
    public static void setOrder(String order) {
        TPVVConfiguration.order = order;
    }

    public static String getOrder() {
        return order;
    }

    public static void setAmount(String amount) {
        TPVVConfiguration.amount = amount;
    }

    public static String getAmount() {
        return amount;
    }

    /**
     * TPVV.doWebViewPayment does not touch this; it keeps its last setter value across payments.
     */
    public static void setCurrency(String currency) {
        TPVVConfiguration.currency = currency;
    }

    public static String getCurrency() {
        return currency;
    }

    /**
     * Also rewritten on each TPVV.doWebViewPayment call, as are identifier, description and extra
     * parameters, even when the caller passes null.
     */
    public static void setOperationType(String operationType) {
        TPVVConfiguration.operationType = operationType;
    }

    public static String getOperationType() {
        return operationType;
    }

    public static void setIdentifier(String identifier) {
        TPVVConfiguration.identifier = identifier;
    }

    public static String getIdentifier() {
        return identifier;
    }

    public static void setDescription(String description) {
        TPVVConfiguration.description = description;
    }

    public static String getDescription() {
        return description;
    }

    public static void setGroup(String group) {
        TPVVConfiguration.group = group;
    }

    public static String getGroup() {
        return group;
    }

    public static void setPaymentMethods(String paymentMethods) {
        TPVVConfiguration.paymentMethods = paymentMethods;
    }

    public static String getPaymentMethods() {
        return paymentMethods;
    }

    public static void setLanguage(String language) {
        TPVVConfiguration.language = language;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setMerchantData(String merchantData) {
        TPVVConfiguration.merchantData = merchantData;
    }

    public static String getMerchantData() {
        return merchantData;
    }

    public static void setExtraParams(String extraParams) {
        TPVVConfiguration.extraParams = extraParams;
    }

    public static String getExtraParams() {
        return extraParams;
    }

    public static void setPackageName(String packageName) {
        TPVVConfiguration.packageName = packageName;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Only swaps the held object; as noted on the field, the look stays the same.
     */
    public static void setUiDirectPaymentConfig(UIDirectPaymentConfig uiDirectPaymentConfig) {
        TPVVConfiguration.uiDirectPaymentConfig = uiDirectPaymentConfig;
    }

    public static UIDirectPaymentConfig getUiDirectPaymentConfig() {
        return uiDirectPaymentConfig;
    }

    public static String getAccountType() {
        return accountType;
    }

    public static String getMerchantUrl() {
        return merchantUrl;
    }

    public static String getUrlOK() {
        return urlOK;
    }

    public static String getUrlKO() {
        return urlKO;
    }

    public static String getMerchantName() {
        return merchantName;
    }

    public static String getTitular() {
        return titular;
    }

    public static String getMerchantDescriptor() {
        return merchantDescriptor;
    }

    public static String getModule() {
        return module;
    }

    public static String getPrepaidCard() {
        return prepaidCard;
    }

    public static String getPartialPayment() {
        return partialPayment;
    }

    public static String getSumTotal() {
        return sumTotal;
    }

    public static String getShippingAddressPyp() {
        return shippingAddressPyp;
    }

    public static String getTaxReference() {
        return taxReference;
    }

    public static String getProgressBarColor() {
        return progressBarColor;
    }
}
