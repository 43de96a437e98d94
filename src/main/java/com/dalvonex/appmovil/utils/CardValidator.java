/*
 * Recognises Visa, Mastercard and American Express numbers by their leading digits, and builds
 * display strings from a card number and a four-character expiry split into two halves. validate
 * is the core: getCardTypeText feeds it the first four digits. getCardInfo and getInfotoShowTitle
 * combine its result with the last four digits and the expiry.
 */
package com.dalvonex.appmovil.utils;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardValidator {


    public static final int VISA = 0;
    public static final int MASTERCARD = 1;
    public static final int AMEX = 2;
    /**
     * Each pattern needs at least four digits and matches() tests the whole string: "4111" is
     * Visa, "5512" Mastercard (51-55), "3712" American Express (34 or 37), "6011" none.
     */
    private static final String VISA_PATTERN = "^4[0-9]{3,}";
    private static final String MASTER_CARD_PATTERN = "^5[1-5][0-9]{2,}";
    private static final String AMERICAN_EXPRESS_PATTERN = "^3[47][0-9]{2,}";

    public CardValidator() {
    }

    public static String getCardInfo(String cardnumber, String expire) {
        return getCardInfo(cardnumber, expire, null);
    }

    /**
     * A number longer than four characters gives type text, the separator (a space by default) and
     * its last four digits: "4111111111111111" with "1225" gives "Visa 1111 (Cad. 12/25)". An
     * unrecognised number leaves the type empty, so the text starts with the separator. The expiry
     * is appended even without a number and needs at least two characters.
     */
    public static String getCardInfo(String cardnumber, String expire, String separatorText) {

        String cardStr = "";
        if (cardnumber != null && cardnumber.length() > 4) {

            cardStr = new StringBuilder("").append(getCardTypeText(cardnumber)).toString();
            if (separatorText != null) {
                cardStr = new StringBuilder(cardStr + separatorText).append(cardnumber.substring(cardnumber.length() - 4)).toString();
            } else {
                cardStr = new StringBuilder(cardStr + " ").append(cardnumber.substring(cardnumber.length() - 4)).toString();
            }
        }
        if (expire != null) {
            cardStr = new StringBuilder(cardStr).append(" (Cad. ").append(expire.substring(0, 2)).append("/").append(expire.substring(2)).append(")").toString();
        }
        return cardStr;
    }

    public static String getCardTypeText(String cardnumber) {
        String typeText = "";
        if (cardnumber == null) {
            return typeText;
        }

        // Requires at least four characters; getCardInfo only calls it with more than four.
        String init = cardnumber.substring(0, 4);
        CardValidator cardValidator = new CardValidator();
        int type = cardValidator.validate(init);
        switch (type) {
            case VISA:
                typeText = "Visa";
                break;
            case CardValidator.MASTERCARD:
                typeText = "Mastercard";
                break;
            case CardValidator.AMEX:
                typeText = "American Express";
                break;
            default:
                typeText = "";
        }

        return typeText;
    }

    /**
     * Returns VISA, MASTERCARD or AMEX by testing the patterns in that order, or -1 when none
     * matches, including for an empty string.
     */
    public int validate(String initCard) {
        Pattern pattern = Pattern.compile(VISA_PATTERN);
        Matcher matcher = pattern.matcher(initCard);
        if (matcher.matches()) {
            return VISA;
        } else {
            pattern = Pattern.compile(MASTER_CARD_PATTERN);
            matcher = pattern.matcher(initCard);
            if (matcher.matches()) {
                return MASTERCARD;
            } else {
                pattern = Pattern.compile(AMERICAN_EXPRESS_PATTERN);
                matcher = pattern.matcher(initCard);
                if (matcher.matches()) {
                    return AMEX;
                } else
                    return -1;
            }
        }
    }

    public String getInfotoShowTitle(PaymentMethod paymentMethod, Context context) {
        StringBuilder cardnumberTitle = new StringBuilder();
        String fecha = paymentMethod.getExpireDate();
        StringBuilder fecha_format = new StringBuilder();

        // Only an exact four-character expiry is shown; unlike getCardInfo there is no space after
        // "Cad.", so "0326" gives "(Cad.03/26)".
        if (fecha != null && !fecha.isEmpty() && fecha.length() == 4) {
            fecha_format.append("(Cad.");
            fecha_format.append(paymentMethod.getExpireDate().substring(0, 2) + "/" + paymentMethod.getExpireDate().substring(2, 4));
            fecha_format.append(")");

        }

        String numero = paymentMethod.getCardNumber();
        String prefijo = "";

        if (numero != null && numero.length() >= 4) {
            prefijo = numero.substring(0, 4);
        }
        // A number shorter than four characters leaves prefijo empty, which validate rejects, so
        // the default card text from resources replaces the number.
        switch (validate(prefijo)) {
            case CardValidator.VISA:
                cardnumberTitle.append(new StringBuilder("Visa ").append(numero.substring(numero.length() - 4)).append(" ").append(fecha_format).toString());
                break;
            case CardValidator.MASTERCARD:
                cardnumberTitle.append(new StringBuilder("Mastercard ").append(numero.substring(numero.length() - 4)).append(" ").append(fecha_format).toString());
                break;
            case CardValidator.AMEX:
                cardnumberTitle.append(new StringBuilder("American Express ").append(numero.substring(numero.length() - 4)).append(" ").append(fecha_format).toString());
                break;
            default:
                cardnumberTitle.append(context.getResources().getString(R.string.default_card_text));
                break;
        }
        return cardnumberTitle.toString();
    }

    /**
     * Null and numbers of four or fewer characters come back unchanged; "123456789" gives "6789".
     */
    public static String getLastDigits(String cardNumber) {
        if(cardNumber == null || cardNumber.length() <= 4) {
            return cardNumber;
        }

        return cardNumber.substring(cardNumber.length() - 4);
    }
}
