package com.dortaro.moca.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install's identity: an instance id made once and kept for the life of the install.
 */
public final class AppIdentity {

    private static final String PREFS = "com.mocaplatform:identity";
    private static final String INSTANCE_ID_KEY = "instanceId";

    private AppIdentity() { }

    public static synchronized String getOrCreateInstanceID(Application application) {
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String iid = prefs.getString(INSTANCE_ID_KEY, null);
        if (iid == null) {
            iid = UUID.randomUUID().toString();
            prefs.edit().putString(INSTANCE_ID_KEY, iid).commit();
        }
        return iid;
    }
}
