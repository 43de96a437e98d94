package app.beacon;

import android.bluetooth.le.ScanResult;

/**
 * Callbacks for the scan lifecycle, for each advertisement, and for entering or leaving the
 * monitored area.
 */
public interface RegionListener {
  /** Called when a BLE scan starts */
  void onScanStarted();

  /** Called for each BLE advertisement received during scan */
  void onScanResult(ScanResult scanResult);

  /** Called when the BLE scan stops */
  void onScanStopped();

  /** Called when the monitored area is entered */
  void onRegionEntered();

  /** Called when the monitored area is exited */
  void onRegionExited();
}
