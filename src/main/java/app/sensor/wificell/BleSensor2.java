/*
 * Scans for Bluetooth LE advertisements, stores each one in the inherited measurement buffer and
 * asks the shared handler for a report (message 1) when isMeasurementDue allows it. isAvailable
 * resets the buffer and stamps sessionFlag, then launchScan retries startLeScan; success sets
 * sensorType to 2, which onScanResult and restartScan check. Power modes add a duty cycle built
 * from the timeDown and timeUp options: VERY_LOW makes startLeScan post a BleScanRestarter instead
 * of scanning, and HIGH arms an alarm handled by TimeDownReceiver. Both paths end in
 * scheduleRestart and restartScan.
 */
package app.sensor.wificell;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

import app.beacon.RegionListener;
import app.coverage.WakeUpScanManager;

import java.util.List;
import java.util.regex.Pattern;

/**
 * BLE sensor scanning through BluetoothLeScanner.
 */
public class BleSensor2 extends BleSensor implements BluetoothAdapter.LeScanCallback, RegionListener {

  public static final int DEFAULT_STATE = 0;

  static {
    // result is not kept
    "0123456789ABCDEF".toCharArray();
  }

  /**
   * Created by the first startLeScan and reused afterwards, so stopLeScan stops the scan with the
   * same callback object it was started with.
   */
  public ScanCallback scanCallback;

  public boolean receivedLeScan = false;

  /**
   * True while onScanResult is storing results; the log line is written only when it turns from
   * false to true, and any dropped result sets it back to false.
   */
  public boolean collecting = false;

  @Override
  public void onScanStopped() {
    Log.restricted(BleSensor2.class.getName(), " >> onExitCoverage");
    Log.alwaysWarn(BleSensor2.class.getName(), "Pause Ble sensors .....");
    Handler handler = BleSensor2.handler;
    if (handler != null) {
      // Removing the queued message 3 first leaves a single pause request queued however often
      // this is called; onRegionEntered does the same with message 4.
      handler.removeMessages(3);
      handler.sendEmptyMessage(3);
    }
  }

  @Override
  public void onRegionEntered() {
    Log.restricted(BleSensor2.class.getName(), " >> onEnterMonitoringRegion");
    Log.alwaysWarn(BleSensor2.class.getName(), "Resume Ble sensors .....");
    Handler handler = BleSensor2.handler;
    if (handler != null) {
      handler.removeMessages(4);
      handler.sendEmptyMessage(4);
    }
  }

  @Override
  public void onRegionExited() {
    Log.restricted(BleSensor2.class.getName(), " >> onExitMonitoringRegion");
  }

  @Override
  public void onScanStarted() {
    Log.restricted(BleSensor2.class.getName(), " >> onEnterCoverage");
  }

  @Override
  public void configureFilters(List<String> macAddr) {

    scanFilters.clear();

    if (scanFilters != null) {

        for (String anAddr : macAddr) {
            // Only upper-case, colon-separated six-byte addresses pass: "AA:BB:CC:DD:EE:FF"
            // becomes a filter, while "aa:bb:cc:dd:ee:ff" or "AA-BB-CC-DD-EE-FF" is skipped
            // without a log. The new filters apply from the next startLeScan.
            if (!Pattern.compile("^([0-9A-F]{2}:){5}[0-9A-F]{2}$").matcher(anAddr).find()) {
                continue;
            }
            ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(anAddr).build();

            scanFilters.add(scanFilter);
        }
    } else {
      Log.alwaysWarn(
          BleSensor2.class.getSimpleName(),
          "Scan filter not initialized: unable to set filer"
      );
    }
  }

  public BleSensor2(ContextWrapper context, ISensorObserver observer) {
    super(context, observer);
  }

  /**
   * Results count only once the sensor is running (sensorType 2) and more than 20 s have passed
   * since isAvailable set sessionFlag. For example, if scanning started at t, a result at t+15 s
   * is dropped and one at t+25 s is stored.
   */
  @Override
  public void onScanResult(ScanResult beacon) {
    long currentTime = System.currentTimeMillis();
    if (currentTime - sessionFlag > 20000.0 &&
        sensorType == 2) {
        addMeasurement(
            beacon.getDevice().getAddress(),
            beacon.getRssi(),
            currentTime,
            beacon.getScanRecord().getBytes()
        );
        if (!collecting) {
            collecting = true;
            Log.writeToLog(BleSensor2.class.getName(), "onNewMeasurements >> " +
                    "start collecting data from Background scan");
        }
        // An accepted result requests a report only when isMeasurementDue says so; removing the
        // queued message 1 first folds a burst of results into one report.
        if (isMeasurementDue(currentTime) &&
                BleSensor.handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    } else {
        // Reached during the 20 s warm-up and whenever the sensor isn't running, so the next
        // accepted result logs the start of collection again.
        collecting = false;
    }
  }

    @Override
    public boolean isRunning() {
        return sensorType == 2;
    }

    /**
   * Called when Bluetooth advertisement packet is received.
   * @param bluetoothDevice remote device identification wrapper
   * @param signalLevel received signal strength (RSSI)
   * @param scanRecord advertisement packet byte sequence
   */
  @Override
  public void onLeScan(
      final BluetoothDevice bluetoothDevice,
      final int signalLevel,
      final byte[] scanRecord) {

    // Unlike onScanResult, this path has no warm-up or sensorType check; the work is posted to
    // scanHandler, so storing and report requests run on that handler's thread.
    scanHandler.post(new Runnable() {
      @Override
      public void run() {
          receivedLeScan = true;
          String macAddr = bluetoothDevice.getAddress();
          long currentTime = System.currentTimeMillis();
          addMeasurement(
              macAddr,
              signalLevel,
              currentTime,
              scanRecord);

          if (isMeasurementDue(currentTime)) {
            if (handler != null) {
              handler.removeMessages(1);
              handler.sendEmptyMessage(1);
            }
          }
      }
    });

  }

  @Override
  public void setConfigParam(SensorConfigParam configParam) {
  }

  /**
   * HIGH arms a one-shot wake-up alarm timeDown seconds ahead and, from Android N, restarts
   * scanning. LOW picks VERY_LOW when timeDown and timeUp are both positive and LOW otherwise.
   * Other modes leave scanMode as it was.
   */
  @Override
  public void setPowerMode(TSENSORPOWERMODE powerMode) {

        ScanMode newScanModeParam = ScanMode.VERY_LOW;

          int currSdk = Build.VERSION.SDK_INT;
          TSENSORPOWERMODE newPowerMode = powerMode;
          Log.alwaysWarn(BleSensor2.class.getName(),
                  "set Power Mode from native : " + newPowerMode);

          if (newPowerMode == TSENSORPOWERMODE.HIGH) {
              scanMode = ScanMode.HIGH;
              if (context != null) {

                  // Stays set until TimeDownReceiver or BleScanRestarter clears it; while it is
                  // set, startLeScan in VERY_LOW mode returns without scanning.
                  wakeupPending = true;
                  long triggerMs = getTimeDown() * 1000L;
                  AlarmManager alarmMgr;
                  alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                  //SystemClock.elapsedRealtime is used here
                  long delayToAlarmMs = SystemClock.elapsedRealtime() + triggerMs;
                  // The PendingIntent is built once and reused; setting an alarm again with the
                  // same PendingIntent replaces the earlier alarm instead of adding a second one.
                  if (pendingIntent == null && context != null) {
                      final int REQUEST_CODE = 0;
                      final int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                      Intent alarmIntent = new Intent(context, TimeDownReceiver.class);
                      pendingIntent = PendingIntent
                              .getBroadcast(context, REQUEST_CODE, alarmIntent, flags);
                  }
                  alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delayToAlarmMs, pendingIntent);

                  Log.writeToLog(BleSensor2.class.getName(), "Set a wakeup alarm to go off "
                          + triggerMs + " : " + context.getApplicationContext());
              }

              if (currSdk >= android.os.Build.VERSION_CODES.N) {
                  restartScan();
              }
          } else if (newPowerMode == TSENSORPOWERMODE.LOW) {
              // For example, timeDown 10 and timeUp 5 select VERY_LOW, while a missing timeUp
              // (read as 0) selects LOW.
              if (getTimeDown() > 0 && getTimeUp() > 0) {
                  scanMode = newScanModeParam;
              } else {
                  scanMode = ScanMode.LOW;
              }
          }

        // HIGH already restarted above, so this restart covers a VERY_LOW result from the LOW
        // branch, or an earlier VERY_LOW left in place by another mode.
        if (currSdk >= Build.VERSION_CODES.N &&
                scanMode == ScanMode.VERY_LOW) {
            restartScan();
        }
  }


    /**
     * Returns true once a start is posted to the looper, before the scanner has actually started;
     * it returns false only when posting throws, which is what launchScan retries on.
     */
    public final synchronized boolean startLeScan() {

        // With nothing pending, VERY_LOW sets wakeupPending and posts a BleScanRestarter timeDown
        // seconds later (30 gives 30 000 ms) instead of scanning. A pending wake-up returns true
        // at once; a pending restart alone falls through and scans now.
        if (scanMode == ScanMode.VERY_LOW) {
            // In VERY_LOW power mode just wait until previous scan is
            // restarted and did not expire.
            //Already pending
            if (wakeupPending || restartPending) {
                if (wakeupPending) return true;
            } else {
                long timeDown = getTimeDown();
                wakeupPending = true;
                Handler handler = new Handler(looper);
                handler.postDelayed(new BleScanRestarter(this), timeDown * 1000);
                return true;
            }
        }

        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(scanSettingsMode);
        settingsBuilder.setReportDelay(0);

        settingsBuilder.build();

        int currSdk = Build.VERSION.SDK_INT;
        if (currSdk >= Build.VERSION_CODES.M) {
            settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }

        if (scanCallback == null) {
            scanCallback = new BleScanCallback(this);
        }
        final ScanCallback callback = scanCallback;
        try {
            Log.restricted(this.getClass().getName(), "BLE Sensor: startScan (" + callback + ")");
            Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                @Override
                public void run(){
                    // Adapter and scanner are checked again when the task runs, because Bluetooth
                    // can be switched off in between; the start is then skipped although
                    // startLeScan already returned true.
                    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) return;
                    BluetoothLeScanner bleScanner = bluetoothAdapter.getBluetoothLeScanner();
                    if (bleScanner == null) return;
                    Log.alwaysWarn("DBG", "size : "+scanFilters.size());
                    bleScanner.startScan(scanFilters, settingsBuilder.build(), callback);
                    Log.alwaysWarn("[DEBUG]", "startBleScan");
                }
            });

        } catch (Exception e) {
            Log.alwaysWarn(BleSensor2.class.getName(), "Enable to start Ble Sensor: " + e.toString());
            return false;
        }
        // Before Android N, with resetEnabled, a ScanRestartTask follows after
        // measurementIntervalMs; from N on, restarts come from setPowerMode, scheduleRestart and
        // TimeDownReceiver instead.
        if (currSdk < android.os.Build.VERSION_CODES.N &&
                resetEnabled) {
            Handler h = new Handler(looper);
            h.postDelayed(new ScanRestartTask(this), measurementIntervalMs);
        }
        return true;
    }

  @Override
  public void start() {
    Log.alwaysWarn(BleSensor2.class.getName(), "Starting Ble sensors from native .....");
    if (started){
        return;
    }
    started2= true;
    onStateChanged(0, 0);
  }

  @Override
  public void stop() {
    Log.alwaysWarn(BleSensor2.class.getName(), "Stoping ble sensors from native .....");
    if (started){
      return;
    }
    started2= false;
    onStateChanged(1, 0);
  }

  /**
   * Reads the timeDown option in seconds and returns 0 when uuidMap, its options or the key are
   * missing; a non-numeric value makes Long.valueOf throw NumberFormatException.
   */
  public final long getTimeDown() {
    long timeDown = 0;
    if (uuidMap != null) {
      if(!uuidMap.getOptions().isEmpty()) {
        String timeDownParam = uuidMap.getOptions().get("timeDown");
        if(timeDownParam != null) {
          timeDown = Long.valueOf(timeDownParam);
        }
      }
    }
    return timeDown;
  }

  public final long getTimeUp() {
    long timeUp = 0;
    if (uuidMap != null) {
      if(!uuidMap.getOptions().isEmpty()) {
        String timeUpParam = uuidMap.getOptions().get("timeUp");
        if(timeUpParam != null) {
          timeUp = Long.valueOf(timeUpParam);
        }
      }
    }
    return timeUp;
  }

  /**
   * Calls startLeScan at most three times and sleeps 500 ms on the calling thread after each
   * failure, so three failures block for about 1.5 s before it returns false.
   */
  public final boolean launchScan() {
    if (bluetoothAdapter != null) {
      boolean ret= false;
      int count=0;
      while (ret==false && count < 3) {
        ret = startLeScan();
        if(!ret)
        {
          Log.alwaysWarn(BleSensor2.class.getName(), "BLE Sensor launchScan(): didnt suceed in start scan, new try...");
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
              e.printStackTrace();
          }
        }
        count++;
      }
      if(ret)
      {
        Log.alwaysWarn(BleSensor2.class.getName(), "BLE Sensor launchScan(): scan launched !");
        return true;
      }
      else
      {
        Log.alwaysWarn(BleSensor2.class.getName(), "BLE Sensor launchScan(): failed to launch scan");
        return false;
      }
    } else {
        Log.alwaysWarn(BleSensor2.class.getName(), "BLE Sensor launchScan(): bluetooth is null !!");
        return false;
    }
  }

    /**
     * On Android O and later, unless started is set, it first registers as a WakeUpScanManager
     * listener. Stamping sessionFlag opens the 20 s warm-up used by onScanResult; sensorType
     * becomes 2 only if launchScan succeeds.
     */
    @Override
    public synchronized boolean isAvailable() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !started) {
            new WakeUpScanManager(context).addListener(this);
        }
        measurementBuffer.reset();
        scanStartTime = System.currentTimeMillis();
        sessionFlag = System.currentTimeMillis();
        if (bluetoothAdapter == null) {
            Log.alwaysWarn(BleSensor2.class.getName(), "BLE Sensor BluetoothAdapter.getDefaultAdapter() is null");
            return false;
        }
        if (launchScan()) {
            sensorType = 2;
            return true;
        }
        return false;
    }

    /**
     * On Android O and later, the WakeUpScanManager listener is removed only when neither started2
     * nor started is set.
     */
    @Override
    public void stopScan2() {
        if (bluetoothAdapter != null) {
            stopLeScan();
        }
        receivedLeScan = false;
        synchronized(measurementBuffer) {
            measurementBuffer.reset();
        }
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return;
        if (!started2) {
          if (!started) {
              WakeUpScanManager wakeUpScanManager = new WakeUpScanManager(context);
              wakeUpScanManager.removeListener(this, false);}
           }
    }

  /**
   * Does nothing when the adapter is off, has no scanner or no callback was ever created.
   * Exceptions from stopScan are caught (NullPointerException without a log), so restartScan
   * continues to its start step.
   */
  public final synchronized void stopLeScan() {
      if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && bluetoothAdapter.getBluetoothLeScanner() != null) {
          final ScanCallback callback = scanCallback;
          try {
              if (callback != null) {
                  Log.restricted(this.getClass().getName(), "BLE Sensor: stopScan (" + callback + ")");
                  bluetoothAdapter.getBluetoothLeScanner().stopScan(callback);
              }
          } catch (IllegalArgumentException e) {
              Log.alwaysWarn(
                      BleSensor2.class.getName(),
                      "BLE Sensor: can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
          } catch (NullPointerException e) {
          } catch (IllegalStateException e) {
              Log.alwaysWarn(BleSensor2.class.getName(), "BLE Sensor: can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
          }
      }
  }

  /**
   * The start step runs only when sensorType is 2 or 3, so a sensor that never became available
   * stays stopped; the result of startLeScan is not checked.
   */
  public void restartScan( ) {
      try {
        stopLeScan();
      } catch (Exception e) {
        Log.alwaysWarn(BleSensor2.class.getName(), "Internal Android exception scanning for beacons");
      }
      if (sensorType == 2 || sensorType == 3)
        startLeScan();
  }

  /**
   * The posted task runs timeUp seconds later, or as soon as the looper reaches it when timeUp is
   * 0. While restartPending is set, a VERY_LOW startLeScan scans immediately instead of arming
   * another wake-up.
   */
  public void scheduleRestart() {
     long delay = getTimeUp();
     restartPending = true;
      Handler handler = new Handler(looper);
      handler.postDelayed(new Runnable() {
          @Override
          public void run() {
              restartPending = false;
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  restartScan();
              }
          }
      }, delay * 1000);
    }

  /**
   * Set when a time-down wait is armed by setPowerMode or startLeScan; BleScanRestarter and
   * TimeDownReceiver clear it before calling scheduleRestart.
   */
  public boolean wakeupPending = false;
  public boolean restartPending = false;
  /**
   * Passed to setScanMode.
   */
  public int scanSettingsMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
}
