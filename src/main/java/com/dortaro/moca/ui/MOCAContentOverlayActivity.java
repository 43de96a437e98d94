package com.dortaro.moca.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.action.types.MOCAOverlayFormat;
import com.dortaro.moca.stateobservers.AppObserver;
import com.dortaro.moca.ui.util.MOCAUiUtils;
import com.dortaro.moca.utils.logger.MLog;

/**
 * Activity to display a webView
 */
public class MOCAContentOverlayActivity extends Activity implements Extras {

    /**
     * Extra key whose value picks the overlay format in calculateLayoutParams; any value that does
     * not resolve to POP_UP falls into the full-screen default branch.
     */
    public static final String OVERLAY_FORMAT = "overlayActivity.mode";

    public class FixedWebViewClient extends WebViewClient {

        private static final String MOCASDK_ADDTAG_COMMAND = "mocasdk://tag?name=";
        private static final String MOCASDK_GOTO_COMMAND = "mocasdk://goto?url=";
        private static final String MOCASDK_CLOSEME_COMMAND = "mocasdk://closeme";

        private FixedWebViewClient() {
        }

        /**
         * If starting the view intent fails, for example because no app can handle the URL, the
         * error is only logged and the command still counts as handled.
         */
        private void onOpenBrowser(String extractedUrl) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(extractedUrl));
                MOCAContentOverlayActivity.this.startActivity(intent);
            } catch (Exception ex) {
                MLog.e("Cannot open browser to url " + extractedUrl);
            }
        }

        private boolean handleOverridingEvaluation(Uri uri) {
            if (uri == null) return false;

            // The lower-cased copy is used only to match commands, so they match regardless of
            // case; extraction below uses the original string so the target URL keeps its case.
            final String url = uri.toString().toLowerCase();

            if (url.equals(MOCASDK_CLOSEME_COMMAND)) {
                // Routed through onBackPressed so a close command follows the same
                // finish-and-foreground path as the back key.
                MOCAContentOverlayActivity.this.onBackPressed();
                return true;
            }

            if (url.startsWith(MOCASDK_GOTO_COMMAND)) {
                String extractedUrl = uri.toString().substring(MOCASDK_GOTO_COMMAND.length());
                onOpenBrowser(extractedUrl);
                return true;
            }

            if (url.startsWith(MOCASDK_ADDTAG_COMMAND)) {
                String extractedTagName = uri.toString().substring(MOCASDK_ADDTAG_COMMAND.length());
                int paramEnd = extractedTagName.indexOf('&');
                if (paramEnd >= 0) extractedTagName = extractedTagName.substring(0, paramEnd);
                MOCA.addTag(Uri.decode(extractedTagName));
                return true;
            }

            // A mocasdk URL that matched no command also lands here, because its scheme is not
            // http or https.
            if (isCustomScheme(uri)) {
                boolean success = openCustomSchemeUrl(uri);
                // The overlay closes only if another app accepted the URL; on failure false lets
                // the WebView try to load it itself.
                if (success) MOCAContentOverlayActivity.this.finish();
                return success;
            }

            // Plain http and https links, and URLs without a scheme, return false so the WebView
            // loads them in place.
            return false;
        }

        /**
         * The request-based overload is used by newer WebView versions and the String overload by
         * older ones; both lead to the same evaluation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request == null) return false;
            return handleOverridingEvaluation(request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) return false;
            return handleOverridingEvaluation(Uri.parse(url));
        }
    }

    private void bringAppToForeground(Activity topActivity) {
        Intent intent = new Intent(this, topActivity.getClass());
        // SINGLE_TOP lets an existing instance of that activity receive the intent when it is
        // already on top, instead of a new copy being created.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private LinearLayout.LayoutParams calculateLayoutParams(String overlayFormatString) {
        final MOCAOverlayFormat overlayFormat = MOCAOverlayFormat.fromString(overlayFormatString);

        switch (overlayFormat) {

            case POP_UP:
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // For a 1080 px wide screen: 1080 × 0.85 = 918 px wide, and 918 × 16 / 10 = 1468
                // px tall after integer division.
                final int DIALOG_WIDTH = (int)(dm.widthPixels * 0.85f); // Width according to design in pixels.
                final int DIALOG_HEIGHT = DIALOG_WIDTH * 16 / 10;  // Height according to design in pixels.

                // The pop-up size is applied to the window, not to the returned layout params,
                // which always fill their parent.
                getWindow().setLayout(DIALOG_WIDTH, DIALOG_HEIGHT);
                // Window elevation is set only from LOLLIPOP_MR1 on; earlier versions get the
                // window without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) getWindow().setElevation(20);
                break;

            case FULLSCREEN:
            default:
                break;
        }

        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

    }

    public static Intent createWebViewIntent(Context context, String actionId) {
        Intent myIntent = new Intent(context, MOCAContentOverlayActivity.class);
        myIntent.putExtra("com.dortaro.moca.ui.ACTION_ID", actionId);
        // NEW_TASK allows starting from a non-activity context, and NO_HISTORY drops the overlay
        // from the back stack once the user leaves it.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        return myIntent;
    }

    private void finishActivityGracefully() {
        // Finishes first, so the overlay closes even if the library is not initialized or no
        // observer exists.
        finish();
        if (!MOCA.initialized()) return;
        MOCA.LibContext moContext = (MOCA.LibContext) MOCA.getLibContext();

        AppObserver observer = moContext.getAppObserver();
        if (observer == null) return;

        // When the observer knows no top activity, the app is relaunched through its launcher
        // intent; otherwise that activity's class is brought forward.
        Activity topLevelParentActivity = observer.getCurrentActivityOnTop().get();

        //If we know the top level activity, bring it to foreground
        if (topLevelParentActivity == null) {
            launchAppFromSplashScreen();
        } else {
            bringAppToForeground(topLevelParentActivity);
        }
    }

    private boolean isCustomScheme(Uri url) {
        if (url == null) return false;
        String scheme = url.getScheme();
        if (scheme == null) return false;
        scheme = scheme.toLowerCase();
        // The scheme is compared in lower case, so "HTTP" still counts as web; a URL with no
        // scheme is never treated as custom.
        return !"http".equals(scheme) && !"https".equals(scheme);
    }

    private void launchAppFromSplashScreen() {
        Application application = getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The launch intent can be null when the package has no launcher activity, and in that
        // case nothing is started.
        if (intent != null) application.startActivity(intent);
    }

    private boolean openCustomSchemeUrl(Uri url) {
        if (url == null) {
            MLog.e("Cannot open null URIs");
            return false;
        }

        try  {
            Intent i = new Intent(Intent.ACTION_VIEW, url);
            // NEW_TASK opens the target app in its own task instead of stacking it inside this
            // overlay's task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            MLog.e("Cannot handle custom URL Scheme " + url.toString());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        finishActivityGracefully();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent sourceIntent = getIntent();

        Bundle extras = sourceIntent.getExtras();
        final LinearLayout rootLayout;

        // With no extras, nothing is built or loaded and the activity stays open with no content
        // view.
        if (extras == null) return;

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(calculateLayoutParams(extras.getString(OVERLAY_FORMAT)));

        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, MOCAUiUtils.convertDpToPixel(3, this)));
        // A max of 100 matches the 0–100 progress values that onProgressChanged reports.
        progressBar.setMax(100);
        // Kept hidden until onPageStarted shows it, and hidden again by onPageFinished.
        progressBar.setVisibility(View.GONE);

        final WebView webView = new WebView(this);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        rootLayout.addView(progressBar);
        rootLayout.addView(webView);
        setContentView(rootLayout);

        // Hides the status bar, in both pop-up and full-screen formats.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });

        // The anonymous subclass keeps the command handling from FixedWebViewClient and only adds
        // the progress bar toggling.
        webView.setWebViewClient(new FixedWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        final String embeddedHtmlContent = extras.getString("com.dortaro.moca.ui.ACTION_EMBEDDED_HTML", null);

        if (embeddedHtmlContent != null) {
            // An empty base URL gives relative links and resources in the embedded HTML no origin
            // to resolve against.
            webView.loadDataWithBaseURL("", embeddedHtmlContent, "text/html", "UTF-8", "");
        } else {
            // If neither the action URL nor the notification URL extra is set, loadUrl receives
            // null.
            String actionUrl = sourceIntent.getExtras().getString("com.dortaro.moca.ui.ACTION_URL");
            if (actionUrl == null) {
                actionUrl = sourceIntent.getExtras().getString("com.moca.push.EXTRA_NOTIFICATION_URL");
            }
            webView.loadUrl(actionUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed so that it also brings the app forward; every
        // other key returns false without calling super.
        if((keyCode == KeyEvent.KEYCODE_BACK)) {
            MOCAContentOverlayActivity.this.onBackPressed();
            return true;
        }

        return false;
    }
}
