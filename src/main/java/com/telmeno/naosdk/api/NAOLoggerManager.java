package com.telmeno.naosdk.api;

import android.content.Context;
import android.os.Handler;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.nao.tasks.NaoInternalClient;
import app.nao.tasks.StartContextTask;
import app.nao.tasks.SensorsToggleTask;
import app.nao.tasks.UserLocationTask;
import app.nao.tasks.StartLoggingTask;
import app.nao.tasks.StopLoggingTask;
import app.nao.tasks.RegisterListenerTask;
import app.nao.tasks.SyncDataTask;
import app.nao.tasks.UnregisterClientTask;

import java.util.ArrayList;
import java.util.List;

/**
 *  The NAOLoggerManager class queues logger tasks on the logger engine and forwards the
 *  logger events to the internal listener on the main thread.
 */
public class NAOLoggerManager implements LoggerNaoLocationListener {
    public NaoInternalClient loggerEngine;

    public NAOInternalListener internalListener;

    public Handler handler;

    /**
     *
     * @param context the application's main context
     * @param naoServiceClass the service class that the loggerEngine will use
     * @param listener internal listener which will get the logger events
     * @param sensorListener sensor callback listener which will be used to request sensor actions.
     */
    public NAOLoggerManager(Context context, Class<?> naoServiceClass, NAOInternalListener listener, NAOSensorsListener sensorListener) {
        // The handler must exist before the engine, which receives it; all callbacks below are
        // posted to the main looper through it.
        handler = new Handler(context.getMainLooper());

        loggerEngine = new NaoInternalClient(context, naoServiceClass, this, handler, sensorListener);
        // Assigned after the engine is created; events that arrive earlier are dropped by the null
        // checks below.
        this.internalListener = listener;
    }

    /**
     * Tells the loggerEngine to record a marker.
     * @param time the timestamp of the marker
     * @param latitude the specified latitude
     * @param longitude the specified longitude
     * @param floor the specified floor
     * @param levels the specified levels
     */
    public void recordMarker(long time, double latitude, double longitude, double floor, int levels) {
        // The task takes longitude before latitude, the reverse of this method's parameter order.
        loggerEngine.executor.execute(new UserLocationTask(loggerEngine, time, longitude, latitude,
                 floor, levels));
    }
    /**
     * Starts the logging process.
     * @param logName name of the file to record.
     * @param saveMemsData boolean specifying if the MEMS data should be part of the recording
     */
    public void startLogging(String logName, boolean saveMemsData) {
        loggerEngine.executor.execute(new StartLoggingTask(loggerEngine, saveMemsData, logName));
    }


    /**
     * Tells the loggerEngine to start the measurement loop.
     * **/
    public void startMeasurementLoop() {
        loggerEngine.executor.execute(new StartContextTask(loggerEngine));
    }

    /**
     * Stops listening.
     * **/
    public void stopListening() {
        loggerEngine.executor.execute(new UnregisterClientTask(loggerEngine));
    }


    /**
     * Stops the logging process.
     * **/
    public void stopLogging() {
        loggerEngine.executor.execute(new StopLoggingTask(loggerEngine));
    }



    /**
     * Tells the loggerEngine to enable or disable the sensors
     * @param wifiEnable specifies if the WiFi must be enabled
     * @param bleEnable specifies if the BLE must be enabled
     * @param memsEnable specifies if the MEMS must be enabled
     * @param cellIdEnable specifies if the cellular technologies must be enables
     */
    public void switchSensors(boolean wifiEnable, boolean bleEnable, boolean memsEnable,
                              boolean cellIdEnable) {
        loggerEngine.executor.execute(new SensorsToggleTask(loggerEngine, wifiEnable, bleEnable, memsEnable, cellIdEnable));
    }


    public void startListeningSensors(String apiKey, boolean isWifiEnabled, boolean startServiceContext) {
        // Passes this manager as the listener, so engine events come back through the callbacks
        // below.
        loggerEngine.executor.execute(new RegisterListenerTask(loggerEngine, startServiceContext, apiKey, isWifiEnabled, this));
    }



    public void synchronize(String apiKey, NAOSyncListener syncListener) {
        loggerEngine.executor.execute(new SyncDataTask(loggerEngine, apiKey, syncListener));
    }

    /**
     * Runs on the calling thread, not through the executor, and reads the geofence polygons for
     * nativeId straight from the service manager.
     */
    public List<CGeofencePolygon> regionsOfAllActiveAlerts(String nativeId) {
        return NaoServiceManager.getService().getNaoContext().serviceManager.getGeofencePolygons(nativeId);
    }

    @Override
    public void NotifyBleBeaconsNumberUpdate(final int num) {
        if (internalListener != null) {
            // internalListener is a public field that may be cleared between post and run, so it
            // is checked again on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onBleBeaconsNumberChanged(num);
                    }
                }
            });
        }
    }

    @Override
    public void NotifyWifiAPsNumberUpdate(final int num) {
        if (internalListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onWifiAPsNumberChanged(num);
                    }
                }
            });
        }
    }

    @Override
    public void deviceHasLimitedAccuracy() {
        if (internalListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.deviceHasLimitedAccuracy();
                    }
                }
            });
        }
    }
    @Override
    public void onError(final NAOERRORCODE errorCode, final String message) {
        if (internalListener != null) {
            // Errors reach the listener on the main thread, after any events already posted
            // through the same handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onError(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * This event is not forwarded to internalListener.
     */
    @Override
    public void onUnrecoverableError() {
    }

    @Override
    public void onNewNativeBleListArray(final ArrayList<LoggerBeaconData> bleList){
        if (internalListener != null) {
            // The list is handed over by reference; changes made to it after posting are seen by
            // the listener.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onBleListChanged(bleList);
                    }
                }
            });
        }
    }
    @Override
    public void onNewNativePdbFilteredBleListArray(final ArrayList<LoggerBeaconData> bleList){
        if (internalListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onFilteredBleListChanged(bleList);
                    }
                }
            });
        }
    }

    @Override
    public void onReplayComplete() {
        if (internalListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onReplayComplete();
                    }
                }
            });
        }
    }
}
