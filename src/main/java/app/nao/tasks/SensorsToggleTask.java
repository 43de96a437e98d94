/*
 * Makes sure every sensor on the shared SensorsManager exists, creating any that are null. It then
 * starts or stops each one from four flags, calling onStateChanged(0, 1) to start and
 * onStateChanged(1, 1) to stop, as the log lines show. The wifi flag drives both the wifi and
 * wifi-cell sensors, the mems flag drives mems and magneto, and the ble flag drives both BLE and
 * cell info. If no SDK context is available, the owner's listener receives a GENERIC_ERROR
 * instead.
 */
package app.nao.tasks;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.managers.NaoServiceManager;
import app.common.util.PermissionUtils;
import app.beacon.SensorWorker;
import app.sensor.wificell.CellInfoSensor;
import app.sensor.wificell.MagnetoSensor;
import app.sensor.wificell.MemsSensor;
import app.sensor.wificell.OsLocSensor;
import app.sensor.wificell.WifiCellSensor;
import app.sensor.wificell.WifiSensor;

public class SensorsToggleTask implements Runnable {

	public final NaoInternalClient owner;
	public final boolean wifiEnabled;
	public final boolean bleEnabled;
	public final boolean memsEnabled;
	public final boolean locosEnabled;

	public SensorsToggleTask(NaoInternalClient naoInternalClient, boolean wifiEnabled, boolean bleEnabled, boolean memsEnabled, boolean locosEnabled) {
		owner = naoInternalClient;
		this.wifiEnabled = wifiEnabled;
		this.bleEnabled = bleEnabled;
		this.memsEnabled = memsEnabled;
		this.locosEnabled = locosEnabled;
	}

	@Override
	public void run() {
		if (PermissionUtils.ensureNaoContext()){
			SensorsManager sensorManager = NaoServiceManager.getService().getNaoContext().getSensorsManager();
			if (sensorManager.wifiSensor == null) {
				sensorManager.wifiSensor = new WifiSensor(sensorManager.context, null, false);
				// The new wifi sensor is wired to send its data to the sensor manager.
				sensorManager.wifiSensor.dataSink = sensorManager;
			}
			if (sensorManager.bleSensor == null) {
				// initBle can return false, leaving bleSensor null; the manager is then not set as
				// batch processor, and the toggle below skips BLE.
				if (sensorManager.initBle(sensorManager.context, null)) {
					sensorManager.bleSensor.batchProcessor = sensorManager;
				}
			}
			if (sensorManager.memsSensor == null) {
				sensorManager.memsSensor = new MemsSensor(sensorManager.context, null);
			}

			if (sensorManager.osLocSensor == null) {
				sensorManager.osLocSensor = new OsLocSensor(sensorManager.context, null);
			}

			if (sensorManager.magnetoSensor == null) {
				// Created after the mems sensor because it is given memsSensor, which the block
				// above makes sure is set.
				sensorManager.magnetoSensor = new MagnetoSensor(sensorManager.context, sensorManager.memsSensor);
			}
			if (sensorManager.wifiCellSensor == null) {
				sensorManager.wifiCellSensor = new WifiCellSensor(sensorManager.context, null);
			}
			if (sensorManager.cellInfoSensor == null) {
				sensorManager.cellInfoSensor = new CellInfoSensor(sensorManager.context, null);
			}

			// toggle wifi_cell sensor
			SensorWorker sw = sensorManager.wifiCellSensor;
			// Each toggle checks for null because bleSensor can still be null here; the other
			// sensors were created above. For example, wifiEnabled=false and bleEnabled=true stop
			// the wifi-cell and wifi sensors and start the BLE and cell info sensors.
			if (sw != null && wifiEnabled) {
				sw.onStateChanged(0, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Starting wifi cell-d sensors from logger .....");
			} else if (sw != null && !wifiEnabled) {
				sw.onStateChanged(1, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Stoping wifi cell-d sensors from logger .....");
			}

			// toggle wifi sensor
			sw = sensorManager.wifiSensor;
			if (sw != null && wifiEnabled) {
				sw.onStateChanged(0, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Starting wifi sensors from logger .....");
			} else if (sw != null && !wifiEnabled) {
				sw.onStateChanged(1, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Stoping wifi sensors from logger .....");
			}

			// toggle ble sensor
			sw = sensorManager.bleSensor;
			if (sw != null && bleEnabled) {
				sw.onStateChanged(0, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Starting ble sensors from logger .....");
			} else if (sw != null && !bleEnabled) {
				sw.onStateChanged(1, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Stoping ble sensors from logger .....");
			}

			// toggle os loc sensor
			sw = sensorManager.osLocSensor;
			if (sw != null && locosEnabled) {
				sw.onStateChanged(0, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Starting locos sensors from logger .....");
			} else if (sw != null && !locosEnabled) {
				sw.onStateChanged(1, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Stoping locos sensors from logger .....");
			}

			// toggle mems sensor
			sw = sensorManager.memsSensor;
			if (sw != null && memsEnabled) {
				sw.onStateChanged(0, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Starting mems sensors from logger .....");
			} else if (sw != null && !memsEnabled) {
				sw.onStateChanged(1, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Stoping mems sensors from logger .....");
			}

			// toggle magneto sensor
			sw = sensorManager.magnetoSensor;
			// The magneto sensor follows memsEnabled, not a flag of its own, so it always ends in
			// the same requested state as the mems sensor.
			if (sw != null && memsEnabled) {
				sw.onStateChanged(0, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Starting mems magneto sensors from logger .....");
			} else if (sw != null && !memsEnabled) {
				sw.onStateChanged(1, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Stoping mems magneto sensors from logger .....");
			}

			// toggle cell info sensor
			sw = sensorManager.cellInfoSensor;
			// The cell info sensor is toggled by bleEnabled, not wifiEnabled, so it starts and
			// stops together with BLE.
			if (sw != null && bleEnabled) {
				sw.onStateChanged(0, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Starting cell info sensors from logger .....");
			} else if (sw != null && !bleEnabled) {
				sw.onStateChanged(1, 1);
				Log.alwaysWarn(SensorsManager.class.getName(), "Stoping cell info sensors from logger .....");
			}
		} else {
			owner.listener.onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
		}
	} 
}
