/*
 * Checks the two timeout checks that end coverage work, and a one-off location request. Coverage
 * state lives in static fields, AndroidCoverageService.coverageRunning and
 * AndroidCoverageJobService.activeJob, which tearDown resets after each test. The service check
 * runs against three combinations of its registered flag and coverageRunning and must stop the
 * service only when it is registered and coverage is not running. The job check must leave the job
 * active while coverage runs and end it once coverage stops. The location test sends a simulated
 * GPS fix through Robolectric's LocationManager shadow and expects exactly one LocationFix.
 */
package com.telmeno.naosdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;

import com.telmeno.naosdk.controllers.AndroidCoverageJobService;
import com.telmeno.naosdk.controllers.AndroidCoverageService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.coverage.CoverageJobTimeoutCheck;
import app.coverage.CoverageServiceTimeoutCheck;
import app.coverage.FusedLocationRequester;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timeout checks end a coverage client that is registered but whose coverage stopped running;
 * a geofence's location request hands the device's fix to its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoverageTimeoutTest {

    @After
    public void tearDown() {
        // Static fields outlive a test, so without this reset the next test would start with
        // coverage marked running or a job still active.
        AndroidCoverageService.coverageRunning = false;
        AndroidCoverageJobService.activeJob = null;
    }

    @Test
    public void serviceCheckStopsARegisteredClientWhoseCoverageStopped() {
        AndroidCoverageService service = Robolectric.buildService(AndroidCoverageService.class).create().get();
        CoverageServiceTimeoutCheck check = new CoverageServiceTimeoutCheck(service);

        AndroidCoverageService.coverageRunning = true;
        service.registered = true;
        check.run();
        // Registered with coverage running: the check must leave the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());

        service.registered = false;
        AndroidCoverageService.coverageRunning = false;
        check.run();
        // Coverage stopped but the service not registered: still no stop, so only the combination
        // of both conditions below stops it.
        assertFalse(shadowOf(service).isStoppedBySelf());

        service.registered = true;
        check.run();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void jobCheckExitsAnActiveJobWhoseCoverageStopped() {
        // The job service is only built, not created; the test sets the static activeJob reference
        // directly.
        AndroidCoverageJobService.activeJob = Robolectric.buildService(AndroidCoverageJobService.class).get();
        AndroidCoverageService.coverageRunning = true;
        new CoverageJobTimeoutCheck().run();
        assertTrue(AndroidCoverageJobService.isJobActive());

        AndroidCoverageService.coverageRunning = false;
        new CoverageJobTimeoutCheck().run();
        assertFalse(AndroidCoverageJobService.isJobActive());
    }

    @Test
    public void aLocationRequestHandsTheFixToItsListener() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the enabled GPS provider are put in place before requestLocation is
        // called; the simulated fix below comes from that provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<LocationFix> fixes = new ArrayList<>();
        new FusedLocationRequester(app).requestLocation(new IOSLocationRequestListener() {
            public void onLocationResponse(LocationFix locationFix, String message) { fixes.add(locationFix); }
        });

        Location sol = new Location(LocationManager.GPS_PROVIDER);
        sol.setLatitude(40.4168);
        sol.setLongitude(-3.7037);
        shadowOf(locationManager).simulateLocation(sol);
        // Idling the main looper runs the callbacks posted to it, so the listener has been called
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fixes.size());
        // LocationFix carries longitude as x and latitude as y: -3.7037 comes back from getX and
        // 40.4168 from getY.
        assertEquals(-3.7037, fixes.get(0).getX(), 1e-9);
        assertEquals(40.4168, fixes.get(0).getY(), 1e-9);
    }
}
