/*
 * Acts as the app's internal client of the positioning SDK. The constructor starts the SDK service
 * and builds a SensorRequestHandler over the caller's UI handler and a wrapped context. SDK
 * callbacks for errors and translated BLE beacon lists are passed straight to the single
 * LoggerNaoLocationListener. The Runnable tasks in this package hold an instance as their owner
 * and report a missing SDK context through its listener field.
 */
package app.nao.tasks;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.naosdk.api.INAOInternalClient;
import com.telmeno.naosdk.api.LoggerBeaconData;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NaoInternalClient extends INAOInternalClient {


    public Handler handler;
    /**
     * Each instance gets its own single-thread executor, so any work submitted to it runs one task
     * at a time in submission order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public SensorRequestHandler internalClient;

    public ContextWrapper contextWrapper;
    public LoggerNaoLocationListener listener;
    /**
     * Read on every getMonitoredSensors call, so changing it affects only the sensor lists built
     * afterwards.
     */
    public boolean monitorBle = true;

    public NaoInternalClient(Context context, Class<?> serviceClass, LoggerNaoLocationListener listener, Handler uiHandler, NAOSensorsListener sensorsListener) {
        this.handler = uiHandler;
        this.listener = listener;
        this.contextWrapper = new ContextWrapper(context);

        // The service is started before the SensorRequestHandler is built, so the handler is
        // created with the service already requested.
        NaoServiceManager.startService(context, serviceClass);
        this.internalClient = new SensorRequestHandler(handler, sensorsListener, contextWrapper);
    }

    @Override
    public void onError(NAOERRORCODE errorCode, String msg) {
        listener.onError(errorCode, msg);
    }

    /**
     * Defines what sensors to monitor.
     */
    @Override
    public ArrayList<TSENSORTYPE> getMonitoredSensors() {
        // A new list is built on each call: [BLE] when monitorBle is true, or an empty list when
        // it is false.
        ArrayList<TSENSORTYPE> monitoredSensors = new ArrayList<TSENSORTYPE>();
        if (monitorBle) {
            monitoredSensors.add(TSENSORTYPE.BLE);
        }
        return monitoredSensors;
    }

    /**
     * Forwards the translated PDB-filtered BLE list to the listener.
     */
    @Override
    public void onPdbFilteredBleListTranslated(ArrayList<LoggerBeaconData> fromNative) {
        listener.onNewNativePdbFilteredBleListArray(fromNative);
    }

    /**
     * Forwards the translated BLE list to the listener.
     */
    @Override
    public void onBleListTranslated(ArrayList<LoggerBeaconData> fromNative) {
        listener.onNewNativeBleListArray(fromNative);
    }
}
