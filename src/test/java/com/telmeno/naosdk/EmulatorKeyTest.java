/*
 * Runs the location and geofencing handles with the "emulator" key against NaoHelperService in the
 * application that NaoHost.install returns, and checks what their listeners receive. Each test
 * builds a handle, idles the main looper, starts it, waits with NaoHost.await until enough
 * callbacks arrive, then stops it before asserting. Each listener's onError throws an
 * AssertionError, so an error reported by a handle makes the test fail.
 */
package com.telmeno.naosdk;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.dortaro.moca.proximity.drivers.nao.NaoHelperService;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "emulator" key: the handles replay the track of nao.kml and the alerts of
 * alerts_emulator.json (assets) in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmulatorKeyTest {

    @After
    public void tearDown() {
        // BIND_REAL_SERVICES is a system property and outlives the test, so it is cleared to keep
        // any value set during this test from reaching the next one.
        System.clearProperty(NaoHost.BIND_REAL_SERVICES);
    }

    @Test
    public void locationHandleReplaysKmlTrackInOrder() throws Exception {
        Application app = NaoHost.install();
        final List<Location> positions = new ArrayList<>();
        final List<TNAOFIXSTATUS> statuses = new ArrayList<>();
        NAOLocationListener listener = new NAOLocationListener() {
            public void onLocationChanged(Location location) { positions.add(location); }
            public void onLocationStatusChanged(TNAOFIXSTATUS status) { statuses.add(status); }
            public void onEnterSite(String siteName) { }
            public void onExitSite(String siteName) { }
            public void onError(NAOERRORCODE errorCode, String message) { throw new AssertionError(message); }
        };
        NAOLocationHandle handle = new NAOLocationHandle(app, NaoHelperService.class, "emulator", listener, (NAOSensorsListener) null);
        // The looper is idled after the handle is built and before start(), so any work the
        // constructor posted to the main thread has run first.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(handle.start());
        // The wait is for at least four positions, while the assertion below wants exactly four,
        // so a fifth position arriving before stop() fails the test.
        NaoHost.await(() -> positions.size() >= 4);
        handle.stop();

        assertEquals(4, positions.size());
        assertEquals(TNAOFIXSTATUS.NAO_FIX_AVAILABLE, statuses.get(0));
        // The expected longitudes rise by 0.00009 degrees a step, from -3.703790 to -3.703520;
        // latitude and accuracy are checked on the first position only.
        double[] longitudes = {-3.703790, -3.703700, -3.703610, -3.703520};
        for (int i = 0; i < 4; i++) {
            assertEquals(longitudes[i], positions.get(i).getLongitude(), 1e-9);
        }
        assertEquals(40.416775, positions.get(0).getLatitude(), 1e-9);
        assertEquals(3.0f, positions.get(0).getAccuracy(), 0.001f);
    }

    @Test
    public void geofencingHandleFiresEmulatorAlerts() throws Exception {
        Application app = NaoHost.install();
        final List<NaoAlert> alerts = new ArrayList<>();
        NAOGeofencingListener listener = new NAOGeofencingListener() {
            public void onFireNaoAlert(NaoAlert alert) { alerts.add(alert); }
            public void onError(NAOERRORCODE errorCode, String message) { throw new AssertionError(message); }
        };
        NAOGeofencingHandle handle = new NAOGeofencingHandle(app, NaoHelperService.class, "emulator", listener, (NAOSensorsListener) null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(handle.start());
        NaoHost.await(() -> alerts.size() >= 2);
        handle.stop();

        // Order matters: Entrada must fire before Surtidores, and only the first alert's content
        // is checked.
        assertEquals("Entrada", alerts.get(0).getName());
        assertEquals("Bienvenido a la estación", alerts.get(0).getContent());
        assertEquals("Surtidores", alerts.get(1).getName());
    }
}
