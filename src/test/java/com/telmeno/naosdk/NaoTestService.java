package com.telmeno.naosdk;

import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;

import com.telmeno.naosdk.managers.NaoServiceManager;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application's concrete NAO service for these tests, bound for real by Robolectric.
 */
public class NaoTestService extends NaoServiceManager {

    public static Application install() {
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, NaoTestService.class));
        // a device always has one; Robolectric leaves it unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        return app;
    }
}
