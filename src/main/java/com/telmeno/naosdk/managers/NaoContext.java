/*
 * Creates and wires together the SDK's Android-side components: the native library is loaded once
 * per class, and the constructor builds the sensors manager, HTTP helper and MQTT broker, works
 * out a storage directory and a device identity, then hands them all to
 * `INAOServiceManager.createInstance`. The static `rootURL` and `proxyConfig` are read during
 * construction, so they must be set beforehand to affect a new instance. Every later call
 * delegates to the resulting service manager. `shutdown` stops the service manager, then each
 * sensor, then unbinds the hosting service.
 */
package com.telmeno.naosdk.managers;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.broker.MqttBroker;
import app.broker.SyncBroker;
import app.broker.SyncListenerAdapter;
import app.nao.device.AndroidDeviceInfo;
import app.device.net.AndroidThreadFactory;
import app.device.net.RadioController;
import app.coverage.FusedLocationRequester;
import app.coverage.GeofenceManager;
import app.nao.tasks.SensorsManager;
import app.common.util.PermissionUtils;

import com.telmeno.helpers.HttpHelper;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.DeviceInfo;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.IDebugCallback;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TMOBILETYPE;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

import java.io.File;
import java.util.ArrayList;

public class NaoContext {

	static {
		// A missing native library is only logged, so the class still finishes loading.
		try {
			System.loadLibrary("naojni");
		} catch (UnsatisfiedLinkError ule) {
			Log.alwaysError(NaoContext.class.getSimpleName(),
					"naojni : library not found! -- " + ule.toString());
		}
	}

	public INAOServiceManager serviceManager;
	public boolean started = false;
	public SensorsManager sensorsManager;
	public Service service;

	public MqttBroker mqttBroker;
	public HttpHelper httpHelper;

	/**
	 * Shared by every instance; the constructor applies it only when it was set before
	 * construction.
	 */
	public static String rootURL;
	/**
	 * Static like `rootURL`, so it is applied to the HTTP helper of each instance constructed
	 * after it is set.
	 */
	public static ProxyConfig proxyConfig;

	public static class ProxyConfig {
		public String host;
		public int port;
		public String username;
		public String password;

		public ProxyConfig(String host, int port, String username, String password) {
			this.host = host;
			this.port = port;
			this.username = username;
			this.password = password;
		}
	}
	
	/**
	 * The delegated constructor runs first, so `service` is assigned only after the full setup;
	 * `getContext` returns this field.
	 */
	public NaoContext(Service service) {
		this((ContextWrapper)service);
		this.service = service;
	}

	public IDebugCallback debugCallback;
	public NaoContext(final ContextWrapper context) {
		debugCallback = new IDebugCallback() {
			@Override
            public void onDebugCallback(String msg) {
				// The first underscore-separated token picks the vibration, e.g. "STOP_x" gives
				// "STOP" and vibrates for 1000 ms; text with no underscore is used whole.
				String[] usefulMsg = msg.split("_");
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibration length depends on the message type; other messages are ignored
				switch(usefulMsg[0]) {
					case "MARKER":
						v.vibrate(500);
						break;
					case "STOP":
						v.vibrate(1000);
						break;
					case "START":
						v.vibrate(2000);
						break;
				}

			}
		};
		
		sensorsManager = new SensorsManager(context);
		httpHelper = new HttpHelper(context, true);
		mqttBroker = new MqttBroker();
		// Stays empty if the external files directory cannot be resolved; the value is passed to
		// `createInstance` either way.
		String storage = "";
		
		try {
            // `getExternalFilesDir` can return null when shared storage is unavailable; the
            // resulting exception is caught below.
            File root = context.getExternalFilesDir(".nao");
            storage = root.getAbsolutePath();
        }catch (Exception e) {
            Log.alwaysWarn(this.getClass().getName(), "NaoContext.<init> : Attempt to invoke method " + " context.getExternalFilesDir(Constants.NAO_ROOT_DIRECTORY).getAbsolutePath()");
        }

		new PrefHelper();

		// Device identifier: IMEI before Android 10, ANDROID_ID from Android 10 on
		String fullImei = "000000000000000";
		try {
			if (context == null) {
				Log.alwaysWarn(AndroidDeviceInfo.class.getName(),
						"AndroidDeviceInfo: Context null: defaulting fullIMEI to " + "000000000000000");
			} else {
				int sdk = Build.VERSION.SDK_INT;
				// Before API 29 the IMEI is read only with READ_PHONE_STATE granted; without it
				// the fallback value is kept.
				if (sdk < 29 && PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
					String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					Log.restricted(AndroidDeviceInfo.class.getName(), "IMEI Settings.Secure.ANDROID_ID: " + deviceId);
					// The four-character minimum guarantees that the suffix extraction below
					// cannot go out of range for an IMEI.
					if (deviceId != null && deviceId.length() >= 4) {
						fullImei = deviceId;
					} else {
						Log.restricted(AndroidDeviceInfo.class.getName(),
								"IMEI could not be fetched; defaulting to  " + "000000000000000");
					}
				} else if (sdk >= 29) {
					fullImei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
			}
		} catch (Exception e) {
			Log.alwaysError(AndroidDeviceInfo.class.getName(),
					"AndroidDeviceInfo: issue getting IMEI. Set to: " + "000000000000000");
		}
		// Keeps the last four characters, e.g. "356938035643809" gives "3809".
		String imeiSuffix = fullImei.substring(fullImei.length() - 4);
		// Each character outside A-Z, a-z and 0-9 becomes a dash, e.g. "Pixel 7a" gives
		// "Pixel-7a".
		String model = Build.MODEL.replaceAll("[^A-Za-z0-9]", "-");
		Log.alwaysWarn(AndroidDeviceInfo.class.getName(), "Device model : \"" + model + "\"");

		serviceManager = INAOServiceManager.createInstance(sensorsManager, new AndroidThreadFactory(),
				new SyncBroker(httpHelper), mqttBroker, httpHelper.new HttpClient(), new PrefHelper().new PreferenceAdapter(context),
				new RadioController().new AndroidConnectivityHelper(context),
				new DeviceInfo(
					TMOBILETYPE.MOBILE_ANDROID,
					model,
					imeiSuffix,
					System.getProperty("http.agent"),
					"Android"+android.os.Build.VERSION.RELEASE,
					context.getApplicationContext().getPackageName()),
				storage);
		
		// Applied after creation so that a URL set earlier through the static field reaches the
		// new service manager.
		if (rootURL != null) {
			serviceManager.setRootURL(rootURL);
		}
		if (proxyConfig != null) {
			httpHelper.setHttpProxy(proxyConfig.host, proxyConfig.port, proxyConfig.username, proxyConfig.password, true);
		}
		
		serviceManager.setDebugCallback(debugCallback);

		// Geofencing is set up last, after the debug callback, using the same context.
		GeofenceManager gm = new GeofenceManager(context);
		FusedLocationRequester flr = new FusedLocationRequester(context);
		serviceManager.createGPSGeofenceManager(gm, flr);
		// Set only once every construction step has run; an exception above leaves it false.
		started = true;
	}
	
	@Override
	public void finalize() {
	}
	
	/**
	 * Stops the service manager first, then each sensor that exists, and finally unbinds the
	 * hosting service.
	 */
	public void shutdown() {
		serviceManager.stopAndDestroyServices();
		
		if (sensorsManager.wifiSensor != null) {
			Log.alwaysWarn(SensorsManager.class.getName(), "quit wifi sensor  .....");
			sensorsManager.wifiSensor.stop();
		}
		
		if (sensorsManager.bleSensor != null) {
			Log.alwaysWarn(SensorsManager.class.getName(), "quit ble sensor  .....");
			sensorsManager.bleSensor.stop();
		}
		
		if (sensorsManager.osLocSensor != null) {
			Log.alwaysWarn(SensorsManager.class.getName(), "quit osloc sensor  .....");
			sensorsManager.osLocSensor.stop();
		}
		
		if (sensorsManager.memsSensor != null) {
			Log.alwaysWarn(SensorsManager.class.getName(), "quit mems sensor  .....");
			sensorsManager.memsSensor.stop();
		}
		
		if (sensorsManager.magnetoSensor != null) {
			Log.alwaysWarn(SensorsManager.class.getName(), "quit mems magneto sensor  .....");
			sensorsManager.magnetoSensor.stop();
		}

		started = false;
		// Unbinding is static, so it affects the shared binding rather than this instance only.
		NaoServiceManager.stopService();
	}
	
	public SensorsManager getSensorsManager() {
		return sensorsManager;
	}
	
	/**
	 * Null when this object was built from a plain `ContextWrapper`; the sync adapters below
	 * receive this value.
	 */
	public ContextWrapper getContext() {
		return service;
	}
	
	/**
	 * Also updates the static field, so instances constructed later use the same URL.
	 */
	public void setRootURL(String url) {
		rootURL = url;
		serviceManager.setRootURL(url);
	}

	public static String getRootURL() {
	    // An empty string counts as unset and falls back to the service manager's default.
	    if (rootURL != null && rootURL.isEmpty() == false) {
            return rootURL;
        } else {
	        return INAOServiceManager.getDefaultRootURL();
        }
	}
	/**
	 * Applies only to this instance's HTTP helper; unlike `proxyConfig`, later instances are not
	 * affected.
	 */
	public void setProxy(String host, int port, String username, String password) {
		httpHelper.setHttpProxy(host, port, username, password, true);
	}

	public TPOWERMODE getPowerMode() {
		return serviceManager.getPowerMode();
	}
	
	/**
	 * Logs locally and also sends the text to the service manager's log as "tag : text".
	 */
	public void writeToLog(String tag, String string) {

		Log.alwaysWarn(tag, string);
		serviceManager.writeToLog(tag + " : " + string);
	}

	/**
	 * Single-site sync; each overload wraps the listener with the service context.
	 */
	public void synchronizeData(String uuid, NAOSyncListener syncListener) {
		serviceManager.synchronizeData(uuid, new SyncListenerAdapter(getContext(), syncListener));
	}

	/**
	 * Meta-site sync; `oneRequestOnly` is passed through unchanged.
	 */
	public void synchronizeData(String metaSiteUUID, NAOSyncListener syncListener,
	    Boolean oneRequestOnly) {
		serviceManager.synchronizeMultiSitesData(metaSiteUUID, new SyncListenerAdapter(getContext(), syncListener), oneRequestOnly);
	}

	/**
	 * Sync limited to the sub-sites in the given list.
	 */
	public void synchronizeData(String metaSiteUUID, NAOSyncListener syncListener,
                                ArrayList<String> subSitesToFilter) {
		serviceManager.synchronizeDataForSites(metaSiteUUID, new SyncListenerAdapter(getContext(), syncListener), subSitesToFilter);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Replaces any previous listener, so only one logger listener is kept at a time.
	 */
	public void registerLoggerListener(LoggerNaoLocationListener listenerLogger) {

		this.sensorsManager.loggerListener = listenerLogger;
	}

	static public String getSoftwareVersion() {
		return INAOServiceManager.getSoftwareVersion();
	}

	/**
	 * Static pass-through, so it needs no constructed instance.
	 */
	static public ArrayList<String> getUuidList(String siteUuidFilter, String metaSiteUuidFilter) {
		return INAOServiceManager.getUuidList(siteUuidFilter, metaSiteUuidFilter);
	}

	/**
	 * Static pass-through returning GPS geofences for the site filters and location.
	 */
	static public ArrayList<GeofenceOS> getGeofenceGPS(String siteUuidFilter, String metaSiteUuidFilter, LocationFix location) {
	    return INAOServiceManager.getGeofenceGPS(siteUuidFilter, metaSiteUuidFilter, location);
	}

	/**
	 * Static pass-through with the same filters as `getGeofenceGPS`.
	 */
	static public ArrayList<GeofenceOS> getPdbsMetaCircle(String siteUuidFilter, String metaSiteUuidFilter,  LocationFix location) {
        return INAOServiceManager.getPdbsMetaCircle(siteUuidFilter, metaSiteUuidFilter, location);
    }



}
