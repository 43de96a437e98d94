package com.telmeno.naosdk;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device the NAO tests run on: Robolectric binds the services the manifest declares for real
 * (the app's NAO service is MOCA's NaoHelperService), and the device has an ANDROID_ID.
 */
public final class NaoHost {

    /**
     * Robolectric creates and binds the declared services while this property is set; the tests
     * that install it clear it after.
     */
    public static final String BIND_REAL_SERVICES = "robolectric.bindRealServices";

    private NaoHost() {
    }

    /**
     * Lets real time and the main looper's clock run until the condition holds (the replays run
     * on timers, the sensors on loopers of their own whose delayed messages need the clock).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    public static Application install() {
        System.setProperty(BIND_REAL_SERVICES, "true");
        Application app = RuntimeEnvironment.getApplication();
        // a device always has one; Robolectric leaves it unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        return app;
    }
}
