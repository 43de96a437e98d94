/*
 * Pairs the view the payment screen implements with the presenter it calls to submit or cancel.
 */
package com.lorlavan.tpvvinapplibrary.directPayment;

import com.lorlavan.tpvvinapplibrary.BaseView;

public interface PaymentContract {
    interface PaymentView extends BaseView {
        void showLoading();
    }

    interface PaymentPresenter {
        void submitPayment(String cardNumber, String CVC, String expiryDate);
        void cancel();
    }
}
