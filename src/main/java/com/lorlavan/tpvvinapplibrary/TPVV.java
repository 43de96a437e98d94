package com.lorlavan.tpvvinapplibrary;

import android.content.Context;
import android.content.Intent;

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
        mCallback = callback;
        TPVVConfiguration.setOrder(order);
        TPVVConfiguration.setAmount(String.valueOf(Math.round(amount)));
        TPVVConfiguration.setOperationType(operationType);
        TPVVConfiguration.setIdentifier(identifier);
        TPVVConfiguration.setDescription(description);
        TPVVConfiguration.setExtraParams(extraParams);
        TPVVConfiguration.setPackageName(context.getPackageName());
        context.startActivity(new Intent(context, WebViewPaymentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
