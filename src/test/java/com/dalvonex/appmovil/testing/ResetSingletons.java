package com.dalvonex.appmovil.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric runs Application.onCreate again for every test in one process, where a device runs
 * it once: before each test, the singletons that the previous test's application filled (and that
 * hold its context, or refuse a second setup) are emptied.
 */
public class ResetSingletons implements TestEnvironmentLifecyclePlugin {

    private static final String[][] SINGLETONS = {
            {"com.squareup.picasso.Picasso", "singleton"},
            {"com.dalvonex.appmovil.plataformaServicios.utils.SessionData", "instance"},
            {"com.dalvonex.appmovil.plataformaServicios.utils.CachedData", "instance"},
            {"com.dalvonex.appmovil.plataformaServicios.utils.UserPersistentData", "instance"},
            {"com.dalvonex.appmovil.api.CallHandler", "instance"},
            {"com.dalvonex.appmovil.plataformaServicios.utils.DataHolder", "last_location"},
            {"com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity", "parkingmeterOraMadrid"},
            {"com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity", "zoneOra"},
            {"com.dalvonex.appmovil.plataformaServicios.services.mqtt.MqttConnectionHandler", "handler"},
            {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
            {"com.dalvonex.appmovil.analitycs.AnalyticsManager", "mInstance"},
            {"com.dortaro.moca.proximity.indoor.IndoorManager", "instance"},
            {"com.dortaro.moca.location.indoortracker.NaoClient", "instance"},
            {"com.dortaro.moca.proximity.drivers.nao.NaoUtils", "accessKey"},
            {"com.dortaro.moca.MOCA", "libContext"},
            {"com.dortaro.moca.core.StorageManager", "TheStorage"},
            {"com.dortaro.moca.location.GeoManager", "instance"},
            {"com.dortaro.moca.campaigns.model.MOCADataStore", "instance"},
            {"com.dortaro.moca.core.EventSequenceCounter", "shared"},
            {"com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity", "promoCode"},
            {"com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity", "isDraweropen"},
    };

    @Override
    public void onSetupApplicationState() {
        // App.launch binds the declared services as a device does; a test that starts otherwise does not.
        System.clearProperty("robolectric.bindRealServices");
        for (String[] singleton : SINGLETONS) {
            Class<?> owner;
            try {
                owner = Class.forName(singleton[0], false, ResetSingletons.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue; // not in this build
            }
            if (!initialized(owner)) {
                continue; // nothing filled yet; initialising it here, before the main looper, would fail
            }
            try {
                Field field = owner.getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot reset " + singleton[0] + "." + singleton[1], e);
            }
        }
    }

    private static boolean initialized(Class<?> owner) {
        try {
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            return !(Boolean) unsafe.getClass().getMethod("shouldBeInitialized", Class.class).invoke(unsafe, owner);
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }
}
