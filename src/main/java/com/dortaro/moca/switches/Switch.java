/*
 * Base of every service switch, combining a stored user choice with a service that may start or
 * stop. Subclasses supply availability, permission, running state, the start and stop hooks, and a
 * default from config. The user choice lives in SharedPreferences under the switch key, and
 * isEnabled reads it with the config value as the fallback. start() records the choice as on, then
 * checks availability and permission before calling startService; stop() records off and calls
 * stopService only when running. safeStart, safeStop and setEnabled wrap these calls, logging
 * exceptions and returning false.
 */
package com.dortaro.moca.switches;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.utils.logger.MLog;


public abstract class Switch {

  /**
   * One private preferences file holds the choices of every switch, each under its own key.
   */
  private static final String SWITCHES_PREFS = "com.mocaplatform.switches:settings";
  private final String _key;
  private final String _name;

  public Switch(String name, String key) {
    _name = name;
    _key = key;
  }

  public String getKey()
  {
    return _key;
  }

  public String getName()
  {
    return _name;
  }

  /**
   * Unavailable takes priority: an unavailable service reads "Unavailable" even if isRunning is
   * true; otherwise the status is "Running" or "Stopped".
   */
  public String getStatusString() {
    String status = "Stopped";
    if (!isAvailable()) {
      status = "Unavailable";
    } else if (isRunning()) {
      status = "Running";
    }

    return status;
  }

  public boolean isEnabled()
  {
    // The config value is only the default, used when no choice has been stored.
    boolean defaultState = getEnabledInConfig(MOCA.getLibContext().getConfig());
    return isOn(defaultState);
  }

  public boolean isOn(boolean defaultState)
  {
    boolean isOn = defaultState;
    try
    {
      // Any exception while reading falls back to defaultState.
      SharedPreferences prefs = MOCA.getApplicationContext().getSharedPreferences(SWITCHES_PREFS, Context.MODE_PRIVATE);
      isOn = prefs.getBoolean(_key, defaultState);
    }
    catch (Exception e)
    {
      // ignore
    }

    return isOn;
  }


  /**
   * Safely start service, logging any errors.
   */
  public boolean safeStart()
  {
    try
    {
      // Exceptions from start(), including those thrown by startService, are logged and turned
      // into false.
      return start();
    }
    catch (Exception e)
    {
      MLog.e(new StringBuilder("Start service ").append(_name).append(" failed. Service will not be used.")
              .toString(), e);
      return false;
    }
  }

  /**
   * Safely stop service, logging any errors.
   */
  public boolean safeStop()
  {
    try
    {
      return stop();
    }
    catch (Exception e)
    {
      MLog.e(new StringBuilder("Stop service ").append(_name).append(" failed. Ignore & continue.")
              .toString(), e);
      return false;
    }
  }

  /**
   * (Re-)start or stop the switch depending on the provided enabled state.
   */
  public boolean setEnabled(boolean enabled) {
    try
    {
      // Going through start and stop means this also stores the user choice.
      return enabled ? start() : stop();
    }
    catch (Exception e)
    {
      MOCAException.ErrorCode code = enabled ? MOCAException.ErrorCode.ServiceStartFailed : MOCAException.ErrorCode.ServiceStopFailed;
      MLog.e(new StringBuilder("Service ").append(_name).append(" failed: ").append(e).toString());
      return false;
    }
  }

  /**
   * Set user choice to the provided enabled/on state.
   */
  public void setOn(boolean on) {
    SharedPreferences.Editor editor = MOCA.getApplicationContext().getSharedPreferences(SWITCHES_PREFS, Context.MODE_PRIVATE).edit();
    editor.putBoolean(_key, on);
    // apply updates the in-memory value at once and writes to disk asynchronously.
    editor.apply();
  }

  /**
   * Set user choice to enabled/on and start the service.
   */
  public boolean start()
  {
    // The choice is stored before the checks, so an unavailable or unpermitted service is still
    // recorded as on while start returns false.
    setOn(true);

    if (!isAvailable())
    {
      MLog.w(new StringBuilder("Service ").append(_name).append(" not available on this device.").toString());
      return false;
    }
    if (!isPermitted())
    {
      MLog.w(new StringBuilder("Service ").append(_name).append(" was not permitted by the user. Service is disabled now.").toString());
      return false;
    }

    MLog.d(new StringBuilder("Starting service ").append(_name).toString());
    startService();
    // true means startService was called.
    return true;
  }

  /**
   * Set user choice to disabled/off and stop the service.
   */
  public boolean stop()
  {
    // Always returns true; stopService is called only when the service reports running.
    setOn(false);

    if (isRunning())
    {
      MLog.d(new StringBuilder("Stopping service ").append(_name).toString());
      stopService();
    }

    return true;
  }

  public abstract boolean isAvailable();

  public abstract boolean isPermitted();

  public abstract boolean isRunning();

  public abstract void startService();

  public abstract void stopService();

  /**
   * Supplies the default that isEnabled uses when no choice is stored.
   */
  public abstract boolean getEnabledInConfig(MOCAConfig config);

}
