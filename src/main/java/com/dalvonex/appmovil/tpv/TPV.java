/*
 * Starts card payments in the payment library's web view in four ways. One is a new payment with
 * an order id built here. Three are token payments whose merchant code, order id, card token and
 * amount come from a ResponseMqtt, a ResponseFuelFail or a ResponseItvFail. Each way restyles
 * UIDirectPaymentConfig, stores the callback in TPVV.mCallback, fills the static TPVVConfiguration
 * and only then calls TPVV.doWebViewPayment. All of that is process-wide state, and the latest
 * call overwrites it. The static helpers read a ResultResponse afterwards: isValidResponse judges
 * its code, and the getters turn null fields into empty strings.
 */
package com.dalvonex.appmovil.tpv;

import android.app.Activity;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.ResponseFuelFail;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.ResponseItvFail;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.ResponseMqtt;
import com.lorlavan.tpvvinapplibrary.IPaymentResult;
import com.lorlavan.tpvvinapplibrary.ResultResponse;
import com.lorlavan.tpvvinapplibrary.TPVV;
import com.lorlavan.tpvvinapplibrary.TPVVConfiguration;
import com.lorlavan.tpvvinapplibrary.UIDirectPaymentConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

/**
 * Overlapping calls on this or another instance write the same static library settings, so the
 * last call's values are the ones in force.
 */
public class TPV {
    private static final String TPV_APP_LICENSE = "YOUR_TPV_LICENSE";
    private static final String TPV_APP_LICENSEG = "YOUR_TPV_LICENSE";

    public static final String TPV_APP_LICENSE_INTEGRACION = "YOUR_TPV_INTEGRATION_LICENSE";
    public static final String TPV_APP_LICENSE_TEST = "YOUR_TPV_TEST_LICENSE";

    private static final String SCREEN_BACKGROUND_COLOR_HEXADECIMAL = "#fff5f5f5";
    private static final String AGUA_MARINA_COLOR_HEXADECIMAL = "#ff009da8";
    private static final String DARKER_GREY_COLOR_HEXADECIMAL = "#ff434343";

    private static final String EXTRA_MERCHANT_CODE = "343487641";
    /**
     * getTerminal picks between TERMINAL_CARD and TERMINAL_AMEX. The token flows use TERMINAL_QR,
     * which has the same value as TERMINAL_AMEX.
     */
    private static final String TERMINAL_CARD = "2";

    private static final String TERMINAL_AMEX = "1";
    private static final String EXTRA_MERCHANT_CODE_GASOLINERAS = "343815965";

    private static final String TERMINAL_QR = "1";
    private static final String EXTRA_MERCHANT_CURRENCY = "978";
    private static final String EXTRA_MERCHANT_GROUP = "343487641";

    private final Properties properties;
    /**
     * Set once in the constructor. It picks the license and environment in every payment method,
     * and the card token in createTPVIntentGlp.
     */
    private final boolean testmode;
    /**
     * isOnline and isUpgrade hold the flags of the latest createTPVIntent call. getTerminal reads
     * these fields, not parameters, so they must be set before it runs.
     */
    private boolean isOnline ;
    private boolean isUpgrade ;
    private final Activity tpvActivity;
    /**
     * Gives getTerminal the app configuration that decides whether a non-Amex card may use the
     * Amex terminal.
     */
    private CachedData cache;
    /**
     * Replaces the response's card token in createTPVIntentGlp when testmode is on.
     */
    private String testtoken="YOUR_TEST_CARD_TOKEN";

    /**
     * Keeps the activity for its string resources and application context. CachedData.getInstance
     * supplies the cache that getTerminal reads later.
     */
    public TPV(Activity tpvActivity) {
        this.tpvActivity = tpvActivity;
        cache = CachedData.getInstance(tpvActivity);
        properties = Common_operations.getProperties(tpvActivity.getApplicationContext());
        testmode = false;
    }

    public static void tolog(String message){
    }

    /**
     * The year and month, then eight random hexadecimal characters, e.g. "2503" and "9f1c04ab" in
     * March 2025: the gateway takes an order of four digits and up to eight letters or digits more,
     * and refuses one it has had before, from this phone or another.
     */
    private String getCurrentTimeForOrderCode() {
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyMM", Locale.getDefault());
        // UUID.toString puts its first dash at index 8, so substring(0, 8) keeps only hex digits.
        // Since yyMM always yields four characters, the id is 12 characters long.
        return simpleFormat.format(new Date()) + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Accepts a response whose code parses to an integer from 0 to 99, or to exactly 900. For
     * example, "0000" gives 0 and true, "0190" gives 190 and false, and "900" gives true. rs must
     * not be null, since getResponseCode is called on it first.
     */
    public static boolean isValidResponse(ResultResponse rs) {
        tolog ("response TPV "+ rs.getResponseCode());

        if (null != rs.getResponseCode()) {
        // A non-numeric code such as "SIS0253" gives false. A null code skips the check and
        // gives false.
        int numericRespCode;
        try {
            // Integer.valueOf accepts leading zeros and a sign, so "0090" gives 90 and "+5" gives
            // 5.
            numericRespCode = Integer.valueOf(rs.getResponseCode());
        } catch (NumberFormatException e) {
            return false;
        }
                tolog (" response TPV  int responseCode "+ numericRespCode);
                // && binds tighter than ||, so this reads as (0 <= code < 100) or code == 900. A
                // code such as "-1" parses but gives false.
                if (numericRespCode >= 0 && numericRespCode < 100 || numericRespCode == 900) {
                    return true;
                }
            }

        return false;
    }

    /**
     * A null field of the result comes back as an empty string, so callers can store or show it
     * without a null check. getReference and getPanAsteriskNumber work the same way.
     */
    public static String getExpiryCardDate(ResultResponse rs) {
        String expiryDate = rs.getExpiryDate();
        return expiryDate != null ? expiryDate : "";
    }

    public static String getReference(ResultResponse rs) {
        String reference = rs.getIdentifier();
        return reference != null ? reference : "";
    }


    public static String getPanAsteriskNumber(ResultResponse rs) {
        String panAsteriskNumber = rs.getCardNumber();
        return panAsteriskNumber != null ? panAsteriskNumber : "";
    }

    /**
     * @param language language code, may be null
     * @return TPV language identifier corresponding to param
     */
    private String getLanguageIdentifier(String language) {
        // Lowercasing makes "CA" and "ca" both give "3". Null becomes "" and falls to the default.
        if(language != null) {
            language = language.toLowerCase();
        }else{
            language = "";
        }

        // Only exact two-letter codes match. "en-GB" becomes "en-gb" and gets "1", the same as
        // "es", "" or any other value.
        switch (language){
            case "ca":
                return "3";
            case "en":
                return "2";
            default:
                return "1";
        }
    }

    /**
     * Uses the Amex terminal when the card type is exactly "Amex", or when the configuration
     * allows Amex in the current mode and the payment is not an upgrade. For example, "Visa",
     * online, canChangeMedioPagoAmexOn true and isUpgrade false gives "1"; the same with isUpgrade
     * true gives "2". A lower-case "amex" does not match the first test.
     */
    private String getTerminal(String tipoTarjeta){

        Boolean  puedeAmex;
        // Online and offline payments read different configuration flags.
        if(isOnline) {
            puedeAmex = cache.getAppConfiguration().canChangeMedioPagoAmexOn();
        }else{
            puedeAmex = cache.getAppConfiguration().canChangeAmexPayment();
        }
        tolog ("TERMINAL CAN AMEX"+puedeAmex );
        if("Amex".equals(tipoTarjeta) || (puedeAmex && !isUpgrade)){
            return TERMINAL_AMEX;
        }else{
            return TERMINAL_CARD;
        }

    }


    /**
     * Starts a payment for a newly generated order. amount is a decimal string in units and is
     * sent in hundredths. The terminal depends on tipoTarjeta and the two flags, through
     * getTerminal.
     */
    public void createTPVIntent(String amount, String language, String tipoTarjeta, String merchantData, IPaymentResult mCallback,boolean isOnline,boolean isUpgrade) {

        // Stored first because getTerminal, called later in this method, reads these fields rather
        // than the parameters.
        this.isOnline =isOnline;
        this.isUpgrade = isUpgrade;
        tolog ("  TPV UPGRADE isUpgrade " + isUpgrade);
        tolog ("  TPV UPGRADE isOnline"+ isOnline);
        // For example, "12.50" gives 1250.0. A comma decimal such as "12,50", an empty string or
        // null throws here, before any library setting is touched. createTPVIntentGlp differs: it
        // turns commas into dots first.
        double dbAmount = Double.valueOf(amount) * 100;
        tolog ("  TPV UPGRADE "+ dbAmount);
        // These static setters style the library's payment screen for any later payment as well,
        // and every flow sets all of them again.
        UIDirectPaymentConfig.setBackgroundColor(SCREEN_BACKGROUND_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setProgressBarColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setTopBarColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setCardHeadTextBackgroundColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setCardHeadText(tpvActivity.getResources().getString(R.string.lorlavan_library_header_text));
        UIDirectPaymentConfig.setCardText(tpvActivity.getResources().getString(R.string.lorlavan_library_card_text));
        UIDirectPaymentConfig.setInfoTextColor(DARKER_GREY_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setInfoText(tpvActivity.getResources().getString(R.string.lorlavan_library_info_text));
        UIDirectPaymentConfig.setBtnBackgroundColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        // The button text is a string resource, upper-cased with the default locale.
        UIDirectPaymentConfig.setBtnText(tpvActivity.getResources().getString(R.string.continue_text).toUpperCase());
        TPVVConfiguration.setUiDirectPaymentConfig(TPVVConfiguration.getUiDirectPaymentConfig());

        // The callback is also kept in the static TPVV.mCallback, so a later call to any flow
        // replaces it.
        TPVV.mCallback = mCallback;
        // The random part of the order id keeps two payments in the same second, or a year
        // apart, from getting the same id.
        String orderId = getCurrentTimeForOrderCode();
        if (testmode) {
            TPVVConfiguration.setLicense(TPV_APP_LICENSE_TEST);
            TPVVConfiguration.setEnvironment("3");
        } else {

            TPVVConfiguration.setLicense(TPV_APP_LICENSEG);
            TPVVConfiguration.setEnvironment("2");
        }

        // merchantData is handed to the library unchanged in every flow.
        TPVVConfiguration.setMerchantData(merchantData);
        TPVVConfiguration.setFuc(EXTRA_MERCHANT_CODE);
        TPVVConfiguration.setTerminal(getTerminal(tipoTarjeta));
        // The same orderId goes both into the configuration and into doWebViewPayment below.
        TPVVConfiguration.setOrder(orderId);
        TPVVConfiguration.setCurrency(EXTRA_MERCHANT_CURRENCY);
        TPVVConfiguration.setGroup(EXTRA_MERCHANT_GROUP);
        TPVVConfiguration.setPaymentMethods("T");
        TPVVConfiguration.setLanguage(getLanguageIdentifier(language));

        tolog( "TPV VConfiguration package "+ TPVVConfiguration.getPackageName());
        tolog( "TPV VConfiguration Environment "+  TPVVConfiguration.getEnvironment());
        tolog( "TPV VConfiguration.getLicense " + TPVVConfiguration.getLicense());
        tolog( "TPV VConfiguration.getAmount " + TPVVConfiguration.getAmount());
        tolog( "TPVVConfiguration MerchantDAta " + TPVVConfiguration.getMerchantData());
        tolog( "TPV VConfiguration version " + "2.2.1");
        tolog( "TPV VConfiguration module " + TPVVConfiguration.getModule());
        tolog( "TPV VConfiguration amount " + TPVVConfiguration.getAmount());
        tolog( "TPV VConfiguration amount db " + dbAmount);
        tolog( "TPV VConfiguration order " + TPVVConfiguration.getOrder());
        tolog( "TPV VConfiguration TokenTarjeta " + TPVVConfiguration.getIdentifier());
        tolog( "TPV VConfiguration.getMerchantCode " + TPVVConfiguration.getFuc());
        tolog( "TPV VConfiguration.getMerchantCode group" + TPVVConfiguration.getGroup());
        tolog( "TPV VConfiguration.getTERminal " + TPVVConfiguration.getTerminal());
        tolog( "TPV VConfiguration.getLicense " + TPVVConfiguration.getLicense());

        // The amount goes in here as a double in hundredths, not through setAmount. "REQUIRED" is
        // passed where the token flows pass the card token, and the outcome arrives through
        // mCallback.
        TPVV.doWebViewPayment(tpvActivity.getApplicationContext(), orderId, dbAmount, "0", "REQUIRED", "", null, mCallback);



    }

    /**
     * Pays the given order with a stored card token from a ResponseMqtt. Its importe, in units, is
     * sent in hundredths, and its merchant code takes the place of EXTRA_MERCHANT_CODE.
     */
    public void createTPVIntentAuth(ResponseMqtt responseMqtt, String order, String language, String tipoTarjeta, String merchantData, IPaymentResult mCallback) {
        Double importe = Double.valueOf(responseMqtt.getImporte());
        String merchantCode = responseMqtt.getMerchantCode();
        // trim drops spaces around the token. A null token throws here, before any library setting
        // is changed.
        String tokenTarjeta = responseMqtt.getTokenTarjeta().trim();
        // For example, an importe of 25.5 gives 2550.0.
        double amount = importe * 100;

        tolog( " amount "+ amount);
        tolog( " MerchantCode "+ merchantCode);
        tolog( " TokenTarjeta "+ tokenTarjeta);
        tolog( " idoperacion "+ order);

        UIDirectPaymentConfig.setBackgroundColor(SCREEN_BACKGROUND_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setProgressBarColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setTopBarColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setCardHeadTextBackgroundColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setCardHeadText(tpvActivity.getResources().getString(R.string.lorlavan_library_header_text));
        UIDirectPaymentConfig.setCardText(tpvActivity.getResources().getString(R.string.lorlavan_library_card_text));
        UIDirectPaymentConfig.setInfoTextColor(DARKER_GREY_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setInfoText(tpvActivity.getResources().getString(R.string.lorlavan_library_info_text));
        UIDirectPaymentConfig.setBtnBackgroundColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setBtnText(tpvActivity.getResources().getString(R.string.continue_text).toUpperCase());
        TPVVConfiguration.setUiDirectPaymentConfig(TPVVConfiguration.getUiDirectPaymentConfig());
        TPVV.mCallback= mCallback;

        if (testmode) {
            TPVVConfiguration.setLicense(TPV_APP_LICENSE_TEST);
            TPVVConfiguration.setEnvironment("3");
        } else {
            TPVVConfiguration.setLicense(TPV_APP_LICENSEG);
            TPVVConfiguration.setEnvironment("2");
        }


        TPVVConfiguration.setMerchantData(merchantData);
        TPVVConfiguration.setFuc(merchantCode);
        // Token flows use the fixed QR terminal and take the merchant code and order id from the
        // response instead of the constants and a generated id.
        TPVVConfiguration.setTerminal(TERMINAL_QR);
        TPVVConfiguration.setOrder(order);
        TPVVConfiguration.setCurrency(EXTRA_MERCHANT_CURRENCY);
        TPVVConfiguration.setGroup(EXTRA_MERCHANT_GROUP);
        TPVVConfiguration.setOperationType("0");
        TPVVConfiguration.setPaymentMethods("T");
        // The token set here is read back through getIdentifier() for the doWebViewPayment call,
        // so this line must stay before that call.
        TPVVConfiguration.setIdentifier(tokenTarjeta);
        // String.valueOf of a double keeps the decimal part, so 2550.0 is set as "2550.0".
        String amountText = String.valueOf(amount);
        TPVVConfiguration.setAmount(amountText);
        // codigo de idioma
        TPVVConfiguration.setLanguage(getLanguageIdentifier(language));



        tolog( "TPVVConfiguration MerchantDAta " + TPVVConfiguration.getMerchantData());
        tolog( "TPVVConfiguration package "+ TPVVConfiguration.getPackageName());
        tolog( "TPVVConfiguration Environment "+  TPVVConfiguration.getEnvironment());
        tolog( "TPVVConfiguration version " + "2.2.1");
        tolog( "TPVVConfiguration module " + TPVVConfiguration.getModule());
        tolog( "TPVVConfiguration amount " + TPVVConfiguration.getAmount());
        tolog( "TPVVConfiguration amount db " + Double.valueOf(amountText));
        tolog( "TPVVConfiguration order " + TPVVConfiguration.getOrder());

        tolog( "TPVVConfiguration TokenTarjeta " + TPVVConfiguration.getIdentifier());
        tolog( "TPVVConfiguration.getMerchantCode " + TPVVConfiguration.getFuc());
        tolog( "TPVVConfiguration.getMerchantCode group" + TPVVConfiguration.getGroup());
        tolog( "TPVVConfiguration.getTERminal " + TPVVConfiguration.getTerminal());
        tolog( "TPVVConfiguration.getLicense " + TPVVConfiguration.getLicense());
        // Unlike createTPVIntent, the order comes from the caller. The amount goes both as text in
        // the configuration and as a double here.
        TPVV.doWebViewPayment(tpvActivity.getApplicationContext(), order, amount, "0", TPVVConfiguration.getIdentifier(), "", null, mCallback);

    }

    /**
     * Pays a ResponseFuelFail with its stored card token. Its importe may use a comma as the
     * decimal separator.
     */
    public void createTPVIntentGlp(ResponseFuelFail responseFail, String language, String tipoTarjeta, String merchantData, IPaymentResult mCallback) {

        // For example, "12,50" becomes "12.50" and then 1250.0. A null importe throws before any
        // setting is changed.
        Double importe = Double.valueOf(responseFail.getImporte().replace(",","."))*100;
        tolog( " amount "+ importe);
        String merchantCode = responseFail.getMerchantCode();
        // The token is used as received, without the trim that the Auth and Itv flows apply.
        String tokenTarjeta = responseFail.getTokenTarjeta();
        // In test mode the response token is swapped for testtoken before it is logged or
        // configured.
        if (testmode) {
            tokenTarjeta = testtoken;
        }
        // The response's idOperacion is the order id for both setOrder and doWebViewPayment.
        String idOperacion = responseFail.getIdOperacion();
        tolog( " amount "+ importe);
        tolog( " MerchantCode "+ merchantCode);
        tolog( " TokenTarjeta "+ tokenTarjeta);
        tolog( " idoperacion "+ idOperacion);

        UIDirectPaymentConfig.setBackgroundColor(SCREEN_BACKGROUND_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setProgressBarColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setTopBarColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setCardHeadTextBackgroundColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setCardHeadText(tpvActivity.getResources().getString(R.string.lorlavan_library_header_text));
        UIDirectPaymentConfig.setCardText(tpvActivity.getResources().getString(R.string.lorlavan_library_card_text));
        UIDirectPaymentConfig.setInfoTextColor(DARKER_GREY_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setInfoText(tpvActivity.getResources().getString(R.string.lorlavan_library_info_text));
        UIDirectPaymentConfig.setBtnBackgroundColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setBtnText(tpvActivity.getResources().getString(R.string.continue_text).toUpperCase());
        TPVVConfiguration.setUiDirectPaymentConfig(TPVVConfiguration.getUiDirectPaymentConfig());
        TPVV.mCallback= mCallback;

        if (testmode) {
            tolog ("tpv modo test ");
            TPVVConfiguration.setLicense(TPV_APP_LICENSE_TEST);
            TPVVConfiguration.setEnvironment("3");
        } else {

            TPVVConfiguration.setLicense(TPV_APP_LICENSEG);
            TPVVConfiguration.setEnvironment("2");
        }


        TPVVConfiguration.setMerchantData(merchantData);
        TPVVConfiguration.setFuc(merchantCode);
        TPVVConfiguration.setTerminal(TERMINAL_QR);
        TPVVConfiguration.setOrder(idOperacion);
        TPVVConfiguration.setCurrency(EXTRA_MERCHANT_CURRENCY);
        TPVVConfiguration.setGroup(EXTRA_MERCHANT_GROUP);
        TPVVConfiguration.setOperationType("0");
        TPVVConfiguration.setPaymentMethods("T");
        // As in createTPVIntentAuth, getIdentifier() below reads this value back, so the order of
        // these two steps matters.
        TPVVConfiguration.setIdentifier(tokenTarjeta);
        // importe is already in hundredths here, so 1250.0 is set as "1250.0".
        String amountText = String.valueOf(importe);
        TPVVConfiguration.setAmount(amountText);
        // codigo de idioma
        TPVVConfiguration.setLanguage(getLanguageIdentifier(language));



        tolog( "TPVVConfiguration MerchantDAta " + TPVVConfiguration.getMerchantData());
        tolog( "TPVVConfiguration package "+ TPVVConfiguration.getPackageName());
        tolog( "TPVVConfiguration Environment "+  TPVVConfiguration.getEnvironment());
        tolog( "TPVVConfiguration version " + "2.2.1");
        tolog( "TPVVConfiguration module " + TPVVConfiguration.getModule());
        tolog( "TPVVConfiguration amount " + TPVVConfiguration.getAmount());
        tolog( "TPVVConfiguration amount db " + Double.valueOf(amountText));
        tolog( "TPVVConfiguration order " + TPVVConfiguration.getOrder());

        tolog( "TPVVConfiguration TokenTarjeta " + TPVVConfiguration.getIdentifier());
        tolog( "TPVVConfiguration.getMerchantCode " + TPVVConfiguration.getFuc());
        tolog( "TPVVConfiguration.getMerchantCode group" + TPVVConfiguration.getGroup());
        tolog( "TPVVConfiguration.getTERminal " + TPVVConfiguration.getTerminal());
        tolog( "TPVVConfiguration.getLicense " + TPVVConfiguration.getLicense());
        tolog( "TPVVConfiguration importe  " + importe);
        TPVV.doWebViewPayment(tpvActivity.getApplicationContext(), idOperacion, importe, "0", TPVVConfiguration.getIdentifier(), "", null,mCallback);

    }

    /**
     * Pays a ResponseItvFail with its stored card token. Every field comes from getRespuestaSAE(),
     * so a null result there, or a null token, throws before the payment screen is configured.
     */
    public void createTPVIntentItv(ResponseItvFail
                                           respuesta, String language, String tipoTarjeta, String merchantData, IPaymentResult mCallback) {
        Double importe = Double.valueOf(respuesta.getRespuestaSAE().getImporte());
        String merchantCode = respuesta.getRespuestaSAE().getMerchantCode();
        String tokenTarjeta = respuesta.getRespuestaSAE().getTokenTarjeta().trim();
        String idOperacion = respuesta.getRespuestaSAE().getIdOperacion();
        // For example, an importe of 40 gives 4000.0. It is set as the text "4000.0" and also
        // passed as the double.
        double amount = importe * 100;

        tolog( " amount "+ amount);
        tolog( " MerchantCode "+ merchantCode);
        tolog( " TokenTarjeta "+ tokenTarjeta);
        tolog( " idoperacion "+ idOperacion);

        UIDirectPaymentConfig.setBackgroundColor(SCREEN_BACKGROUND_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setProgressBarColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setTopBarColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setCardHeadTextBackgroundColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setCardHeadText(tpvActivity.getResources().getString(R.string.lorlavan_library_header_text));
        UIDirectPaymentConfig.setCardText(tpvActivity.getResources().getString(R.string.lorlavan_library_card_text));
        UIDirectPaymentConfig.setInfoTextColor(DARKER_GREY_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setInfoText(tpvActivity.getResources().getString(R.string.lorlavan_library_info_text));
        UIDirectPaymentConfig.setBtnBackgroundColor(AGUA_MARINA_COLOR_HEXADECIMAL);
        UIDirectPaymentConfig.setBtnText(tpvActivity.getResources().getString(R.string.continue_text).toUpperCase());
        TPVVConfiguration.setUiDirectPaymentConfig(TPVVConfiguration.getUiDirectPaymentConfig());
        TPVV.mCallback= mCallback;

        if (testmode) {
            TPVVConfiguration.setLicense(TPV_APP_LICENSE_TEST);
            TPVVConfiguration.setEnvironment("3");
        } else {
            TPVVConfiguration.setLicense(TPV_APP_LICENSEG);
            TPVVConfiguration.setEnvironment("2");
        }


        TPVVConfiguration.setMerchantData(merchantData);
        TPVVConfiguration.setFuc(merchantCode);
        TPVVConfiguration.setTerminal(TERMINAL_QR);
        TPVVConfiguration.setOrder(idOperacion);
        TPVVConfiguration.setCurrency(EXTRA_MERCHANT_CURRENCY);
        TPVVConfiguration.setGroup(EXTRA_MERCHANT_GROUP);
        TPVVConfiguration.setOperationType("0");
        TPVVConfiguration.setPaymentMethods("T");
        TPVVConfiguration.setIdentifier(tokenTarjeta);
        String amountText = String.valueOf(amount);
        TPVVConfiguration.setAmount(amountText);
        // codigo de idioma
        TPVVConfiguration.setLanguage(getLanguageIdentifier(language));



        tolog( "TPVVConfiguration MerchantDAta " + TPVVConfiguration.getMerchantData());
        tolog( "TPVVConfiguration package "+ TPVVConfiguration.getPackageName());
        tolog( "TPVVConfiguration Environment "+  TPVVConfiguration.getEnvironment());
        tolog( "TPVVConfiguration version " + "2.2.1");
        tolog( "TPVVConfiguration module " + TPVVConfiguration.getModule());
        tolog( "TPVVConfiguration amount " + TPVVConfiguration.getAmount());
        tolog( "TPVVConfiguration amount db " + Double.valueOf(amountText));
        tolog( "TPVVConfiguration order " + TPVVConfiguration.getOrder());

        tolog( "TPVVConfiguration TokenTarjeta " + TPVVConfiguration.getIdentifier());
        tolog( "TPVVConfiguration.getMerchantCode " + TPVVConfiguration.getFuc());
        tolog( "TPVVConfiguration.getMerchantCode group" + TPVVConfiguration.getGroup());
        tolog( "TPVVConfiguration.getTERminal " + TPVVConfiguration.getTerminal());
        tolog( "TPVVConfiguration.getLicense " + TPVVConfiguration.getLicense());
        tolog( "TPVVConfiguration importe  " + amount);
        // The arguments follow the same layout as the other token flows: the idOperacion order,
        // the amount in hundredths, and the token read back from the configuration.
        TPVV.doWebViewPayment(tpvActivity.getApplicationContext(), idOperacion, amount, "0",
                TPVVConfiguration.getIdentifier(), "", null, mCallback);

    }

}
