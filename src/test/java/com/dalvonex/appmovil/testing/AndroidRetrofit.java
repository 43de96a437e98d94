package com.dalvonex.appmovil.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Retrofit delivers its callbacks on Android's main thread when it runs on Dalvik/ART, which it
 * tells by the VM's name. Under Robolectric the VM is the JVM, so without this it would deliver
 * them on OkHttp's threads, as no device does: Retrofit is set up here as on a device.
 */
public class AndroidRetrofit implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AndroidRetrofit.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
