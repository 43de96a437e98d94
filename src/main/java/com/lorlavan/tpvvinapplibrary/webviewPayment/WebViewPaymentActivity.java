/*
 * Shows the card-payment gateway page inside a WebView and acts as the view half of a presenter
 * pair. onCreate builds the presenter from a payment request, a signer reached through the shared
 * service holder, and the config provider, then gives it the gateway URL picked from the
 * configured environment. The presenter then drives the screen through the View2 callbacks:
 * posting form data, loading URLs, switching the progress bar and web view, showing a snackbar and
 * closing. Back presses, including the snackbar action, go to the presenter instead of finishing
 * the screen directly.
 */
package com.lorlavan.tpvvinapplibrary.webviewPayment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.lorlavan.tpvvinapplibrary.PaymentConfigProvider;
import com.lorlavan.tpvvinapplibrary.R;
import com.lorlavan.tpvvinapplibrary.TPVVConfiguration;
import com.lorlavan.tpvvinapplibrary.core.ServiceHolder;
import com.lorlavan.tpvvinapplibrary.network.VolleyRequester;
import com.lorlavan.tpvvinapplibrary.webviewPayment.data.signature.PaymentRequest;
import com.lorlavan.tpvvinapplibrary.webviewPayment.signature.PaymentSigner;

public class WebViewPaymentActivity extends AppCompatActivity implements WebViewPaymentContract.View2 {
    /**
     * Set in onCreate; every View2 callback and back press relies on it being there.
     */
    private WebViewPaymentContract.Presenter presenter;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public final void closeScreen() {
        finish();
    }

    @Override
    public final void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        presenter.handleBackPress();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view_payment);
        webView = findViewById(R.id.wv_webviewPayment);
        progressBar = findViewById(R.id.pb_progressbar);

        presenter = new WebViewPaymentPresenter(this,
        new PaymentRequest(), new PaymentSigner(ServiceHolder.getInstance(VolleyRequester.getInstance(this))), PaymentConfigProvider.getInstance());

        // set url according to configuration
        String url = "";

        // Only "0", "1", "3" and "2" pick a gateway host; null or any other value leaves url
        // empty, and that empty string is still passed to loadPaymentUrl.
        String environment = TPVVConfiguration.getEnvironment();
        if (environment != null) {
            switch (environment) {
                case "0":
                    url = "https://development.gateway.example:25443/sis/realizarPago";
                    break;
                case "1":
                    url = "https://integration.gateway.example:25443/sis/realizarPago";
                    break;
                case "3":
                    url = "https://test.gateway.example:25443/sis/realizarPago";
                    break;
                case "2":
                    url = "https://gateway.example/sis/realizarPago";
                    break;

            }
        }
        presenter.loadPaymentUrl(url);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; MULTIPLY
        // tints the spinning drawable with that color.
        if (TPVVConfiguration.getProgressBarColor() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(TPVVConfiguration.getProgressBarColor()), PorterDuff.Mode.MULTIPLY);
        }

    }

    @Override
    public final void postPaymentForm(TPVVWebViewClient.Callback callback, String formAction , byte[] postData) {
        // JavaScript, DOM storage and the client are all set before postUrl, so the posted page
        // and the pages it leads to load with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new TPVVWebViewClient(callback, this));
        // postData is sent as the body of a POST request to formAction.
        webView.postUrl(formAction, postData);
    }

    @Override
    public final void showSnackbar(String buttonText, String message, int color) {
        // LENGTH_INDEFINITE keeps the bar on screen until its action is tapped; that action goes
        // through onBackPressed, so the presenter decides what follows.
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(color);
        snackbar.setAction(buttonText, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        snackbar.show();
    }

    @Override
    public final void loadUrl(String url) {
        webView.loadUrl(url);
    }

}
