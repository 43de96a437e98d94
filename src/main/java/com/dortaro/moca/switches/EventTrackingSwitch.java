/*
 * Switch around the event tracker: its default comes from the config's event tracking flag, start,
 * stop and running state go to the tracker, and it always reports available and permitted.
 */
package com.dortaro.moca.switches;

import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.trackers.EventTracker;

public class EventTrackingSwitch extends Switch {

  private EventTracker _tracker;

  public EventTrackingSwitch(EventTracker tracker) {
    super("event-tracking", "com.moca.switch.EVENT_TRACKING_ENABLED");

    _tracker = tracker;
  }

  @Override
  public boolean getEnabledInConfig(MOCAConfig config)
  {
    return config.isEventTrackingServiceEnabled();
  }

  @Override
  public boolean isRunning()
  {
    return _tracker.isRunning();
  }

  @Override
  public void startService()
  {
    _tracker.start();
  }

  @Override
  public void stopService()
  {
    _tracker.stop();
  }

  /**
   * With both checks fixed to true, start() always reaches startService.
   */
  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public boolean isPermitted() {
    return true;
  }

}
