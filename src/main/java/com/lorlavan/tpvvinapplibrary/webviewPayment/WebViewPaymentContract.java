/*
 * Lists what the activity asks of the presenter (load the payment URL, handle back) and what the
 * presenter drives on the screen; closeScreen comes to View2 through BaseView.
 */
package com.lorlavan.tpvvinapplibrary.webviewPayment;

import com.lorlavan.tpvvinapplibrary.BaseView;

public interface WebViewPaymentContract {

    interface Presenter {
        void loadPaymentUrl(String url);
        void handleBackPress();
    }

    interface View2 extends BaseView {
        void postPaymentForm(TPVVWebViewClient.Callback callback, String formAction , byte[] postData);
        void loadUrl(String url);
        void showWebView();
        void hideProgressBar();
        void showProgressBar();
        void showSnackbar(String actionText, String message, int color);
    }
}
