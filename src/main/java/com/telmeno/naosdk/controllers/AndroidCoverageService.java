/*
 * Coverage state lives in statics, so coverageRunning and the client id outlive a single service
 * instance. onCreate builds a main-thread handler and a single-thread executor. Each start command
 * marks coverage running, may take a timeout from the intent, runs CoverageServiceStarter and, on
 * request, starts an exit-checker thread. stopCoverage cancels the timeout check, queues
 * CoverageServiceStopper, clears the flag and stops the service; onDestroy then shuts the executor
 * down.
 */
package com.telmeno.naosdk.controllers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

import app.beacon.RegionListener;
import app.coverage.CoverageServiceExitChecker;
import app.coverage.CoverageServiceStarter;
import app.coverage.CoverageServiceStopper;
import app.coverage.CoverageServiceTimeoutCheck;
import app.coverage.WakeUpScanManager;
import app.nao.tasks.SensorRequestHandler;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the engine's coverage client while the device is around a site: started by the wake-up
 * (WakeUpScanManager.startCoverageService), it registers the client and, when asked, checks on a
 * worker thread for the moment the device leaves.
 */
public class AndroidCoverageService extends Service implements NAOSensorsListener {

    /**
     * Created on the first start command and reused afterwards, including by later service
     * instances in the process.
     */
    public static String clientId;
    /**
     * Set by onStartCommand and cleared by stopCoverage; isCoverageRunning reads it.
     */
    public static boolean coverageRunning = false;

    public final String logTag = AndroidCoverageService.class.getSimpleName();
    public Context context;
    public Handler handler;
    public ExecutorService executor;
    public SensorRequestHandler sensorRequestHandler;
    public CoverageServiceTimeoutCheck timeoutCheck;
    /**
     * Defaults to 60000 ms (one minute); a positive int "timeout" extra replaces it.
     */
    public long timeoutMillis = 60000;
    public boolean registered = false;
    /**
     * Checked before an exit-checker thread is started, so repeated start commands start none
     * while it is true.
     */
    public boolean exitChecking = false;

    public static boolean isCoverageRunning() {
        return coverageRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler(getMainLooper());
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        coverageRunning = true;
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
        }
        // A missing or non-positive extra keeps the previous value. For example, timeout=30000
        // gives 30 s, while timeout=0 keeps 60000.
        if (intent != null && intent.getIntExtra("timeout", 0) > 0) {
            timeoutMillis = intent.getIntExtra("timeout", 0);
        }
        new CoverageServiceStarter(this).run();
        // Exit checking runs only when the boolean "check_exit" extra asks for it; a null intent
        // skips both extras.
        if (intent != null && intent.getBooleanExtra("check_exit", false) && !exitChecking) {
            new Thread(new CoverageServiceExitChecker(this), "CoverageExitChecker").start();
        }
        // The system does not recreate the service if its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * The region listeners learn that the coverage scan ended.
     */
    public void onExitCoverage(Context context) {
        Log.writeToLog(logTag, ">> onExitCoverage");
        // The list may be null, and its entries are weak references; those whose referent is gone
        // are skipped.
        if (WakeUpScanManager.listeners != null) {
            for (WeakReference<RegionListener> listener : WakeUpScanManager.listeners) {
                if (listener.get() != null) {
                    listener.get().onScanStopped();
                }
            }
        }
    }

    public void stopCoverage() {
        Log.writeToLog(logTag, ">> stopCoverage");
        // The pending timeout check is removed first so it does not run after coverage ends.
        if (timeoutCheck != null) {
            handler.removeCallbacks(timeoutCheck);
        }
        // A second stop after onDestroy (the exit checker may stop twice) finds the executor shut down.
        if (!executor.isShutdown()) {
            executor.execute(new CoverageServiceStopper(this));
        }
        // The flag is cleared before stopSelf, so isCoverageRunning reports false at once.
        coverageRunning = false;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // shutdown still lets an already queued CoverageServiceStopper run but refuses new tasks,
        // which stopCoverage checks for.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding returns no interface.
        return null;
    }

    /**
     * Sensor requests are only logged.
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
