package com.telmeno.naosdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.dortaro.moca.proximity.drivers.nao.NaoHelperService;

import org.robolectric.Robolectric;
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * After App.launch, whose MQTT service binding answers every other binding: NAO's service
     * (MOCA's NaoHelperService) bound for its own intent, as a device binds it.
     */
    public static void bindNaoService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NaoHelperService.class);
        IBinder binder = Robolectric.buildService(NaoHelperService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, NaoHelperService.class), binder);
    }

    public static Application install() {
        System.setProperty(BIND_REAL_SERVICES, "true");
        Application app = RuntimeEnvironment.getApplication();
        // a device always has one; Robolectric leaves it unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        return app;
    }
}
