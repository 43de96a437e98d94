package com.lorlavan.tpvvinapplibrary;

import android.content.Context;
import android.content.Intent;

import com.lorlavan.tpvvinapplibrary.directPayment.DirectPaymentActivity;
import com.lorlavan.tpvvinapplibrary.webviewPayment.WebViewPaymentActivity;

/**
 * The library's entry: takes the payment's order data and the app's result callback, and opens the
 * payment screen. The rest of the payment comes from TPVVConfiguration.
 */
public final class TPVV {

    public static IPaymentResult mCallback;

    /**
     * The card is entered on the gateway's own page. The amount is in cents.
     */
    public static void doWebViewPayment(Context context, String order, double amount, String operationType,
                                        String identifier, String description, String extraParams, IPaymentResult callback) {
        context.startActivity(prepare(context, WebViewPaymentActivity.class, order, amount, operationType,
                identifier, description, extraParams, callback));
    }

    /**
     * The card is entered on the library's screen; an identifier other than "REQUIRED" pays with
     * that stored card reference instead.
     */
    public static void doDirectPayment(Context context, String order, double amount, String operationType,
                                       String identifier, String description, String extraParams, IPaymentResult callback) {
        Intent intent = prepare(context, DirectPaymentActivity.class, order, amount, operationType,
                identifier, description, extraParams, callback);
        if (identifier != null && !identifier.equals("REQUIRED")) {
            intent.putExtra("withRefererence", identifier);
        }
        context.startActivity(intent);
    }

    private static Intent prepare(Context context, Class<?> screen, String order, double amount, String operationType,
                                  String identifier, String description, String extraParams, IPaymentResult callback) {
        mCallback = callback;
        TPVVConfiguration.setOrder(order);
        TPVVConfiguration.setAmount(String.valueOf(Math.round(amount)));
        TPVVConfiguration.setOperationType(operationType);
        TPVVConfiguration.setIdentifier(identifier);
        TPVVConfiguration.setDescription(description);
        TPVVConfiguration.setExtraParams(extraParams);
        TPVVConfiguration.setPackageName(context.getPackageName());
        return new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
