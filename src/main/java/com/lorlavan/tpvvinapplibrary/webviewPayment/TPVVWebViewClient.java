package com.lorlavan.tpvvinapplibrary.webviewPayment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * Shows the gateway's page once it has loaded, and hands the gateway's answer on when the page
 * sends the browser to the OK or KO address. PaymentSigner gives the gateway "REDIR_URL_OK" and
 * "REDIR_URL_KO" as those addresses when the app sets none; the answer's fields come as the
 * address's query parameters.
 */
public final class TPVVWebViewClient extends WebViewClient {

    public interface Callback {
        void onPaymentResult(boolean paid, HashMap<String, String> answer);
    }

    private final Callback callback;
    private final WebViewPaymentContract.View2 view;

    public TPVVWebViewClient(Callback callback, WebViewPaymentContract.View2 view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        boolean paid = url.contains("REDIR_URL_OK");
        if (paid || url.contains("REDIR_URL_KO")) {
            Uri uri = Uri.parse(url);
            HashMap<String, String> answer = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                answer.put(name, uri.getQueryParameter(name));
            }
            callback.onPaymentResult(paid, answer);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        view.hideProgressBar();
        view.showWebView();
    }
}
