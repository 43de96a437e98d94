/*
 * Caches Typefaces loaded from app assets in a static map keyed by asset path, so a successfully
 * loaded font is reused instead of reloaded.
 */
package com.dalvonex.appmovil.customViews;

import android.content.Context;
import android.graphics.Typeface;

import com.dalvonex.appmovil.analitycs.Crashlytics;

import java.util.HashMap;

public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                Crashlytics.logException(e);
                return null;
            }

            fontCache.put(fontName, typeface);
        }

        return typeface;
    }
}
