/*
 * Wraps the Android location service as a sensor worker that turns each position fix into LOCOS
 * bytes for the observer. The constructor starts a looper thread, and run() on that thread gets
 * the location manager, moves the state from 0 to 1, creates the shared handler and the location
 * packet, then loops. start2 and stop2 only post messages 1 and 2, so requesting and removing
 * updates happen on the looper thread, and update callbacks registered without a looper arrive on
 * that same thread. In sensorType, 0 means no manager, 1 means loaded and idle, and 2 means
 * receiving updates.
 */
package app.sensor.wificell;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;

import app.beacon.LocationPacket;
import app.beacon.SensorWorker;

import java.lang.ref.WeakReference;

public class OsLocSensor extends SensorWorker implements LocationListener {

	/**
	 * Static, so it is shared by every instance and replaced each time a worker thread runs; it
	 * stays null until run() creates it, and start2 then returns false.
	 */
	public static LocationHandler2 handler; //message handler
	public LocationManager locationManager; //Android Location Manager handler
	/**
	 * Set only after both the network and the GPS requests succeed, so a repeated start message
	 * does not register twice; cleared again on stop.
	 */
	public boolean networkRequested = false;
	/**
	 * Holds the last provider status code seen; any fix that carries an accuracy sets it to
	 * AVAILABLE.
	 */
	public int locationStatus = 0;
	public LocationPacket locationData; //Store Location Packet

	/**
	 * The observer and context are assigned before thread.start(), so run() on the new thread is
	 * guaranteed to see them.
	 */
	public OsLocSensor(ContextWrapper context, ISensorObserver observer) {
		super();

		// where to dispatch sensor data
		this.observer = observer;

		// Attach the context (the worker thread reads it when it starts)
		this.context = context;

		// not loaded until the worker thread has the location manager
		super.sensorType = 0;

		// Attach the actual worker thread
		this.thread = new Thread (this);
		this.thread.setName("OSLOC_Thread");
		this.thread.start();
	}

	/**
	 * Function to get external location
	 */
	public void onExternalLocationChanged(Location location) {
		// Unlike onLocationChanged, the stamp comes from the fix's own time. The packet lock keeps
		// this update and the serialised bytes from mixing with a concurrent fix, and reset()
		// clears fields that the new fix does not carry.
		synchronized (locationData) {
			Log.restricted(this.getClass().getName(),  " onExternalLocationChanged");
			long time = location.getTime();
			locationData.location.reset();
			locationData.timestamp = 0;
			locationData.location.set(location);
			locationData.timestamp = time;
			if(observer != null)
				observer.notifyOfNewData(TSENSORTYPE.LOCOS, locationData.toBytes());
		}
	}
	/**
	 * Function to update location
	 */
	public void onLocationChanged(Location location) {
		// Any fix with an accuracy value counts as proof that a provider is available.
		if(location.hasAccuracy()) { // from API >= 8
			if (LocationProvider.AVAILABLE != locationStatus) {
				locationStatus = LocationProvider.AVAILABLE;
			}
		}

		// The stamp here is the receipt time from the wall clock, not location.getTime().
		synchronized (locationData) {
			//update location data
			long time = System.currentTimeMillis();
			locationData.location.reset();
			locationData.timestamp = 0;
			locationData.location.set(location);
			locationData.timestamp = time;
			Log.restricted(this.getClass().getName(),  "OS location update; accuracy : " + location.getAccuracy() + " meters");
			if(observer != null)
				observer.notifyOfNewData(TSENSORTYPE.LOCOS, locationData.toBytes());
		}
	}
	/**
	 * Function when sensor changes
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only records the reported status; nothing is published.
		if (status != locationStatus) {
			locationStatus = status;
		}
	}

	/**
	 * Takes a context so it can be used before any instance has a manager; any exception from the
	 * provider checks is logged and reported as false.
	 */
	public static boolean isAnyProviderEnabled(ContextWrapper context) {
		boolean isEnable = false;
		LocationManager locationManager = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
		try {
			isEnable =  (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)); 

		} catch(Exception e) {
			Log.alwaysError("OSLocSensor","Exception in OSLocSensor: checkLocationProviders Enabled  > " + e.getMessage());
		}
		return isEnable;
	}


	/**
	 * True only means the start message was queued; the real start may still fail later on the
	 * looper thread.
	 */
	@Override
	public boolean start2() {
		boolean result = true;
		if (handler != null) {
			// 1 = start location scan
			handler.sendEmptyMessage(1);
		} else result = false;

		return result;
	}

	@Override
	public void stop2() {
		// Asynchronous: the state only drops to 1 when the handler processes message 2.
		if (handler != null) {
			// 2 = stop location scan
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public boolean isActive() {
		// Reports whether a provider is switched on, not whether this sensor is listening.
		return areProvidersEnabled();
	}

	@Override
	public boolean isRunning() {
		return super.sensorType == 2;
	}

	/**
	 * Returns true if there is at least 1 enabled provider with which we can detect the current position.
	 * @return
	 */
	public boolean areProvidersEnabled() {
		// Before run() sets locationManager, the call throws on null; that is caught and the
		// result is false.
		boolean isEnable = false;
		try {
			isEnable =  (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) 
					|| locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)); 
		} catch(Exception e) {
			Log.alwaysError(OsLocSensor.class.getName(), "Exception in OSLocSensor: checkLocationProviders Enabled  > " + e.getMessage());
		}
		return isEnable;
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.alwaysWarn(OsLocSensor.class.toString(), "[" + provider + "] Provider is disabled");
	}
	@Override
	public void onProviderEnabled(String provider) {
		Log.alwaysWarn(OsLocSensor.class.toString(), "[" + provider + "] Provider is enabled");
	}
	@Override
	public void pause() {
	}
	@Override
	public void reset() {

		// for location, just stop and start the process
		int oldStatus = super.sensorType;
		// A stop is always requested, but a start follows only if the sensor was receiving updates
		// (state 2) when reset began, so an idle sensor stays idle.
		onStateChanged(1, 0);
		if (oldStatus == 2) {
			onStateChanged(0, 0);
		}
	}

	@Override
	public void resume() {
	}

	@Override
	public void run() {
		// The looper must exist before the handler is built so that the handler, and the updates
		// it requests, are bound to this thread's queue.
		Looper.prepare();
		this.looper = Looper.myLooper();
		if (context != null) {
			// initialize the LocationListener with the current Activity's context
			locationManager  = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		}
		// ensure that the Manager is available before we continue
		if (locationManager  == null) {
			Log.alwaysError(OsLocSensor.class.getName(), "Error : Cannot initialize OS Location Service");
		} else {
			super.sensorType = 1;
			areProvidersEnabled();
		}
		// Created even when no manager was found; start messages then only log a warning because
		// the state stays 0.
		handler = new LocationHandler2(this);
		locationData = new LocationPacket();
		// Mode 1 marks the sensor idle until a successful start sets it to 0.
		super.mode = 1;
		Looper.loop();
	}

	@Override
	public void setConfigParam(SensorConfigParam param) {
	}

	@Override
	public void setPowerMode(TSENSORPOWERMODE powerMode) {
	}

	@Override
	public void start() {
		Log.alwaysWarn(OsLocSensor.class.getName(), "Starting OSLoc sensors from native .....");
		onStateChanged(0, 0);
	}

	@Override
	public void stop() {
		Log.alwaysWarn(OsLocSensor.class.getName(), "Stoping OSLoc sensors from native .....");
		onStateChanged(1, 0);
	}

	@Override
	public void finalize() {
	}

	/**
	 * Holds the sensor only weakly, so the static handler does not keep it alive; messages that
	 * arrive after it is collected are dropped.
	 */
	public static class LocationHandler2 extends Handler {

		public WeakReference<OsLocSensor> sensorRef;

		public LocationHandler2(OsLocSensor instance) {
			sensorRef = new WeakReference<OsLocSensor>(instance);
		}

		@Override
		public void handleMessage(Message msg) {
			OsLocSensor instance = sensorRef.get();
			if (msg == null || instance == null) return;
			switch (msg.what) {
			case 1: // start location scan
				startSensorImpl(instance);
				break;

			case 2: // stop location scan
				// A stop message is ignored unless updates are running and a manager exists,
				// leaving the state unchanged.
				if (instance.sensorType == 2) {
					if (instance.locationManager != null ) {
						instance.locationManager .removeUpdates(instance);
						instance.networkRequested = false;
						// Set status and mode codes
						instance.sensorType = 1;
						instance.mode = 1;
					}
				}
				break;

			default:
				Log.alwaysError(LocationHandler2.class.getName(), "Unexpected message!");

			}
		}

		private void startSensorImpl(final OsLocSensor instance) {
			Log.restricted(OsLocSensor.class.getName(), "startSensorImpl mStatus >> " + instance.sensorType + ", mLocManager != null: " + (instance.locationManager != null));
			// State 0 (no manager) and state 2 (already running) both fall through to the warning,
			// so only a loaded, idle sensor can start.
			if (instance.sensorType == 1 && instance.locationManager != null) {
				// ask Android for network and GPS updates
				try {

					if (!instance.networkRequested) {
						Log.restricted(instance.getClass().getName(), "requestLocationUpdates...Network");
						instance.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
								0, instance);
						Log.restricted(instance.getClass().getName(), "requestLocationUpdates...GPS");
						instance.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
								instance);
						instance.networkRequested = true;
					}

					// Set status and mode codes
					instance.sensorType = 2;
					instance.mode = 0;
				} catch (SecurityException e) {
					Log.alwaysError(OsLocSensor.class.getName(), "SecurityException in startSensor() > " + e.getMessage());
				} catch (IllegalArgumentException e) {
					Log.alwaysError(OsLocSensor.class.getName(), "IllegalArgumentException in startSensor() > " + e.getMessage());
				} catch (RuntimeException e) {
					Log.alwaysError(OsLocSensor.class.getName(), "RuntimeException in startSensor(): " + e.getMessage());
				} finally {
					// If an exception stopped the code before state 2, for example the network
					// request succeeded but the GPS request threw a SecurityException, the partial
					// registration is removed; networkRequested stays false in that case.
					if (instance.sensorType != 2) {
						// a partial registration must not stay active while the state is 1
						instance.locationManager.removeUpdates(instance);
					}
				}
			} else {
				Log.alwaysWarn(OsLocSensor.class.getName(), "Cannot start Network Listener because previous status = " 
						+ instance.sensorType);
			}
			Log.restricted(OsLocSensor.class.getName(), "startSensorImpl mStatus >> " + instance.sensorType);
		}


	}
}
