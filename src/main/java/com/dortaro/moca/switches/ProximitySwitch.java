/*
 * Switch around the ProximityDriverManager: its default is the config's proximity flag, start,
 * stop and running state go to the manager, and it always reports available and permitted.
 */
package com.dortaro.moca.switches;

import com.dortaro.moca.campaigns.ProximityDriverManager;
import com.dortaro.moca.config.MOCAConfig;

public class ProximitySwitch extends Switch {

  private ProximityDriverManager proximityDriverManager;

  public ProximitySwitch(ProximityDriverManager proximityDriverManager) {
    super("campaigns", "com.moca.switch.PROXIMITY_ENABLED");

    this.proximityDriverManager = proximityDriverManager;
  }

  @Override
  public boolean getEnabledInConfig(MOCAConfig config)
  {
    return config.isProximityServiceEnabled();
  }

  @Override
  public boolean isRunning()
  {
    return proximityDriverManager.isRunning();
  }

  @Override
  public void startService()
  {
    proximityDriverManager.start();
  }

  @Override
  public void stopService()
  {
    proximityDriverManager.stop();
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public boolean isPermitted() {
    return true;
  }

}
