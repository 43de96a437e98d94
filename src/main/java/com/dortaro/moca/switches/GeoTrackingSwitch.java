/*
 * Switch around the GeoManager: its default comes from the config's geolocation flag, it needs the
 * location permissions MOCA reports, and it counts as available when the device offers GPS or
 * network location.
 */
package com.dortaro.moca.switches;

import android.content.Context;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.location.GeoManager;

public class GeoTrackingSwitch extends Switch {

  private GeoManager _manager;

  public GeoTrackingSwitch(GeoManager manager) {
    super("geo-tracking", "com.moca.switch.GEO_TRACKING_ENABLED");

    _manager = manager;
  }

  @Override
  public boolean getEnabledInConfig(MOCAConfig config)
  {
    return config.isGeoLocationServiceEnabled();
  }

  @Override
  public boolean isAvailable() {
    Context context = MOCA.getApplicationContext();
    // Either location provider is enough for the switch to count as available.
    return GeoManager.isGPSLocationAvilable(context) || GeoManager.issNetworkLocationAvailable(context);
  }

  @Override
  public boolean isPermitted() {
    return MOCA.hasLocationPermissions();
  }

  @Override
  public boolean isRunning()
  {
    return _manager.isRunning();
  }

  @Override
  public void startService()
  {
    _manager.start();
  }

  @Override
  public void stopService()
  {
    _manager.stop();
  }
}
