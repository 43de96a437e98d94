/*
 * Copies the connected Wi-Fi access point into the sensor's shared cell record and publishes it;
 * when there is no connection info or no BSSID, nothing is changed or sent.
 */
package app.sensor.wificell;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.beacon.BeaconScanRecord;

import java.util.Objects;

public class WifiUpdater implements Runnable {

	public final WifiCellSensor sensor;

	public WifiUpdater(WifiCellSensor wifiCellSensor) {
		sensor = wifiCellSensor;
	}

	@Override
	public void run() {
		BeaconScanRecord cellInfo;
		WifiManager wifiManager;

		cellInfo = sensor.cellInfo;
		wifiManager = sensor.wifiManager;

		WifiInfo info = wifiManager.getConnectionInfo();
		boolean ready = false;

		// Fails fast with an exception before any field is written if the record is missing.
		Objects.requireNonNull(cellInfo);
		if (info != null && info.getBSSID() != null) {
			cellInfo.timestamp = System.currentTimeMillis();
			ready = true;

			cellInfo.secured 	= 1;
			cellInfo.ssid 	= info.getSSID();
			// The colon-separated BSSID, 17 characters, becomes 12 hex characters.
			cellInfo.bssid = info.getBSSID().replace(":", "");
			cellInfo.rssi = info.getRssi();
		}

		if (ready) {
			WifiCellSensor.publishCellInfo(sensor);
		}
	}
}
