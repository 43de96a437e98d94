/*
 * Fixes the app's font scale at startup and on every configuration change, and starts the
 * analytics, attribution, crash-reporting, networking and notification libraries in onCreate. The
 * cached client record, read first in onCreate, supplies the user identifier and email sent to
 * Crashlytics and AppsFlyer. Empty strings are sent when no client is cached. The constructor
 * registers the instance with the process lifecycle, so foreground and background transitions are
 * reported as open and close events through AnalyticsManager. onCreate must initialize
 * AnalyticsManager before the first such event.
 */
package com.dalvonex.appmovil.analitycs;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dalvonex.appmovil.plataformaServicios.notifications.NotificationsHandler;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.Common_operations;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class AnalyticsApplication extends Application implements LifecycleObserver {

    public static final String APP_VERSION_NAME = "g11";
    /**
     * Font scale forced in place of the user's system setting; scaled text then uses 0.95 times
     * the density, e.g. 1.9 at density 2.0.
     */
    private static final float FONT_SCALE_SIZE = 0.95F;
    private CachedData cache;

    private Crashlytics crashlytics;

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        // A copy is edited so the Configuration passed in by the system is left as it was.
        Configuration configuration = new Configuration(newConfiguration);
        Context context = getApplicationContext();
        adjustFontScale(context, configuration);
    }

    private void adjustFontScale(Context context, Configuration configuration) {

        // Skipped when the scale already matches, so only a changed system setting leads to a
        // resource update.
        if (configuration.fontScale != FONT_SCALE_SIZE) {
            configuration.fontScale = FONT_SCALE_SIZE;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
            // Recomputed from the refreshed display metrics; e.g. density 3.0 gives 0.95 × 3.0 =
            // 2.85.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration(configuration, metrics);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Loaded first because the Crashlytics and AppsFlyer calls below read the cached client.
        cache = CachedData.getInstance(this);

        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = FONT_SCALE_SIZE;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        getResources().updateConfiguration(configuration, metrics);

        crashlytics = new Crashlytics();
        Common_operations.setContext(getApplicationContext());
        crashlytics.setCrashlyticsCollectionEnabled(true);

        try {
            // An IllegalStateException from either setter is reported to Crashlytics and startup
            // continues.
            Crashlytics.setUserIdentifier(cache.getClient() != null ? cache.getClient().getClaveUnica() : "");
            Crashlytics.setUserEmail(cache.getClient() != null ? cache.getClient().getEmail() : "");
        } catch (IllegalStateException e) {

            Crashlytics.logException(e);
        }


        // Must run before any other AnalyticsManager call, since its getInstance throws until
        // initialize has run; the lifecycle callbacks below rely on this.
        AnalyticsManager.initialize(this);
        AppEventsLogger.activateApp(this, null);
        // appsflyer

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                for (String attrName : map.keySet()) {
                }

            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet()) {
                }

            }

            @Override
            public void onAttributionFailure(String s) {
            }
        };
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
        // The customer id is the same value given to Crashlytics above, and an empty string when
        // no client is cached.
        AppsFlyerLib.getInstance().setCustomerIdAndTrack(cache.getClient() != null ? cache.getClient().getClaveUnica() : "", getApplicationContext());
        AppsFlyerLib.getInstance().setCustomerUserId(cache.getClient() != null ? cache.getClient().getClaveUnica() : "");
        AppsFlyerLib.getInstance().setUserEmails(cache.getClient() != null ? cache.getClient().getEmail() : "");
        // appsflyer Fin
        RestClient.setupRestClient(this);
        NotificationsHandler.initialize(this);

        // Runs after RestClient is set up, because the image downloader wraps the HTTP client that
        // RestClient returns.
        setupCertifiedPicassoInstance();
    }

    private void setupCertifiedPicassoInstance() {
        Context context = getApplicationContext();
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        context = context.getApplicationContext();

        OkHttp3Downloader downloader = new OkHttp3Downloader(RestClient.getOkHttpClient(getApplicationContext()));
        // This local shadows the cache field; it is only the Picasso memory cache.
        LruCache cache = new LruCache(context);

        Picasso imageLoader = new Picasso.Builder(context).downloader(downloader).memoryCache(cache).build();

        // If an instance was already installed, startup fails with IllegalStateException.
        Picasso.setSingletonInstance(imageLoader);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppDestroy() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    /**
     * The process-wide ON_START and ON_STOP fire when the first activity starts and shortly after
     * the last one stops, so one open and one close event are sent per foreground session, not per
     * screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_OPEN_APP);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_CLOSE_APP);
    }

    public AnalyticsApplication() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public static void tolog(String str) {
    }

}
