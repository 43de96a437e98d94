/*
 * Persists, as boolean flags in SharedPreferences, which showcases were already shown. A single
 * shared instance keeps the application context. Each read or write picks the preference file
 * named by the current client's getClaveUnica value from CachedData when it is present, and
 * otherwise the fixed showcasePreferences file, so flags are kept per client.
 */
package com.dalvonex.appmovil.plataformaServicios.showcaseViews;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;

public class ShowcaseStateHandler {
    /**
     * Nombre usado para el {@link android.content.SharedPreferences}.
     */
    private static final String PREFERENCES_NAME = "showcasePreferences";
    /**
     * Contexto usado para obtener el {@link android.content.SharedPreferences}.
     */
    private final Context context;
    /**
     * Created lazily on the first getInstance call; later calls ignore their context argument.
     */
    private static ShowcaseStateHandler instance;


    private ShowcaseStateHandler(Context context) {
        this.context = context;
    }

    public static ShowcaseStateHandler getInstance(Context c) {
        if (instance == null) {
            // The application context is stored so the singleton never holds on to an Activity.
            instance = new ShowcaseStateHandler(c.getApplicationContext());
        }
        return instance;
    }

    /**
     * The file name is resolved on every call, so a change of client in CachedData switches to a
     * different set of flags.
     */
    private SharedPreferences getSharedPreferences() {
        CachedData cachedData = CachedData.getInstance(context);
        String preferenceName = PREFERENCES_NAME;
        if (cachedData != null && cachedData.getClient() != null &&
                cachedData.getClient().getClaveUnica() != null) {
            preferenceName = cachedData.getClient().getClaveUnica();
        }
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public boolean isViewedShowcase(String showcaseKey) {
        final SharedPreferences prefs = getSharedPreferences();
        // A key never written reads as false, meaning not yet viewed.
        return prefs.getBoolean(showcaseKey, false);
    }

    public void setViewedShowcase(String showcaseKey) {
        // apply updates the in-memory value at once and writes to disk in the background.
        getSharedPreferences().edit().putBoolean(showcaseKey, true).apply();
    }
}
