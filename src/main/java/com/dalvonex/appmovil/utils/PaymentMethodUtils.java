package com.dalvonex.appmovil.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;

/**
 * Chooses the image, title and subtitle of a payment method from its type string, lowercased and
 * compared against fixed ids.
 */
public class PaymentMethodUtils {

    /**
     * Returns the card image resource based on the card brand of the given card number.
     * @param cardNumber Card number.
     * @return Card image resource.
     */
    private static int getCardImage(String cardNumber) {
        // 0 is returned when the validator result matches no known brand.
        int resultImage = 0;

        CardValidator cardValidator = new CardValidator();
        String firstFourDigits = "";
        // A null number or one shorter than four characters sends an empty prefix to the
        // validator.
        if (cardNumber != null && cardNumber.length() >= 4) {
            firstFourDigits = cardNumber.substring(0, 4);
        }

        int cardBrand = cardValidator.validate(firstFourDigits);
        // The AMEX, VISA and MASTERCARD results select their drawables. Any other result leaves 0.
        switch (cardBrand) {
            case CardValidator.AMEX:
                resultImage = R.drawable.american_express;
                break;
            case CardValidator.VISA:
                resultImage = R.drawable.visa;
                break;
            case CardValidator.MASTERCARD:
                resultImage = R.drawable.master_card;
                break;
            default:
                break;
        }
        return resultImage;
    }

    /**
     * Returns the card text based on the card brand of the given card number.
     * @param context Calling context.
     * @param cardNumber Card number.
     * @return Card text.
     */
    private static String getCardText(Context context, String cardNumber) {
        // Falls back to the default card text when the validator result is not 0, 1 or 2.
        String resultText = context.getString(R.string.default_card_text);

        CardValidator cardValidator = new CardValidator();
        String firstFourDigits = "";
        if (cardNumber != null && cardNumber.length() >= 4) {
            firstFourDigits = cardNumber.substring(0, 4);
        }

        int cardBrand = cardValidator.validate(firstFourDigits);
        String cardTypeText = CardValidator.getCardTypeText(cardNumber);
        switch (cardBrand) {
            case CardValidator.AMEX:
                // Only the last four characters of the number are shown.
                resultText = cardTypeText + " (" + cardNumber.substring(cardNumber.length() - 4) + ")";
                break;
            case CardValidator.VISA:
                resultText = cardTypeText + " (" + cardNumber.substring(cardNumber.length() - 4) + ")";
                break;
            case CardValidator.MASTERCARD:
                resultText = cardTypeText + " (" + cardNumber.substring(cardNumber.length() - 4) + ")";
                break;
            default:
                break;
        }
        return resultText;
    }

    /**
     * Returns the payment method image resource based on the given payment method type.
     * @param context Calling context.
     * @param paymentMethod Payment method.
     * @return Payment method image resource.
     */
    public static int getPaymentMethodImageId(Context context, PaymentMethod paymentMethod) {
        int resultImage = 0;
        String type = "";
        // A null type becomes "", which matches no case and falls to default. Lowercasing lets
        // mixed-case ids match the lowercase constants.
        if (paymentMethod.getType() != null) {
            type = paymentMethod.getType().toLowerCase();
        }
        switch (type) {
            case PaymentMethod.CARD_ID:
                // For this type the image depends on the card brand. Types without an image of
                // their own return 0.
                resultImage = getCardImage(paymentMethod.getCardNumber());
                break;
            case PaymentMethod.VIAT_ID:
                resultImage = R.drawable.dispositivo;
                break;
            case PaymentMethod.NO_PAYMENT_METHOD_TYPE:
                break;
            case PaymentMethod.TRANSFERENCE_PAYMENT_TYPE:
                break;
            case PaymentMethod.BANK_ACCOUNT_ID:
                break;
            case PaymentMethod.NULL_PAYMENT:
                break;
            default:
                break;
        }
        return resultImage;
    }

    /**
     * Returns the payment method subtitle text based on the given payment method type.
     * @param context Calling context.
     * @param paymentMethod Payment method.
     * @return Payment method subtitle text.
     */
    public static String getPaymentMethodSubtitle(Context context, PaymentMethod paymentMethod) {
        // Stays null for every type that has no subtitle.
        String resultText = null;
        String type = "";
        if (paymentMethod.getType() != null) {
            type = paymentMethod.getType().toLowerCase();
        }
        switch (type) {
            case PaymentMethod.CARD_ID:
                // Null when there is no expiry date.
                if (paymentMethod.getFormattedExpireDate() != null) {
                    resultText = "Cad. " + paymentMethod.getFormattedExpireDate();
                }
                break;
            case PaymentMethod.VIAT_ID:
                resultText = context.getString(R.string.payment_method_viat_subtitle_text);
                break;
            case PaymentMethod.NO_PAYMENT_METHOD_TYPE:
                break;
            case PaymentMethod.TRANSFERENCE_PAYMENT_TYPE:
                break;
            case PaymentMethod.BANK_ACCOUNT_ID:
                // The bank name follows the label with no separator.
                resultText = context.getString(R.string.payment_methods_bank_entity) +
                        PaymentMethod.mapBankByBankNumber(paymentMethod.getBank());
                break;
            case PaymentMethod.NULL_PAYMENT:
                break;
            default:
                break;
        }
        return resultText;
    }

    /**
     * Returns the payment method title text based on the given payment method type.
     * @param context Calling context.
     * @param paymentMethod Payment method.
     * @return Payment method title text.
     */
    public static String getPaymentMethodTitle(Context context, PaymentMethod paymentMethod) {
        String resultText;
        String type = "";
        if (paymentMethod.getType() != null) {
            type = paymentMethod.getType().toLowerCase();
        }
        switch (type) {
            case PaymentMethod.CARD_ID:
                resultText = getCardText(context, paymentMethod.getCardNumber());
                break;
            case PaymentMethod.VIAT_ID:
                resultText = paymentMethod.getCardNumber();
                break;
            case PaymentMethod.NO_PAYMENT_METHOD_TYPE:
                // The title for this type depends on the cached client, read through CachedData.
                Client user = CachedData.getInstance(context).getClient();
                if(Client.isLiteOrPay(user)) {
                    resultText = context.getString(R.string.payment_methods_no_payment_method_type);
                } else {
                    resultText = context.getString(R.string.payment_methods_no_payment_method_type_hierarchic);
                }
                break;
            case PaymentMethod.TRANSFERENCE_PAYMENT_TYPE:
                resultText = context.getString(R.string.payment_methods_transference_type);
                break;
            case PaymentMethod.BANK_ACCOUNT_ID:
                // Only the last four characters of the account are shown: an account ending in
                // 1234 gives "**** **** **** **** 1234". A null or shorter account gives a null
                // title.
                if (paymentMethod.getAccount() != null &&
                        paymentMethod.getAccount().length() >= 4) {
                    resultText = "**** **** **** **** " +
                            paymentMethod.getAccount().substring(paymentMethod.getAccount().length() - 4);
                } else {
                    resultText = null;
                }
                break;
            // This is a literal type string, not Java null. A null type reaches default and gets
            // the unknown method text instead.
            case PaymentMethod.NULL_PAYMENT:
                resultText = context.getString(R.string.undefined_payment_method_text);
                break;
            default:
                resultText = context.getString(R.string.unknown_payment_method);
                break;
        }
        return resultText;
    }

    /**
     * Sets the given payment method information to the given view fields.
     * @param context Calling context.
     * @param paymentMethod Payment method.
     * @param imageView Payment method image view.
     * @param titleText Payment method title text view.
     * @param subtitleText Payment method subtitle text view.
     */
    public static void printPaymentMethod(Context context,
                                          PaymentMethod paymentMethod,
                                          ImageView imageView,
                                          TextView titleText,
                                          TextView subtitleText) {
        // Image, title and subtitle are worked out independently, each reading the type again.
        ViewUtils.setImageView(imageView, PaymentMethodUtils.getPaymentMethodImageId(context, paymentMethod));
        ViewUtils.setTextViewText(titleText, PaymentMethodUtils.getPaymentMethodTitle(context, paymentMethod));
        ViewUtils.setTextViewText(subtitleText, PaymentMethodUtils.getPaymentMethodSubtitle(context, paymentMethod));
    }
}
