/*
 * All fields and accessors are static, so the settings are process-wide and instances carry
 * nothing of their own; TPVVConfiguration's held instance and any new one see the same values.
 * Setters store text as given, and a value stays until it is set again, so a colour chosen for one
 * payment still applies to later ones.
 */
package com.lorlavan.tpvvinapplibrary;

import android.graphics.Bitmap;

/**
 * Texts, colours (as Color.parseColor reads them) and logo of the direct-payment screen. Each
 * one left null keeps the screen's own.
 */
public final class UIDirectPaymentConfig {

    /**
     * Colours are text for Color.parseColor, such as "#1E88E5", "#801E88E5" with an alpha byte
     * first, or a name like "red". That method throws IllegalArgumentException on text it cannot
     * read.
     */
    private static String backgroundColor;
    private static String btnBackgroundColor;
    /**
     * Texts are stored as given; nothing here trims them or checks their length.
     */
    private static String btnText;
    private static String cardHeadText;
    private static String cardHeadTextBackgroundColor;
    private static String cardText;
    private static String infoText;
    private static String infoTextColor;
    /**
     * Separate from TPVVConfiguration's own progressBarColor field; setting this one leaves that
     * one as it was.
     */
    private static String progressBarColor;
    private static String topBarColor;
    private static Bitmap logo;
    private static String cardHeadTextColor;
    private static String cardTextError;
    private static String expiryText;
    private static String expiryTextError;
    private static String cvvText;
    private static String cvvTextError;
    private static String btnTextColor;

    /**
     * Each setter replaces the one shared value, and passing null puts it back to null.
     */
    public static void setBackgroundColor(String backgroundColor) {
        UIDirectPaymentConfig.backgroundColor = backgroundColor;
    }

    public static String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The button's background and its text are separate settings: btnText holds words,
     * btnBackgroundColor a colour string.
     */
    public static void setBtnBackgroundColor(String btnBackgroundColor) {
        UIDirectPaymentConfig.btnBackgroundColor = btnBackgroundColor;
    }

    public static String getBtnBackgroundColor() {
        return btnBackgroundColor;
    }

    public static void setBtnText(String btnText) {
        UIDirectPaymentConfig.btnText = btnText;
    }

    public static String getBtnText() {
        return btnText;
    }

    public static void setCardHeadText(String cardHeadText) {
        UIDirectPaymentConfig.cardHeadText = cardHeadText;
    }

    public static String getCardHeadText() {
        return cardHeadText;
    }

    public static void setCardHeadTextBackgroundColor(String cardHeadTextBackgroundColor) {
        UIDirectPaymentConfig.cardHeadTextBackgroundColor = cardHeadTextBackgroundColor;
    }

    public static String getCardHeadTextBackgroundColor() {
        return cardHeadTextBackgroundColor;
    }

    public static void setCardText(String cardText) {
        UIDirectPaymentConfig.cardText = cardText;
    }

    public static String getCardText() {
        return cardText;
    }

    public static void setInfoText(String infoText) {
        UIDirectPaymentConfig.infoText = infoText;
    }

    public static String getInfoText() {
        return infoText;
    }

    public static void setInfoTextColor(String infoTextColor) {
        UIDirectPaymentConfig.infoTextColor = infoTextColor;
    }

    public static String getInfoTextColor() {
        return infoTextColor;
    }

    public static void setProgressBarColor(String progressBarColor) {
        UIDirectPaymentConfig.progressBarColor = progressBarColor;
    }

    /**
     * Returns this class's value only, never TPVVConfiguration.getProgressBarColor.
     */
    public static String getProgressBarColor() {
        return progressBarColor;
    }

    public static void setTopBarColor(String topBarColor) {
        UIDirectPaymentConfig.topBarColor = topBarColor;
    }

    public static String getTopBarColor() {
        return topBarColor;
    }

    public static Bitmap getLogo() {
        return logo;
    }

    public static String getCardHeadTextColor() {
        return cardHeadTextColor;
    }

    public static String getCardTextError() {
        return cardTextError;
    }

    public static String getExpiryText() {
        return expiryText;
    }

    public static String getExpiryTextError() {
        return expiryTextError;
    }

    public static String getCvvText() {
        return cvvText;
    }

    public static String getCvvTextError() {
        return cvvTextError;
    }

    public static String getBtnTextColor() {
        return btnTextColor;
    }
}
