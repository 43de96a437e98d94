package com.telmeno.naosdk.api;

import com.telmeno.helpers.HttpHelper;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TPOWERMODE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.coverage.FusedLocationRequester;
import app.coverage.GeofenceManager;
import app.nao.tasks.SensorsManager;

/**
 * STAND-IN for NAO's native positioning engine (libnaojni and its JNI proxy), which cannot be had.
 * It keeps the clients the Java side registers and answers them without computing positions: the
 * positions of this build come from the emulator key path (app.replay). What it does for real:
 * the file layout under the storage folder, the asset version check of app.json, the parsing of
 * alerts_emulator.json, the measure log, and the translation of the packed BLE batches into
 * LoggerBeaconData for the internal clients. Site data is "synchronized" when the app file of the
 * key is present locally; there is no NAO cloud here.
 */
public class INAOServiceManager {

    public final SensorsManager sensorsManager;
    public final IPlatformThreadFactory threadFactory;
    public final ISynchroBroker synchroBroker;
    public final IMqttBroker mqttBroker;
    public final HttpHelper.HttpClient httpClient;
    public final IPrefHelper prefHelper;
    public final IConnectivityHelper connectivityHelper;
    public final DeviceInfo deviceInfo;
    public final String storage;

    public final List<Object> serviceClients = new CopyOnWriteArrayList<>();
    public final List<INAOInternalClient> internalClients = new CopyOnWriteArrayList<>();
    public final List<String> coverageClients = new CopyOnWriteArrayList<>();
    public final List<INAOBeaconConfClient> beaconConfClients = new CopyOnWriteArrayList<>();
    public final MeasureLogger measureLogger = new MeasureLogger();
    public TPOWERMODE powerMode = TPOWERMODE.LOW;
    public String rootURL;
    public IDebugCallback debugCallback;
    public GeofenceManager geofenceManager;
    public FusedLocationRequester locationRequester;
    public boolean started = false;

    private INAOServiceManager(SensorsManager sensorsManager, IPlatformThreadFactory threadFactory, ISynchroBroker synchroBroker,
                               IMqttBroker mqttBroker, HttpHelper.HttpClient httpClient, IPrefHelper prefHelper,
                               IConnectivityHelper connectivityHelper, DeviceInfo deviceInfo, String storage) {
        this.sensorsManager = sensorsManager;
        this.threadFactory = threadFactory;
        this.synchroBroker = synchroBroker;
        this.mqttBroker = mqttBroker;
        this.httpClient = httpClient;
        this.prefHelper = prefHelper;
        this.connectivityHelper = connectivityHelper;
        this.deviceInfo = deviceInfo;
        this.storage = storage;
        // the BLE batches reach the engine through the sensors manager
        sensorsManager.observer = new EngineObserver();
    }

    public static INAOServiceManager createInstance(SensorsManager sensorsManager, IPlatformThreadFactory threadFactory,
                                                    ISynchroBroker synchroBroker, IMqttBroker mqttBroker, HttpHelper.HttpClient httpClient,
                                                    IPrefHelper prefHelper, IConnectivityHelper connectivityHelper,
                                                    DeviceInfo deviceInfo, String storage) {
        return new INAOServiceManager(sensorsManager, threadFactory, synchroBroker, mqttBroker, httpClient, prefHelper,
                connectivityHelper, deviceInfo, storage);
    }

    public static String getDefaultRootURL() {
        return "";
    }

    public static String getSoftwareVersion() {
        return "stand-in";
    }

    public static ArrayList<String> getUuidList(String siteUuidFilter, String metaSiteUuidFilter) {
        return new ArrayList<>();
    }

    public static ArrayList<GeofenceOS> getGeofenceGPS(String siteUuidFilter, String metaSiteUuidFilter, LocationFix location) {
        return new ArrayList<>();
    }

    public static ArrayList<GeofenceOS> getPdbsMetaCircle(String siteUuidFilter, String metaSiteUuidFilter, LocationFix location) {
        return new ArrayList<>();
    }

    /**
     * True when the current app file is missing or its "version" differs from the one in the
     * assets.
     */
    public static boolean needsToCopyAssets(String currentAppFile, String assetAppFile) {
        try {
            File current = new File(currentAppFile);
            if (!current.exists()) {
                return true;
            }
            return readJson(current).optInt("version") != readJson(new File(assetAppFile)).optInt("version");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reads alerts_emulator.json: {"alerts": [{"name": ..., "content": ...}, ...]}.
     */
    public static List<NaoAlert> parseAlertsFromFile(String filePath) throws Exception {
        JSONArray array = readJson(new File(filePath)).getJSONArray("alerts");
        List<NaoAlert> alerts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject alert = array.getJSONObject(i);
            alerts.add(new NaoAlert(alert.getString("name"), alert.optString("content")));
        }
        return alerts;
    }

    private static JSONObject readJson(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public String getRootDir() {
        return storage;
    }

    public String getAppLocalDir(String apiKey) {
        return storage + File.separator + apiKey;
    }

    public String getAppFilePath(String apiKey) {
        return getAppLocalDir(apiKey) + File.separator + "app.json";
    }

    public void setRootURL(String url) {
        rootURL = url;
    }

    public void setDebugCallback(IDebugCallback callback) {
        debugCallback = callback;
    }

    public void createGPSGeofenceManager(GeofenceManager geofenceManager, FusedLocationRequester locationRequester) {
        this.geofenceManager = geofenceManager;
        this.locationRequester = locationRequester;
    }

    public void writeToLog(String message) {
        Log.writeToLog("naojni", message);
    }

    public void start() {
        started = true;
    }

    public void stopAndDestroyServices() {
        serviceClients.clear();
        internalClients.clear();
        coverageClients.clear();
        measureLogger.stopLoggingMeasurements();
        started = false;
    }

    public boolean hasServiceClients(String apiKey) {
        return !serviceClients.isEmpty();
    }

    public TPOWERMODE getPowerMode() {
        return powerMode;
    }

    public String getCurrentSiteId() {
        return "";
    }

    public ArrayList<CGeofencePolygon> getGeofencePolygons(String nativeId) {
        return new ArrayList<>();
    }

    public IMeasureLogger getMeasureLogger() {
        return measureLogger;
    }

    // synchronization: the site data of a key is the app file under its local folder
    public void synchronizeData(String apiKey, INAOSyncListener listener) {
        if (new File(getAppFilePath(apiKey)).exists()) {
            listener.onSyncSuccess();
        } else {
            listener.onSyncFailure(NAOERRORCODE.GENERIC_ERROR, "No site data for key " + apiKey);
        }
    }

    public void synchronizeMultiSitesData(String metaSiteUUID, INAOSyncListener listener, Boolean oneRequestOnly) {
        synchronizeData(metaSiteUUID, listener);
    }

    public void synchronizeDataForSites(String metaSiteUUID, INAOSyncListener listener, ArrayList<String> subSitesToFilter) {
        synchronizeData(metaSiteUUID, listener);
    }

    // service clients
    private boolean register(Object client) {
        if (!serviceClients.contains(client)) {
            serviceClients.add(client);
        }
        return true;
    }

    public boolean registerLocationClient(INAOLocationClient client, String apiKey, ISensorRequestListener listener) {
        return register(client);
    }

    public boolean restartLocationService(INAOLocationClient client, String apiKey, ISensorRequestListener listener) {
        return register(client);
    }

    public void unregisterLocationClient(INAOLocationClient client) {
        serviceClients.remove(client);
    }

    public void setLocationClientPowerMode(TPOWERMODE mode, INAOLocationClient client) {
        powerMode = mode;
    }

    public boolean registerGeofencingClient(INAOGeofencingClient client, String apiKey, ISensorRequestListener listener) {
        return register(client);
    }

    public void unregisterGeofencingClient(INAOGeofencingClient client) {
        serviceClients.remove(client);
    }

    public void setGeofencingClientPowerMode(TPOWERMODE mode, INAOGeofencingClient client) {
        powerMode = mode;
    }

    public boolean registerProximityClient(INAOProximityClient client, String apiKey, ISensorRequestListener listener) {
        return register(client);
    }

    public void unregisterProximityClient(INAOProximityClient client) {
        serviceClients.remove(client);
    }

    public void setBeaconProximityClientPowerMode(TPOWERMODE mode, INAOProximityClient client) {
        powerMode = mode;
    }

    public boolean registerBeaconReportingClient(INAOBeaconReportingClient client, String apiKey, ISensorRequestListener listener) {
        return register(client);
    }

    public void unregisterBeaconReportingClient(INAOBeaconReportingClient client) {
        serviceClients.remove(client);
    }

    public boolean registerAnalyticsClient(INAOAnalyticsClient client, String apiKey, ISensorRequestListener listener) {
        return register(client);
    }

    public void unregisterAnalyticsClient(INAOAnalyticsClient client) {
        serviceClients.remove(client);
    }

    public void setAnalyticsClientPowerMode(TPOWERMODE mode, INAOAnalyticsClient client) {
        powerMode = mode;
    }

    public boolean registerTrackingClient(INAOTrackingClient client, String apiKey, ISensorRequestListener listener) {
        return register(client);
    }

    public void unregisterTrackingClient(INAOTrackingClient client) {
        serviceClients.remove(client);
    }

    public void setTrackingClientPowerMode(TPOWERMODE mode, INAOTrackingClient client) {
        powerMode = mode;
    }

    public void registerInternalClient(INAOInternalClient client, String apiKey, ISensorRequestListener listener) {
        internalClients.add(client);
    }

    public void unregisterInternalClient(INAOInternalClient client) {
        internalClients.remove(client);
    }

    public boolean registerCoverageClient(String clientId, String apiKey, ISensorRequestListener listener) {
        coverageClients.add(clientId);
        return true;
    }

    public void setCoverageClientPowerMode(TPOWERMODE mode, String clientId) {
        powerMode = mode;
    }

    public void unregisterCoverageClient(String clientId) {
        coverageClients.remove(clientId);
    }

    public void registerBeaconConfSynchroClient(String token, INAOBeaconConfClient client, ISensorRequestListener listener) {
        beaconConfClients.add(client);
    }

    public void unregisterBeaconConfSynchroClient(INAOBeaconConfClient client) {
        beaconConfClients.remove(client);
    }

    /**
     * The engine's handling of a location for the OS geofences; the stand-in has no geofence to
     * update.
     */
    public IOSLocationRequestListener getGeofencingOSManager() {
        return new IOSLocationRequestListener() {
            @Override
            public void onLocationResponse(LocationFix locationFix, String apiKey) {
                Log.restricted("naojni", "OS geofences location: " + locationFix);
            }
        };
    }

    public IOSLocationRequestListener getPdbsManager() {
        return getGeofencingOSManager();
    }

    /**
     * Receives the packed BLE batches: writes them to the measure log when logging, and hands the
     * beacons of the batch (address from the name field, RSSI) to the internal clients that
     * monitor BLE.
     */
    public class EngineObserver extends ISensorObserver {
        @Override
        public void notifyOfNewData(TSENSORTYPE sensorType, byte[] data) {
            measureLogger.write(sensorType, data);
            if (sensorType != TSENSORTYPE.BLE || data == null) {
                return;
            }
            ArrayList<LoggerBeaconData> beacons = new ArrayList<>();
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                in.readShort();
                int count = in.readShort();
                for (int i = 0; i < count; i++) {
                    long timestamp = in.readLong();
                    int fields = in.readByte();
                    int rssi = 0;
                    long address = 0;
                    for (int f = 0; f < fields; f++) {
                        int id = in.readByte();
                        byte[] value = new byte[in.readShort()];
                        in.readFully(value);
                        if (id == 1) {
                            rssi = -(((value[0] & 0xff) << 8) | (value[1] & 0xff));
                        } else if (id == 9) {
                            address = Long.parseLong(new String(value, StandardCharsets.US_ASCII).replace(":", ""), 16);
                        }
                    }
                    beacons.add(new LoggerBeaconData(timestamp, address, rssi));
                }
            } catch (IOException | NumberFormatException e) {
                Log.alwaysError("naojni", "Unreadable BLE batch: " + e);
                return;
            }
            for (INAOInternalClient client : internalClients) {
                if (client.getMonitoredSensors().contains(TSENSORTYPE.BLE)) {
                    client.onBleListTranslated(beacons);
                }
            }
        }
    }

    /**
     * Writes the measurements and the user's positions to a file of the storage folder while
     * logging: one line a record, the packets in hexadecimal.
     */
    public class MeasureLogger extends IMeasureLogger {
        public boolean memsRecording = false;
        public OutputStream out;

        @Override
        public void setMemsRecording(boolean memsRecording) {
            this.memsRecording = memsRecording;
        }

        @Override
        public synchronized void startLoggingMeasurements(String logName, boolean append) {
            stopLoggingMeasurements();
            try {
                out = new FileOutputStream(new File(storage, logName), append);
            } catch (IOException e) {
                Log.alwaysError("naojni", "Cannot open log " + logName + ": " + e);
            }
        }

        @Override
        public synchronized void stopLoggingMeasurements() {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.alwaysError("naojni", "Cannot close log: " + e);
                }
                out = null;
            }
        }

        @Override
        public void onNewUserLoc(LocationFix location, int sourceType) {
            writeLine("USERLOC " + sourceType + " " + location.getTime() + " " + location.getX() + " " + location.getY() + " " + location.getZ());
        }

        public void write(TSENSORTYPE sensorType, byte[] data) {
            if (data == null || (sensorType == TSENSORTYPE.MEMS && !memsRecording)) {
                return;
            }
            StringBuilder hex = new StringBuilder(sensorType.name()).append(' ');
            for (byte b : data) {
                hex.append(String.format("%02x", b));
            }
            writeLine(hex.toString());
        }

        private synchronized void writeLine(String line) {
            if (out == null) {
                return;
            }
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                Log.alwaysError("naojni", "Cannot write log: " + e);
            }
        }
    }
}
