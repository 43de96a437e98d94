/*
 * Drives a NAO SDK location handle and a geofencing handle as one MOCAIndoorClient. Both handles
 * are created on construction or on the next indoor-place entry, and only if the SDK is available
 * and the NaoClient holds an API key. indoorClientStarted records that start() was called, while
 * naoHandleStarted records that the handles are actually running. Without lazyStart, start() runs
 * the handles at once. With lazyStart, they run only between onEnterIndoorPlace and
 * onExitIndoorPlace after start(). close() stops and deregisters the client and nulls its
 * references. A null appContext marks the client closed, so start, stop and sync then only log an
 * error.
 */
package com.dortaro.moca.location.indoortracker;

import android.content.Context;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.MOCAContext;
import com.dortaro.moca.proximity.drivers.nao.NaoHelperService;
import com.dortaro.moca.proximity.drivers.nao.NaoLocationListenerAdapter;
import com.dortaro.moca.proximity.drivers.nao.NaoUtils;
import com.dortaro.moca.proximity.interfaces.MOCAIndoorClient;
import com.dortaro.moca.utils.logger.MLog;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOServiceHandle;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class IndoorLocationClient implements MOCAIndoorClient {

  private static final String TAG = "MOCAIndoorClient";

  private NaoClient naoManager;
  /**
   * Passed as both listener arguments of each NAO handle.
   */
  private NaoLocationListenerAdapter listeners;
  private Context appContext;
  private NAOLocationHandle naoIndoorClient;
  private NAOGeofencingHandle naoGeofencingClient;
  private PowerMode powerMode;
  private final boolean lazyStart;
  /**
   * indoor client has been started
   * after client starts, it will always remain started until the client is stopped manually
   */
  private boolean indoorClientStarted = false;
  // NAO Sdk Indoor handle has been started: NAO Sdk Indoor handle is started automatically when
  // an indoor place is detected ONLY IF the client was started
  private boolean naoHandleStarted = false;

  /**
   * The HIGH power mode is only recorded here; the handles receive a mode only through
   * setPowerMode.
   */
  public IndoorLocationClient(Listener listener, Context appContext, NaoClient naoManager, boolean lazyStart) {
    this.naoManager = naoManager;
    this.listeners = new NaoLocationListenerAdapter(this, listener);
    this.appContext = appContext;
    this.powerMode = PowerMode.HIGH;
    this.lazyStart = lazyStart;
    initNaoHandle();
  }

  /**
   * Does nothing once the location handle exists; when the SDK or key is missing, the handles stay
   * null and each handle operation below skips itself.
   */
  private void initNaoHandle() {
    if (!NaoUtils.isNaoAvailable()) {
      MLog.e("Cannot start client, NAO SDK is not available");
      return;
    }

    if (naoIndoorClient == null) {
      String naoApiKey = naoManager.getNaoApiKey();
      // Create MOCA Indoor client only if Nao Api Key is present
      if (naoApiKey != null) {
        naoIndoorClient = new NAOLocationHandle(this.appContext, NaoHelperService.class, naoApiKey, listeners, listeners);
        naoGeofencingClient = new NAOGeofencingHandle(this.appContext, NaoHelperService.class, naoApiKey, listeners, listeners);
        // Runs while appContext is still set, so the closed-client check in sync passes.
        sync();
      } else {
        MLog.e("Cannot start MOCA Indoor Client, no NAO Cloud key available. Please check your config in MOCA Console or contact support");
      }
    }
  }

  /**
   * Closed state is tracked only by appContext, which close() sets to null.
   */
  private boolean isIndoorClientRunning() {
    return this.appContext != null;
  }

  private void startNaoGeofencingClient() {
    if (naoGeofencingClient == null) {
      return;
    }
    MLog.d("Starting Nao Geofencing handle");
    naoGeofencingClient.start();
  }

  private void stopGeofencingClient() {
    if (naoGeofencingClient == null) {
      return;
    }
    MLog.d("Stopping Nao Geofencing Location handle");
    naoGeofencingClient.stop();
  }

  @Override
  public void close() {
    if (!isIndoorClientRunning()) {
      MLog.e("Indoor Client already closed");
      return;
    }
    // Stops the handles while their references still exist, before they are nulled below.
    this.stop();
    this.naoManager.removeIndoorClient(this);
    this.naoManager = null;
    this.listeners = null;
    this.appContext = null;
    this.naoIndoorClient = null;
    this.naoGeofencingClient = null;
  }

  @Override
  public PowerMode getPowerMode() {
    return this.powerMode;
  }

  /**
   * Retries handle creation in case it failed earlier; naoHandleStarted keeps repeated entries
   * from starting the handles twice.
   */
  public void onEnterIndoorPlace() {
    if (naoIndoorClient == null)
      initNaoHandle();
    if (naoIndoorClient == null)
      return;
    // lazy start indoor client
    if (this.lazyStart && this.indoorClientStarted) {
      if (!this.naoHandleStarted) {
        startNaoIndoorHandle();
        startNaoGeofencingClient();
        this.naoHandleStarted = true;
      }
    }
  }

  /**
   * Stops the handles without checking naoHandleStarted; indoorClientStarted stays true, so the
   * next entry restarts them.
   */
  public void onExitIndoorPlace() {
    if (naoIndoorClient == null)
      return;
    // lazy stop indoor client
    if (this.lazyStart && this.indoorClientStarted) {
      MLog.d("Lazy start indoor location client: stopping nao handles...");
      stopNaoIndoorHandle();
      stopGeofencingClient();
      this.naoHandleStarted = false;
    }

  }

  /**
   * With no handle, the call is ignored and the stored mode is left unchanged, so getPowerMode
   * still returns the previous value; HIGH maps to TPOWERMODE.HIGH and every other mode to LOW.
   */
  @Override
  public void setPowerMode(PowerMode powerMode) {
    if (this.naoIndoorClient == null)
      return;
    this.powerMode = powerMode;
    if (this.powerMode == PowerMode.HIGH) {
      this.naoIndoorClient.setPowerMode(TPOWERMODE.HIGH);
      this.naoGeofencingClient.setPowerMode(TPOWERMODE.HIGH);
    }
    else {
      this.naoIndoorClient.setPowerMode(TPOWERMODE.LOW);
      this.naoGeofencingClient.setPowerMode(TPOWERMODE.LOW);
    }
  }

  @Override
  public void start() {
    if (!isIndoorClientRunning()) {
      MLog.e("Indoor Location Client: You are calling start() on an already closed client");
      return;
    }
    if (indoorClientStarted) {
      MLog.w("Indoor client already started");
      return;
    }
    // With lazyStart, only this flag is set here, and the handles wait for onEnterIndoorPlace.
    indoorClientStarted = true;
    // not lazy start, start indoor eagerly
    if (!this.lazyStart) {
      if (naoIndoorClient != null && naoGeofencingClient != null) {
        startNaoIndoorHandle();
        startNaoGeofencingClient();
      }
      naoHandleStarted = true;
      MLog.d("MOCA Indoor Location Client started");
    }
  }

  /**
   * Starts only the location handle; the geofencing handle is started separately.
   */
  public void startNaoIndoorHandle() {
    if (naoIndoorClient == null)
      return;
    MLog.d("Starting NAO Location handle");
    naoIndoorClient.start();
  }

  @Override
  public void stop() {
    if (!isIndoorClientRunning()) {
      MLog.e("Indoor Location Client: You are calling stop() on an already closed client");
      return;
    }
    // Handles are stopped only if marked running; clearing indoorClientStarted afterwards also
    // keeps a later place entry from restarting them.
    if (naoHandleStarted) {
      if (naoIndoorClient != null && naoGeofencingClient != null) {
        stopNaoIndoorHandle();
        stopGeofencingClient();
      }
      naoHandleStarted = false;
    }
    indoorClientStarted = false;
  }

  public void stopNaoIndoorHandle() {
    if (naoIndoorClient == null)
      return;
    MLog.d("Stopping NAO Location handle"); // the handle will remain stopped until the next call to start
    naoIndoorClient.stop();
  }

  @Override
  public void sync() {
    if (!isIndoorClientRunning()) {
      MLog.e("Indoor Location Client: You are calling sync() on an already closed client");
      return;
    }
    // Syncs through the library-wide NaoClient from getOrCreateInstance rather than the naoManager
    // field, and is skipped when no library context is available.
    if (naoIndoorClient != null) {
      MOCAContext libContext = MOCA.getLibContext();
      if (libContext != null) {
        NaoClient.getOrCreateInstance((MOCA.LibContext)libContext).syncFromNaoCloud(listeners);
      }
    }
  }

}
