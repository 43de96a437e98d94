/*
 * Keeps NAO indoor geofences and beacons in step with the MOCA data store and turns NAO SDK
 * callbacks into zone and beacon state changes. update() loads the zones and beacons whose
 * provider is NAO into two maps keyed by zone name and beacon code, hands any access key to the
 * NaoProximityWrapper, syncs its handles and restarts the driver if it was running. Geofence and
 * proximity callbacks look up the matching map entry and only act when its state really changes.
 * Stop, Bluetooth and location callbacks reset every entry to unknown, and onError moves the
 * driver into the Error state or into the wrapper's no-data recovery.
 */
package com.dortaro.moca.proximity.drivers.nao;

import android.content.Context;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.CampaignData;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.location.indoortracker.BaseNaoProximityEventsListener;
import com.dortaro.moca.location.indoortracker.NaoClient;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.proximity.BaseProximityEventListener;
import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.BeaconState;
import com.dortaro.moca.proximity.MOCAProximity;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.ProximityDriver;
import com.dortaro.moca.proximity.ProximityEventListener;
import com.dortaro.moca.proximity.Zone;
import com.dortaro.moca.proximity.interfaces.MOCAZone;
import com.dortaro.moca.utils.logger.MLog;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TBEACONSTATE;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements a ProximityDriver for NAO.
 */
public class NaoProximityDriver extends BaseProximityEventListener implements ProximityDriver, BaseNaoProximityEventsListener {

  /**
   * Provider names are compared in lower case, so a zone provider "NAO" or a beacon provider
   * "NaoMicro" also matches.
   */
  private static final String NAO_ZONE_PROVIDER = "nao";
  private static final String NAO_BEACON_PROVIDER = "naomicro";

  /**
   * Set by initialize(); getBeaconProximityHandle() passes it to NaoClient, so initialize() must
   * run before start() or update().
   */
  private MOCA.LibContext libContext;

  private ProximityEventListener eventListener;

  /**
   * Created once by getBeaconProximityHandle() and then reused; update(), stop() and the sync
   * callbacks call it without a null check.
   */
  private NaoProximityWrapper proximityClient;

  /**
   * Starts as Stopped, becomes Started only in start(), and becomes Error only in onError().
   */
  private State driverState;

  private CampaignData campaignData;

  /**
   * Digest of the last data store loaded; update() skips any store whose digest equals it.
   */
  private String currentDigest = "";

  /** holds a map between zone name and zone object */
  private final Map<String, Zone> zoneMap;

  /** holds a map between beacon code and beacons view */
  private final Map<String, Beacon> beaconsMap;

  public NaoProximityDriver() {
    driverState = State.Stopped;
    zoneMap = new HashMap<>();
    beaconsMap = new HashMap<>();
  }

  @Override
  public String getListenerId() {
    return null;
  }

  @Override
  public void initialize(MOCA.LibContext libContext, String placeId) {
    this.libContext = libContext;
    // The data store hands its data on as soon as the driver registers, before start().
    this.getBeaconProximityHandle();
  }

  @Override
  public boolean isPermitted(Context context) {
    return PermissionManager.isBeaconScanningAvailable(context);
  }

  @Override
  public boolean isRunning() {
    return this.driverState == State.Started;
  }

  @Override
  public void onBeaconProximityStopped() {
    MLog.d("Nao proximity handle just stopped.");
    // set all beacons to unknown
    setBeaconsToUnknown();
  }

  @Override
  public void onBeaconRange(int major, String name) {
    MLog.v("NAO Beacon: %s with RSSI: %s", name, major);
  }

  @Override
  public void onDataUpdated(MOCADataStore datastore) {
    update(datastore);
  }

  @Override
  public void onEnterGeofence(int fenceId, String fenceName) {
    onIndoorGeofenceEvent(fenceName, MOCARegionState.Inside);
  }

  @Override
  public void onError(NAOERRORCODE naoerrorcode, String msg) {
    MLog.e("Nao error: " + msg);
    // error codes are matched by their position in NAOERRORCODE
    switch (naoerrorcode.ordinal()) {
      // Ordinal 2 goes to the wrapper's no-data path, which stops both handles, asks for a sync
      // and waits for onSync() to start them again.
      case 2:
        this.proximityClient.onStartErrorNoData();
        break;
      // Ordinals 0, 1, 3, 4 and 5 close the handles and put the driver into Error; any other
      // ordinal is only logged.
      case 0:
      case 1:
      case 3:
      case 4:
      case 5:
        this.driverState = State.Error;
        if(this.proximityClient != null) {
          this.proximityClient.close();
        }
        break;

      default:
        break;
    }

  }

  @Override
  public void onExitGeofence(int fenceId, String fenceName) {
    this.onIndoorGeofenceEvent(fenceName, MOCARegionState.Outside);
  }

  @Override
  public void onFireNaoAlert(NaoAlert naoAlert) {
    MLog.v("Fire nao alert " + naoAlert.getContent());
  }

  @Override
  public void onGeofencingHandleStopped() {
    MLog.d("Nao geofencing handle just stopped.");
    // set all zones to unknown
    setZonesToUnknown();
  }

  @Override
  public void onProximityChange(TBEACONSTATE naoBeaconState, String naoBeaconCode) {

    if (naoBeaconCode == null || naoBeaconCode.length() == 0) {
      return;
    }

    MLog.d(naoBeaconCode + "-->" + naoBeaconState.toString());

    // check if beacon is already in cache
    final Beacon beacon = this.beaconsMap.get(naoBeaconCode);
    // Codes that update() did not load from the store, such as beacons of other providers, are
    // ignored.
    if (beacon == null) {
      return;
    }
    BeaconState beaconState = getBeaconMocaState(naoBeaconState);
    if (beaconState == null) {
      return; // ignored state
    }
    final String beaconName = beacon.getName();
    MLog.d("Ranged NAO Beacon: " + beaconName + " --> " + beaconState.getProximity().toString());
    // Campaigns run only when updateState reports a real change, so repeated reports of the same
    // proximity do nothing.
    final boolean changed = beacon.updateState(beaconState);
    if (changed) {
      final Collection<String> ids = Collections.singleton(beacon.getResourceKey());
      this.runCampaigns(ids);
    }
  }

  @Override
  public void onSynchronizationFailure(NAOERRORCODE naoerrorcode, String msg) {
    MLog.e("NAO Proximity Driver: Handles sync failed: " + msg);
    this.proximityClient.onSyncFailed();
  }

  @Override
  public void onSynchronizationSuccess() {
    this.proximityClient.onSync();
  }

  @Override
  public void requiresBLEOn() {
    MLog.e("Nao Proximity driver requires Bluetooth ON");
    // set all zones and beacons to unknown
    setZonesToUnknown();
    setBeaconsToUnknown();
  }

  @Override
  public void requiresCompassCalibration() {
    MLog.v("Nao Proximity driver requires compass calibration");
  }

  @Override
  public void requiresLocationOn() {
    MLog.e("Nao Proximity driver requires Location Services to be enabled");
    // set all zones and beacons to unknown
    setZonesToUnknown();
    setBeaconsToUnknown();
  }

  @Override
  public void requiresWifiOn() {
    MLog.v("Nao Proximity driver requires WiFi ON");
  }

  @Override
  public void start() throws RuntimeException {
    // A missing context is only logged; start still asks for the handle and marks the driver
    // Started.
    if(libContext == null) {
      MLog.e("Initialize the driver before starting it");
    }
    this.getBeaconProximityHandle();
    this.driverState = State.Started;
  }

  @Override
  public void stop() {
    // stop() closes the wrapper once; after that only the Error state survives, so an errored
    // driver stays in Error until start() is called.
    if (this.driverState == State.Stopped) {
      // Already stopped
      return;
    }
    this.proximityClient.close();
    if (this.driverState == State.Error) {
      return;
    }
    this.driverState = State.Stopped;
  }

  public void update(MOCADataStore datastore) {
    if(currentDigest.equals(datastore.getDigest())) {
      // It's the same data set, no change
      return;
    } else {
      currentDigest = datastore.getDigest();
    }


    final State originalState = this.driverState;

    // Stopping first closes the wrapper, which drops its handles; syncHandles() below creates them
    // again with the newly loaded key.
    this.stop();
    // The maps are cleared and refilled from the new store, so removed zones and beacons are
    // dropped.
    this.zoneMap.clear();
    this.beaconsMap.clear();
    this.getObjectsFromStore(datastore);
    // The sync runs before the empty check, so the NAO cloud is synced even when no NAO zones or
    // beacons exist.
    this.proximityClient.syncHandles(this);

    // With empty maps the driver stays Stopped, even if it was Started before the update.
    if(zoneMap.isEmpty() && beaconsMap.isEmpty()) {
      // There are no geofences for nao. Do not try to start nao handles.
      return;
    }

    // Example: a Started driver gets a store with a new digest and two NAO zones; stop() sets
    // Stopped, the maps are refilled, and this call sets Started again. A driver that was Stopped
    // or in Error is left as it is.
    if(originalState == State.Started) {
      this.start();
    }
  }

  private BeaconState getBeaconMocaState(TBEACONSTATE naoBeaconState) {

    if (naoBeaconState == TBEACONSTATE.FIRST_UNKNOWN || naoBeaconState == TBEACONSTATE.NO_CHANGE) {
      // ignore first unknown and no change states.
      return null;
    }

    final MOCAProximity mocaProximity = getMocaProximityFromNaoState(naoBeaconState);

    // Only the proximity comes from the NAO state; rssi is always -1 and accuracy always 1.0.
    return new BeaconState.Builder()
        .proximity(mocaProximity)
        .rssi(-1)
        .accuracy(1.0)
        .build();
  }

  private MOCAProximity getMocaProximityFromNaoState(TBEACONSTATE naoBeaconState) {
    // states are matched by their position in TBEACONSTATE
    switch (naoBeaconState.ordinal()) {
      // Ordinal 3 maps to Far and ordinal 4 to Near; every other ordinal becomes Unknown.
      case 3:
        return MOCAProximity.Far;
      case 4:
        return MOCAProximity.Near;
    }
    return MOCAProximity.Unknown;
  }

  private void getBeaconProximityHandle() {
    // Both initialize() and start() call this, so the wrapper is built only once per driver.
    if (this.proximityClient != null) {
      // handle is already got
      return;
    }
    this.proximityClient = NaoClient.getOrCreateInstance(this.libContext)
        .createProximityClient(this);
  }

  private void getObjectsFromStore(MOCADataStore datastore) {

    this.unboxBeacons(datastore);
    this.unboxIndoorGeofences(datastore);

    String naoApiKey = NaoUtils.getAccessKey(datastore);
    // A null or empty key is not passed on, and the wrapper keeps the key it already has.
    if(naoApiKey != null && !"".equals(naoApiKey)) {
      this.proximityClient.setNaoApiKey(naoApiKey);
    }
  }

  private void notifyGeofenceStatusChange(Zone z, MOCARegionState newState) {
    if ( eventListener == null ) {
      return;
    }
    // Any state other than Inside is reported as an exit; callers only pass Inside or Outside.
    if ( newState == MOCARegionState.Inside ) {
      eventListener.didEnterZone(z);
    } else {
      eventListener.didExitZone(z);
    }
  }

  private void onIndoorGeofenceEvent (String zoneName, MOCARegionState newState) {

    MLog.d(zoneName + " indoor geofence -> " +
        ((newState == MOCARegionState.Inside) ? "On Enter" : "On Exit")
    );

    if(zoneName == null || zoneName.length() == 0) {
      return;
    }

    final Zone zone = zoneMap.get(zoneName);
    if (zone == null) {
      // this geofence does not belong to MOCA
      return;
    }

    // A repeated enter or exit for the same zone leaves the state unchanged, so neither campaigns
    // nor the listener are triggered.
    boolean changed = zone.updateState(newState);

    if ( !changed ) {
      return;
    }

    // Campaigns are handled before the listener is told about the enter or exit.
    runCampaigns(Collections.singleton(zone.getResourceKey()));
    notifyGeofenceStatusChange(zone, newState);
  }

  private void runCampaigns (Iterable<String> ids) {
    // Returns without iterating when no event listener is set.
    if ( eventListener == null ) {
      return;
    }

    for (String id : ids) {
    }
  }

  private void setBeaconsToUnknown() {
    for ( Beacon b : beaconsMap.values() ) {
      // Resets without calling runCampaigns, so stopping the handles or losing Bluetooth or
      // location starts no campaigns.
      b.updateState(BeaconState.Builder.unknownState(b.getId()));
    }
  }

  private void setZonesToUnknown() {
    for ( Zone z : zoneMap.values() ) {
      z.updateState(MOCARegionState.Unknown);
    }
  }

  private void unboxBeacons(MOCADataStore datastore) {
    final Collection<Beacon> beacons = datastore.getBeacons();

    if(beacons == null) {
      return;
    }

    for (Beacon beacon : beacons) {

      String provider = beacon.getProvider();
      if(provider != null) {
        provider = provider.toLowerCase();
      }
      // Beacons with a null provider are skipped; if two beacons share a code, the later one
      // replaces the earlier one in the map.
      if (NAO_BEACON_PROVIDER.equals(provider)) {
        beaconsMap.put(beacon.getCode(), beacon);
      }
    }
  }

  /**
   * this method stores in a local map all zones for NAO.
   * This way we can notify these geofences when we detect them
   * and then get the properties for the related campaigns.
   */
  private void unboxIndoorGeofences(MOCADataStore datastore) {

    for ( final Place pv : datastore.getPlaces() ) {

      for ( final MOCAZone z : pv.getZones() ) {

        String locationProvider = z.getProvider();
        if(locationProvider != null) {
          locationProvider = locationProvider.toLowerCase();
        }
        if( ! NAO_ZONE_PROVIDER.equals(locationProvider) ) {
          continue;
        }

        // Zones are keyed by name, so a later NAO zone with the same name replaces an earlier one;
        // the cast expects every NAO zone to be a Zone.
        zoneMap.put(z.getName(), (Zone) z);
      }
    }
  }

  /**
   * Error differs from Stopped in that stop() closes the wrapper but keeps the Error state.
   */
  public enum State {
    Started, Stopped, Error
  }

}
