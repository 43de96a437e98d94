/*
 * Base activity that records a screen view with analytics on every onStart, using the name each
 * subclass supplies through getTrackableScreenName. It also offers two network checks that the
 * instance hasNetworkConnection combines, and a Remote Config loader that must run before
 * getfirebaseRemoteConfig returns anything but null. Its locale switching updates resources and
 * calls onConfigurationChanged directly, and mocaTrackScreen reports the current screen to MOCA.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.updateapp.GoogleUpdateManager;
import com.dalvonex.appmovil.utils.PersonalizationApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dortaro.moca.MOCA;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class TrackableActivity extends AppCompatActivity {

    /**
     * Administrador de notificaciones sobre nuevas actualizaciones
     */
    public GoogleUpdateManager googleUpdateManager;

    /**
     * Personalization
     */
    public PersonalizationApp personalizacion;

    public Crashlytics crashlytics;

    public FirebaseRemoteConfig firebaseRemoteConfig;

    /**
     * Counts the device as online only when the active network uses a cellular or Wi-Fi transport.
     * On API 23 and up it reads NetworkCapabilities, and on older versions it reads the type of
     * the connected NetworkInfo. Any other transport, a missing network or a null manager gives
     * false.
     */
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Network networkNew = cm.getActiveNetwork();
                if (networkNew != null) {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(networkNew);
                    if (capabilities != null) {
                        if (capabilities
                                .hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || capabilities
                                .hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isConnected()) {
                    return (ni.getType() == ConnectivityManager.TYPE_WIFI || ni
                            .getType() == ConnectivityManager.TYPE_MOBILE);
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Looser check that accepts any active network that is connected or connecting, whatever its
     * transport.
     */
    public static boolean hasNetworkConnectionnew(Context context) {
        tolog("Test connection init");
        Boolean networkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            tolog("Test connection init");
        } else {
            tolog("Test connection Manager null " + networkAvailable);
        }

        tolog("Test connection end" + networkAvailable);
        return networkAvailable;
    }

    /**
     * Settings are built with the builder defaults, and in-app defaults come from
     * remote_config_defaults, so values read before any fetch come from that XML.
     */
    public void getFirebaseConfiguration() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public FirebaseRemoteConfig getfirebaseRemoteConfig() {
        return firebaseRemoteConfig;
    }

    public void mocaTrackScreen(String screen, Activity activity) {
        MOCA.currentScreen(activity, screen);
        tolog("ON mocaTrackScreen " + screen + " act " + activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new Crashlytics wrapper is created on each start and replaces the previous one.
        crashlytics = new Crashlytics();
        AnalyticsManager.trackScreenView(this, this.getTrackableScreenName());
    }

    /**
     * @return nombre con el que se identificará la vista a rastrear en Analytics.
     */
    public abstract String getTrackableScreenName();

    /**
     * Passes the application as the context to the private overload.
     */
    public void setLocale(String locale) {
        setLocale(getApplication(), locale);
    }

    /**
     * Changes the locale in the given context's existing configuration without touching
     * Locale.getDefault, then runs this activity's onConfigurationChanged with it.
     */
    public void setLocaleLanding(Context activity, String locale) {
        Locale mylocale = new Locale(locale);
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = mylocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

    /**
     * Sets the JVM default locale, then applies a fresh Configuration holding only that locale to
     * the base context's resources, so every other configuration field starts from its default.
     */
    private void setLocale(Context activity, String locale) {
        Locale mylocale = new Locale(locale);
        Locale.setDefault(mylocale);
        tolog("SET LOCALE LENGUA " + locale);
        Configuration conf = new Configuration();
        conf.locale = mylocale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        onConfigurationChanged(conf);
    }

    public static void tolog(String information) {
        // Registro de trazas desactivado.
    }

    /**
     * Falls back to the looser check when the strict one fails. For example, an Ethernet-only
     * device on API 23 fails the transport test but passes hasNetworkConnectionnew, so the result
     * is true.
     */
    public boolean hasNetworkConnection() {
        boolean connected = hasNetworkConnection(this);
        if (!connected) {
            connected = hasNetworkConnectionnew(this);
        }
        return connected;
    }

}
