/*
 * Switch with no service behind it: start and stop only flip a flag, which getStatusString reports
 * as ENABLED or DISABLED. It defaults to on and is always available, permitted and running.
 */
package com.dortaro.moca.switches;

import com.dortaro.moca.config.MOCAConfig;

public class NotificationsSwitch extends Switch {
  private boolean notificationsEnabled = false;
  public NotificationsSwitch() {
    super("notifications-switch", "com.moca.switch.NOTIFICATIONS_SWITCH");
  }

  @Override
  public String getStatusString() {
    return (notificationsEnabled) ? "ENABLED" : "DISABLED";
  }

  @Override
  public void startService()
  {
    notificationsEnabled = true;
  }

  @Override
  public void stopService()
  {
    notificationsEnabled = false;
  }

  @Override
  public boolean getEnabledInConfig(MOCAConfig config) {
    return true;
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public boolean isPermitted() {
    return true;
  }

  /**
   * Always true, so stop() always calls stopService and the flag is the only state.
   */
  @Override
  public boolean isRunning() {
    return true;
  }


}
