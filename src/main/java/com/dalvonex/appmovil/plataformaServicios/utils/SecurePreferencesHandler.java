/*
 * Base for preference stores that keep each string value Base64-encoded in a private
 * SharedPreferences file whose name the subclass passes in, and that expose a shared Gson
 * instance. Values are encoded on save and decoded on load, so only loadPreference should read
 * them back.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

public abstract class SecurePreferencesHandler
{
    public Context context;
    public Gson gson;
    public SharedPreferences preferences;

    public SecurePreferencesHandler(Context context, String prefsName) 
    {
        // Keeps the application context rather than the context passed in, so the handler does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    private String decodeString(String value)
    {
        return (value == null) ? null : new String(Base64.decode(value.getBytes(), Base64.DEFAULT));
    }

    private String encodeString(String value)
    {
        return (value == null) ? null : new String(Base64.encode(value.getBytes(), Base64.DEFAULT));
    }

    public void clearPreferences()
    {
        preferences.edit().clear().commit();
    }

    public String loadPreference(String tag)
    {
        // Returns null for a null tag or a missing key; otherwise it decodes the stored text with
        // the platform default charset.
        return (tag == null) ? null : decodeString(preferences.getString(tag, null));
    }

    public void removePreference(String tag)
    {
        if (tag != null) {
            preferences.edit().remove(tag).commit();
        }
    }

    public void savePreference(String tag, String value)
    {
        // A null tag or value, or a value equal to JsonNull's string form, removes the key
        // instead, so a later load returns null. Writes use commit(), which blocks until they are
        // saved.
        if (tag == null || value == null || value.equalsIgnoreCase(JsonNull.INSTANCE.toString())) {
            removePreference(tag);
        } else {
            preferences.edit().putString(tag, encodeString(value)).commit();
        }
    }

}
