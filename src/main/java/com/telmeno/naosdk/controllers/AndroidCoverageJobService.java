/*
 * Runs coverage as a JobService and publishes its one active instance in a static field.
 * onStartJob sets up a main-thread handler and a single-thread executor and stores the parameters.
 * It assigns a process-wide client id once, runs CoverageJobStarter and starts a
 * CoverageJobExitChecker thread. exitCoverage clears the active job before running
 * CoverageJobStopper and finishing the job. onStopJob goes through exitCoverage only while this
 * instance is still the active one.
 */
package com.telmeno.naosdk.controllers;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

import app.coverage.CoverageJobExitChecker;
import app.coverage.CoverageJobStarter;
import app.coverage.CoverageJobStopper;
import app.nao.tasks.SensorRequestHandler;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The coverage client run as a job: registered when the job starts, unregistered by exitCoverage
 * once the device is back inside the geofence or coverage stopped.
 */
public class AndroidCoverageJobService extends JobService implements NAOSensorsListener {

    /**
     * Generated on the first start and reused by later starts in the same process.
     */
    public static String clientId;
    public static boolean registered = false;
    /**
     * The running job, or null; isJobActive and exitCoverage read it.
     */
    public static AndroidCoverageJobService activeJob;

    public final String logTag = AndroidCoverageJobService.class.getSimpleName();
    public ContextWrapper context;
    public Handler handler;
    public ExecutorService executor;
    public SensorRequestHandler sensorRequestHandler;
    public JobParameters jobParameters;
    public long timeoutMillis = 60000;

    public static boolean isJobActive() {
        return activeJob != null;
    }

    /**
     * Unregisters the coverage client and finishes the active job.
     */
    public static void exitCoverage() {
        // Clearing the field first means a second call still runs the stopper but finishes no job,
        // and a later onStopJob on this instance skips exitCoverage.
        AndroidCoverageJobService job = activeJob;
        activeJob = null;
        new CoverageJobStopper().run();
        if (job != null) {
            // false: the job does not ask to be rescheduled.
            job.jobFinished(job.jobParameters, false);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        context = new ContextWrapper(getApplicationContext());
        handler = new Handler(getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        jobParameters = params;
        activeJob = this;
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
        }
        new CoverageJobStarter(this).run();
        new Thread(new CoverageJobExitChecker(this), "CoverageJobExitChecker").start();
        // true tells the system the work goes on after return; the job ends through jobFinished in
        // exitCoverage.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (activeJob == this) {
            exitCoverage();
        }
        // false: the stopped job is not rescheduled.
        return false;
    }

    /**
     * Sensor requests are only logged; nothing here asks the user.
     */
    @Override
    public void requiresBLEOn() {
        Log.alwaysWarn(logTag, "coverage requires BLE on");
    }

    @Override
    public void requiresCompassCalibration() {
        Log.alwaysWarn(logTag, "coverage requires compass calibration");
    }

    @Override
    public void requiresLocationOn() {
        Log.alwaysWarn(logTag, "coverage requires location on");
    }

    @Override
    public void requiresWifiOn() {
        Log.alwaysWarn(logTag, "coverage requires Wi-Fi on");
    }
}
