/*
 * Merges four NAO SDK listener interfaces into one type and adds callbacks for the beacon
 * proximity and geofencing handles stopping.
 */
package com.dortaro.moca.location.indoortracker;

import com.telmeno.naosdk.api.external.NAOBeaconProximityListener;
import com.telmeno.naosdk.api.external.NAOGeofenceListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;

public interface BaseNaoProximityEventsListener  extends NAOSensorsListener, NAOGeofenceListener, NAOBeaconProximityListener,
    NAOSyncListener {
  
    public void onBeaconProximityStopped();
    
    public void onGeofencingHandleStopped();

}
