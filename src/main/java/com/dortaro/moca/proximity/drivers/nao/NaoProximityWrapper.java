package com.dortaro.moca.proximity.drivers.nao;

import android.app.Application;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.location.indoortracker.BaseNaoProximityEventsListener;
import com.dortaro.moca.location.indoortracker.NaoClient;
import com.dortaro.moca.proximity.LocationProvider;
import com.dortaro.moca.utils.logger.MLog;
import com.telmeno.naosdk.api.external.NAOBeaconProximityHandle;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

/**
 * Owns the NAO geofencing and beacon proximity handles. Starts them when entering an indoor place
 * and stops them on exit, or resyncs and restarts them when NAO reports no data.
 */
public class NaoProximityWrapper {

  /**
   * The config value is compared case-insensitively with "high". Any other value keeps LOW.
   */
  public static final String MOCA_CUSTOM_NAO_PROXIMITY_POWER_MODE = "moca.CUSTOM_NAO.PROXIMITY_POWER_MODE";

  private final MOCA.LibContext libContext;

  private final Application application;
  private NAOGeofencingHandle geoFencingClient;
  private NAOBeaconProximityHandle beaconProxClient;
  private String naoApiKey;

  /**
   * Set only by startHandles. Starting beacon proximity alone leaves it false.
   */
  private boolean handlesStarted = false;

  private boolean geofencingStarted = false;

  private boolean beaconProximityStarted = false;

  private boolean isInsideIndoorPlace = false;

  /**
   * Remembered so that onSync and setNaoApiKey restart the same handles as the last enter.
   */
  private LocationProvider.LocationType proximityType = LocationProvider.LocationType.IndoorLocation;

  private final BaseNaoProximityEventsListener fenceListener;

  private TPOWERMODE powerMode = TPOWERMODE.LOW;

  /**
   * This flag is set when startHandles is called
   * and the Nao Proximity Lib returns no data.
   * When the Nao Proximity Lib has data stored
   * and it is synchronized to acquire Zones (Geofences)
   * and Places (Beacons) then it calls onSync(), which
   * will try to start the handles that were intended
   * to start before.
   */
  private boolean waitingForData = false;

  private static final String LAST_UPDATED_AT_KEY = "moca.naoProximityDriver.lastUpdatedAt";

  public NaoProximityWrapper(MOCA.LibContext libContext, BaseNaoProximityEventsListener listener){
    this.libContext = libContext;
    this.application = libContext.getApplication();
    this.fenceListener = listener;
    setupPowerModeFromConfig(libContext);
  }

  /**
   *
   * @return True if the handles are not null
   */
  private boolean areHandlesRunning() {
    // Both handles are created together, so either being null means none can be used.
    return (this.geoFencingClient != null && this.beaconProxClient != null);
  }

  /**
   * The nao classes must be available
   * and the nao key must be set
   * to be able to start the nao handles
   * @return true if the nao handles can be started
   */
  private boolean canStartNaoHandles() {
    if ( ! NaoUtils.isNaoAvailable() ) {
      return false;
    }
    if(this.naoApiKey == null || this.naoApiKey.length() <= 0) {
      return false;
    }
    return true;
  }

  /**
   * Reads the nao key and creates the nao handles if they can be started.
   */
  private void createNaoHandles() {
    // Falls back to the key NaoUtils returns only when no key was given to setNaoApiKey.
    if (this.naoApiKey == null || this.naoApiKey.length() <= 0) {
      this.naoApiKey = NaoUtils.getAccessKey(this.libContext.getDataStore());
    }

    if (!canStartNaoHandles()) {
      MLog.v("Cannot start nao handles. No valid nao key or Nao Classes not available");
      return;
    }

    // One listener serves both callback parameters. The power mode is applied before start.
    this.geoFencingClient = new NAOGeofencingHandle(application, NaoHelperService.class, naoApiKey, fenceListener, fenceListener);
    this.geoFencingClient.setPowerMode(powerMode);

    this.beaconProxClient = new NAOBeaconProximityHandle(application, NaoHelperService.class, naoApiKey, fenceListener, fenceListener);
    this.beaconProxClient.setPowerMode(powerMode);

  }

  /**
   * Nao sdk default is low consumption. Low cpu consumption.
   * If the user sets to high, then nao high consumption mode is set (high cpu consumption));
   */
  private void setupPowerModeFromConfig(MOCA.LibContext libContext) {
    String configuredPowerMode = libContext.getConfig().getCustomProperty(MOCA_CUSTOM_NAO_PROXIMITY_POWER_MODE);
    if(configuredPowerMode == null) {
      return;
    }
    if("high".equals(configuredPowerMode.toLowerCase())) {
      this.powerMode = TPOWERMODE.HIGH;
    }
  }

  private void startBeaconProximity() {
    if (this.beaconProxClient == null) {
      return;
    }
    if(this.beaconProximityStarted) {
      return;
    }
    MLog.d("Starting Beacon Proximity Handle");
    this.beaconProxClient.start();
    this.beaconProximityStarted = true;
  }

  private void startGeofencing(){
    if (this.geoFencingClient == null) {
      return;
    }
    if(this.geofencingStarted) {
      return;
    }
    MLog.d("Starting Geofencing Handle");
    this.geoFencingClient.start();
    this.geofencingStarted = true;
  }

  private synchronized void startHandles()  {
    if(!this.areHandlesRunning()) {
      return;
    }
    // Once started, further calls do nothing until stopHandles or close resets the flag.
    if(this.handlesStarted) {
      return;
    }
    this.startGeofencing();
    this.startBeaconProximity();

    this.handlesStarted = true;
  }

  private void stopBeaconProximity() {
    if(this.beaconProxClient != null && this.beaconProximityStarted) {
      MLog.d("Stopping beacon proximity Handle");
      this.beaconProxClient.stop();
      this.beaconProximityStarted = false;
    }
    // The listener is told even if the handle was not running, so the driver marks beacons unknown
    // on every stop.
    this.fenceListener.onBeaconProximityStopped();
    this.waitingForData = false;
  }

  private void stopGeofencing(){
    if(this.geoFencingClient != null && this.geofencingStarted) {
      MLog.d("Stopping geofencing Handle");
      this.geoFencingClient.stop();
      this.geofencingStarted = false;
    }
    this.fenceListener.onGeofencingHandleStopped();
    this.waitingForData = false;
  }

  private void stopHandles()  {
    if(!this.areHandlesRunning()) {
      return;
    }
    if(!this.handlesStarted && !this.beaconProximityStarted) {
      return;
    }
    this.stopGeofencing();
    this.stopBeaconProximity();

    this.handlesStarted = false;
    this.waitingForData = false;
  }

  public void close() {
    this.stopHandles();
    // Dropping the handles makes the next onEnterIndoorPlace or syncHandles create new ones.
    this.beaconProxClient = null;
    this.geoFencingClient = null;
    this.handlesStarted = false;
    this.waitingForData = false;
  }

  public void onEnterIndoorPlace(LocationProvider.LocationType proximityType) {
    // Creation can fail for a missing key or missing NAO classes. The start calls below then
    // return at their null checks.
    if(!this.areHandlesRunning()) {
      // try to create handles and ask to start it later if
      // nao is available
      this.createNaoHandles();
    }

    // Proximity starts only beacon proximity. Any other type starts both handles.
    if (proximityType == LocationProvider.LocationType.Proximity) {
      this.startBeaconProximity();
    } else {
      this.startHandles();
    }
    this.proximityType = proximityType;
    this.isInsideIndoorPlace = true;
  }

  public void onExitIndoorPlace() {
    this.isInsideIndoorPlace = false;
    this.stopHandles();
  }

  public void onStartErrorNoData() {

    this.stopGeofencing();
    this.stopBeaconProximity();

    this.syncHandles(fenceListener);

    // Reset after the stops so that startHandles can run again when onSync restarts the handles.
    this.handlesStarted = false;
    this.waitingForData = true;
  }

  public void onSync() {
    if(this.waitingForData) {
      MLog.d("Restarting NAO Proximity Handle(s) after NAO Sync");
      // Cleared before restarting, so one no-data error leads to at most one restart.
      this.waitingForData = false;
      if (this.proximityType == LocationProvider.LocationType.Proximity) {
        this.startBeaconProximity();
      } else {
        this.startHandles();
      }
    }
  }

  public void setNaoApiKey(String naoApiKey) {
    if(this.areHandlesRunning()) {
      // Existing handles hold the previous key, so they are dropped and created again.
      this.close();
    }
    this.naoApiKey = naoApiKey;
    // Outside an indoor place the key is only stored.
    if(this.isInsideIndoorPlace) {
      // sync Nao handles with the new key and start nao handles
      // according to the previous proximity type.
      this.onEnterIndoorPlace(proximityType);
    }
  }

  public void syncHandles(NAOSyncListener listener) {
    if(!this.areHandlesRunning()) {
      this.createNaoHandles();
    }
    // Sync goes through the shared NaoClient, and the result is reported to the given listener.
    NaoClient.getOrCreateInstance(libContext).syncFromNaoCloud(listener);
  }

  public void onSyncFailed() {

  }
}
