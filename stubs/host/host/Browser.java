/*
 * Stand-in for the device's browser behind a WebView, which Robolectric lacks: a form posted in a
 * WebView really goes to its address (the TPVV library's payment page, WebViewPaymentActivity), and
 * the page it leads to reaches the WebViewClient as a page that starts. Shared by the start command
 * and the tests through src/test/resources/robolectric.properties.
 */
package host;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(WebView.class)
public class Browser extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    protected void postUrl(String url, byte[] postData) throws IOException {
        WebViewClient client = getWebViewClient();
        client.onPageStarted(webView, url, null);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(postData);
        String location = connection.getHeaderField("Location");
        if (location != null) {
            client.onPageStarted(webView, new URL(new URL(url), location).toString(), null);
        } else {
            client.onPageFinished(webView, url);
        }
    }
}
