package com.telmeno.naosdk;

import android.app.Application;

import com.telmeno.naosdk.controllers.AndroidCoverageJobService;
import com.telmeno.naosdk.controllers.AndroidCoverageService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.coverage.CoverageJobTimeoutCheck;
import app.coverage.CoverageServiceTimeoutCheck;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timeout checks end a coverage client that is registered but whose coverage stopped running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoverageTimeoutTest {

    @After
    public void tearDown() {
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
        assertFalse(shadowOf(service).isStoppedBySelf());

        service.registered = false;
        AndroidCoverageService.coverageRunning = false;
        check.run();
        assertFalse(shadowOf(service).isStoppedBySelf());

        service.registered = true;
        check.run();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void jobCheckExitsAnActiveJobWhoseCoverageStopped() {
        AndroidCoverageJobService.activeJob = Robolectric.buildService(AndroidCoverageJobService.class).get();
        AndroidCoverageService.coverageRunning = true;
        new CoverageJobTimeoutCheck().run();
        assertTrue(AndroidCoverageJobService.isJobActive());

        AndroidCoverageService.coverageRunning = false;
        new CoverageJobTimeoutCheck().run();
        assertFalse(AndroidCoverageJobService.isJobActive());
    }
}
