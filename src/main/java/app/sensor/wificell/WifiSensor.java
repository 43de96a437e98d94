/*
 * Runs a Wi-Fi scanning sensor on its own looper thread. The constructor starts that thread, and
 * run() creates the static WifiHandler; start2, stop2 and reset then post message codes 2, 3 and 4
 * to it. Starting registers receivers for scan results, supplicant state and network state, takes
 * a Wi-Fi lock and launches a scan. Each launch queues code 1 one second later, and each
 * scan-results broadcast calls processScan. processScan fills the shared scanData, passes it to
 * the data sink and observer once dataReady is set, empties it and launches the next scan.
 * sensorType holds the state (0 idle, -1 no WifiManager, 1 stopped, 2 running), and most state
 * changes happen under the instance lock.
 */
package app.sensor.wificell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;

import app.beacon.PacketMarker;
import app.beacon.SensorWorker;
import app.beacon.WifiScanResults;
import app.nao.tasks.SensorsManager;
import app.device.net.RadioController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects Wifi scan data and reports it to the sensor observer.
 */
public class WifiSensor extends SensorWorker {
    /**
     * These three registration flags are static and shared by every instance. A receiver already
     * marked registered is skipped at start until a stop clears its flag.
     */
    public static boolean supplicantReceiverRegistered = false;
    public static boolean netStateReceiverRegistered = false;
    public static boolean scanReceiverRegistered = false;
    /**
     * Static, so each run() overwrites it. The handler built by the latest thread receives
     * messages from every instance's start2, stop2 and reset().
     */
    public static WifiHandler handler = null;
    //BroadcastReceiver declarations
    public IntentFilter scanFilter = null;
    public IntentFilter supplicantFilter = null;
    public IntentFilter stateFilter = null;
    //Wifi resources
    public WifiManager wifiManager = null;
    //accounting info
    public long lastStateTime = 0;
    /**
     * -1 means no report has been made yet. processScan sets it to the time since lastStateTime,
     * and needsScan refuses a forced scan while it is under 10000 ms.
     */
    public long connectedDuration = -1;
    /**
     * Time the last results broadcast was processed; it is copied into scanData.lastSeen.
     */
    public long scanTime = 0;
    /**
     * Set by every launchScan3 call. processScan stamps it into scanData.scanTime, and reset()
     * counts its 5 s wait from it.
     */
    public long lastScanStart = 0;
    //Last data report time
    public long lastNotifyTime = 0;
    //Data structure to hold the last scan results
    public WifiScanResults scanData = null;
    //Resources from the Power Manager
    public WifiManager.WifiLock wifiLock = null;
    //Receiver to get the Wifi scan results from the OS
    public ScanReceiver scanReceiver = null;
    //Receiver for tracking the Supplicant state (WPA)
    public SupplicantStateReceiver supplicantReceiver = null;
    //Receiver for tracking net state
    public NetStateReceiver netStateReceiver = null;
    /**
     * Set by handler code 1 one second after a launch. processScan reports and relaunches only
     * while it is true, then clears it.
     */
    public boolean dataReady = false;
    /**
     * Set by reset() when it posts code 4. It is cleared when code 4 runs, or when a non-empty
     * scan arrives first and the queued reset is dropped.
     */
    public boolean resetPending = false;
    public PacketMarker dataSink = null;
    /**
     * Configurations turned off by disableOtherNetworks; restoreNetworks re-adds them and then
     * sets this to null.
     */
    public ArrayList<WifiConfiguration> savedNetworks = null;

    public boolean optimizeEnabled = false;
    /**
     * True between disableOtherNetworks and restoreNetworks, so a second call to either one does
     * nothing.
     */
    public boolean disabled = false;
    /**
     * Set while processScan forces the state change pause, so that round does not also call
     * launchScan3.
     */
    public boolean scanSuspended = false;
    public String lastBssid = null;
    public PhoneStateListener phoneListener = null;

    /**
     * Constructor
     *
     * @param ctx - context
     * @param obs - Sensor Observer
     * @param cellOptimEnabled - whether the network optimization is enabled
     */
    public WifiSensor(ContextWrapper ctx, ISensorObserver obs, boolean cellOptimEnabled) {

        super();

        observer = obs;
        context = ctx;

        // The service is taken from the application context. If it is null, sensorType stays -1,
        // run() leaves it there, and every start request is refused with a "not ready" log.
        wifiManager = (WifiManager) ctx.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);

        // idle
        WifiSensor.super.sensorType = 0;

        if (wifiManager == null) {
            // not initialized
            WifiSensor.super.sensorType = -1;
        }


        // run() reads this flag to decide whether to create the data-state listener, and handler
        // code 2 applies it through setOptimized.
        optimizeEnabled = cellOptimEnabled;

        lastStateTime = System.currentTimeMillis();

        // The handler only exists after this thread reaches run(). Calling start2 right after
        // construction can therefore find the static handler not yet set by this thread.
        thread = new Thread(this);
        thread.setName(new StringBuilder().append("WS").append("_Thread").toString());
        thread.start();
    }

    /**
     * Process and time mark the last scan data; when data is ready it is
     * reported and a new scan is launched.
     */
    public void processScan(boolean generateEvent) {
        // The same instance monitor is used by launchScan3, setOptimized and the setup block in
        // run(). ScanReceiver calls this from broadcast delivery (the main thread by default),
        // while code 1 calls it from the handler thread.
        synchronized (this) {
            // running
            if (sensorType == 2) {
                // True when called from ScanReceiver, which appends the current results. False
                // when called from code 1, which only reports.
                if (generateEvent) {
                    scanTime = System.currentTimeMillis();
                    if (scanData != null) {

                        List<ScanResult> results = wifiManager.getScanResults();
                        if (results != null) {
                            for (int i = 0; i < results.size(); i++) {
                                // Results are appended, not replaced. launchScan3 and the report
                                // step below clear the list, so it holds what arrived since the
                                // last launch.
                                scanData.networks.add(scanData.new NetworkEntry(results.get(i)));
                            }
                            // Example: a launch at t=1000 and a broadcast at t=3200 give scanTime
                            // 1000 and lastSeen 3200.
                            scanData.scanTime = lastScanStart;
                            scanData.lastSeen = scanTime;
                        }

                    }
                    // A non-empty scan while a reset is queued drops the queued code 4. Clearing
                    // the flag lets reset() post again later.
                    if (resetPending && scanData != null && scanData.size() > 0) {
                        if (handler != null) {
                            handler.removeMessages(4);
                        }
                        resetPending = false;
                        Log.restricted(WifiSensor.class.getName(), "Removing pending MSG_RESET messages from the queue");
                    }
                }
                // If the broadcast arrives before code 1, code 1 finds a non-empty buffer and
                // calls back here. If code 1 comes first with an empty buffer, the report waits
                // for the next broadcast.
                if (dataReady) {
                    // lastStateTime is set at construction and after each forced scan, so this
                    // measures time since the later of the two.
                    connectedDuration = System.currentTimeMillis() - lastStateTime;
                    // data and scanData are the same object, so the clearing below empties the
                    // buffer that was just handed on.
                    WifiScanResults data = scanData;

                    if (dataSink != null) {
                        ((SensorsManager) dataSink).addScanData(data);
                    }
                    if (observer != null) {
                        observer.notifyOfNewData(TSENSORTYPE.WIFI, scanData.toBytes());
                    }


                    lastNotifyTime = System.currentTimeMillis();

                    // All fields are reset before any relaunch, so the next report starts from an
                    // empty list.
                    dataReady = false;
                    data.scanTime = 0;
                    data.lastSeen = 0;
                    data.networks.clear();


                    try {

                        // When a stronger access point of the same network is visible, the state
                        // is toggled through onStateChanged with 1 then 0, 2.5 s apart. This
                        // happens while the instance lock is held. lastStateTime then restarts, so
                        // the 10 s guard in needsScan applies again.
                        if (needsScan()) {
                            //Force a scan
                            try {

                                scanSuspended = true;
                                onStateChanged(1, 0);
                                Thread.sleep(2500L);
                                onStateChanged(0, 0);
                                lastStateTime = System.currentTimeMillis();

                            } catch (InterruptedException e) {
                                Log.alwaysError(getClass().getName(), e.toString());
                            }


                        }

                        //printing if the BSSID changed during the scan
                        if (lastBssid == null) {
                            // Starting from an empty string makes the first associated BSSID
                            // differ, so it is logged once.
                            lastBssid = new String();
                        }
                        if (lastBssid != null) {

                            // Logs only while the supplicant is ASSOCIATED or COMPLETED and the
                            // BSSID differs, ignoring case. The new BSSID is then remembered.
                            if (wifiManager != null && wifiManager.getConnectionInfo() != null
                                    && wifiManager.getConnectionInfo().getSupplicantState() != null &&
                                    ((wifiManager.getConnectionInfo().getSupplicantState().equals(SupplicantState.ASSOCIATED)) ||
                                            (wifiManager.getConnectionInfo().getSupplicantState().equals(SupplicantState.COMPLETED)))
                                    && wifiManager.getConnectionInfo().getBSSID() != null && !lastBssid.equalsIgnoreCase(wifiManager.getConnectionInfo().getBSSID())) {

                                Log.alwaysWarn(getClass().getName(), lastBssid
                                        + " - [ " + wifiManager.getConnectionInfo().getBSSID() + " ]");

                                lastBssid = wifiManager.getConnectionInfo().getBSSID();
                            }

                        }
                    } catch (NullPointerException ex) {
                        // getConnectionInfo is read many times in this block. A
                        // NullPointerException anywhere in it is logged, and the relaunch below
                        // still runs.
                        Log.alwaysError(WifiSensor.class.getName(), ex.toString());
                    }
                    if (!scanSuspended) {
                        launchScan3();
                    }
                    scanSuspended = false;
                }
            }
        }
    }


    /**
     * Clears the buffer, records the launch time and asks the system for a scan. On success it
     * queues code 1 for 1000 ms later. Returns true only if startScan succeeded and that message
     * was queued; a null WifiManager leaves the result false. The nested call from processScan
     * re-enters the same monitor, which Java allows.
     */
    public final synchronized boolean launchScan3() {
        boolean err = false;
        if (scanData != null) {
            scanData.scanTime = 0;
            scanData.lastSeen = 0;
            scanData.networks.clear();
        }

        lastScanStart = System.currentTimeMillis();
        if (wifiManager != null) {
            err = wifiManager.startScan();
            if (err == false) {
                Log.restricted(WifiSensor.class.getName(), "Error in launchScan(): mWifiMng.startScan() failed!");

            }
        }
        if (handler == null) {
            Log.restricted(WifiSensor.class.getName(), "Error in launchScan(): mWifiCollectorHandler is null!");
            // Without a handler no collect message can be posted, so the launch counts as failed
            // even if startScan succeeded.
            err = false;
        }
        if (err != false) {
            try {
                // Sleeps 100 ms while still holding the instance lock before posting the collect
                // message.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            // collect the results one second after the scan launch
            Message msg = Message.obtain(handler, 1);
            err = false;
            if (msg != null) {
                // sendMessageDelayed returns false if the handler's looper has quit, which also
                // marks the launch failed.
                err = handler.sendMessageDelayed(msg, 1000L);
            }
        }

        if (err == false) {
            Log.alwaysError(WifiSensor.class.getName(), "Error: cannot start a new wifi scan!");
        }


        return err;
    }

    /**
     * set the Looper thread
     */
    @Override
    public void run() {
        // The looper is prepared on this thread, so the WifiHandler created next handles all
        // message codes here.
        Looper.prepare();
        looper = Looper.myLooper();
        handler = new WifiHandler(this);

        // mode is 1 while not collecting. Code 2 sets it to 0 and code 3 sets it back to 1;
        // reset() acts only while it is 0.
        mode = 1;
        synchronized (this) {

            // idle
            if (sensorType == 0) {
                // The data-state listener is created only here, at thread start, and only if
                // optimisation was requested at construction; each start registers it again and
                // each stop releases it.
                if (optimizeEnabled) {
                    phoneListener = new DataStateListener(this);
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
                }
                if (wifiManager != null) {
                    wifiManager.isWifiEnabled();

                }
                // stopped
                sensorType = 1;
            }

        }

        // Blocks this thread, dispatching handler messages for as long as the looper runs.
        Looper.loop();
    }


    /**
     * Asks the handler thread to allocate the resources and start scanning.
     *
     * @return false if the handler is not ready
     */
    @Override
    public boolean start2() {
        // Returns true whenever a handler exists, not whether the start succeeded. Success shows
        // only as sensorType reaching 2 once code 2 has run.
        boolean ret = false;
        if (handler != null) {
            handler.sendEmptyMessage(2);
            ret = true;
        }
        return ret;
    }


    /**
     * de-ref
     */
    @Override
    public void finalize() {
        dataSink = null;
        context = null;
        wifiManager = null;
    }

    /**
     * terminates the scanning and releases resources
     */
    @Override
    public void stop2() {
        // After posting code 3, waits up to 10 polls of 20 ms (200 ms at most) while sensorType is
        // still 2. It returns after that even if the handler has not finished.
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
        try {
            for (int i = 0; i < 10 && sensorType == 2; i++) {
                Thread.sleep(20);
            }            //allow thread to process msg
        } catch (InterruptedException e) {
        }
    }

    /**
     * check if Wifi is enabled
     *
     * @return the result
     */
    @Override
    public boolean isActive() {
        // Reports whether the Wi-Fi radio is enabled; isRunning, by contrast, reports whether
        // scanning is in state 2.
        return wifiManager == null ? false : wifiManager.isWifiEnabled();
    }

    @Override
    public boolean isRunning() {
        boolean running = false;
        if (sensorType == 2) {
            running = true;
        }
        return running;
    }

    /**
     * pause, resume, setPowerMode and setConfigParam ignore their input and change nothing.
     */
    @Override
    public void pause() {
        return;
    }

    @Override
    public void resume() {
        return;
    }


    @Override
    public void setPowerMode(TSENSORPOWERMODE pwrMode) {
        return;
    }


    @Override
    public void setConfigParam(SensorConfigParam param) {
        return;
    }

    /**
     * Always stores the flag, but applies it to the saved networks only when stopped or running (1
     * or 2). In states 0 or -1 only the flag changes, and code 2 applies it at start.
     */
    public synchronized void setOptimized(boolean enable) {
        optimizeEnabled = enable;
        // stopped or running
        if (sensorType == 1 || sensorType == 2) {
            if (enable == true) {
                disableOtherNetworks();
            } else {
                restoreNetworks();
            }
        }

        Log.restricted(WifiSensor.class.getName(), new StringBuilder().append("ws_optim=").append(optimizeEnabled).append(" disabled=").append(disabled).toString());

    }

    /*
     * Inherited method from SensorWorker
     */
    @Override
    public void start() {

        Log.alwaysWarn(WifiSensor.class.getName(), "Starting Wifi sensors from native .....");
        if (started) return;
        // 0 is the same value the forced-scan and reset paths pass after 1 when they resume.
        onStateChanged(0, 0);

    }


    @Override
    public void stop() {

        Log.alwaysWarn(WifiSensor.class.getName(), "Stoping Wifi sensors from native .....");
        if (started) return;
        onStateChanged(1, 0);
    }


    /**
     * Returns true only when all of these hold: connection info and supplicant state exist, the
     * state is not ASSOCIATED, RSSI is at or below -70, and a scan result for the same SSID shows
     * a different BSSID with a stronger level. Example: connected to BSSID A at -78 while B on
     * that SSID shows -65 gives true. If connectedDuration is 6000, the result becomes false.
     */
    public final boolean needsScan() {
        boolean ret = false;

        if (wifiManager == null) {
            return ret;  //no need to scan
        }
        if (wifiManager.getConnectionInfo() == null) {
            return ret;  //no need to scan
        }
        //check if in between of an association
        SupplicantState supState = wifiManager.getConnectionInfo().getSupplicantState();
        if (supState == null) return ret;  //no need to scan
        if (supState.equals(SupplicantState.ASSOCIATED)) {
            return ret;
        }
        // Example: RSSI -69 returns false at once; -70 goes on to the comparison.
        if (wifiManager.getConnectionInfo().getRssi() > -70) { //good enough level
            return ret;  //no need to scan pick-up
        }
        //check if there is a better connection option
        List<ScanResult> results = wifiManager.getScanResults();
        String connSsid = wifiManager.getConnectionInfo().getSSID();
        // The connection SSID may be wrapped in double quotes, while scan results carry it bare.
        // The quotes are stripped only if the value has at least two characters and a quote at
        // both ends, e.g. "office" in quotes becomes office.
        if (connSsid != null && connSsid.length() > 1 && connSsid.startsWith("\"") && connSsid.endsWith("\"")) {
            connSsid = connSsid.substring(1, connSsid.length() - 1);
        }
        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).SSID.equals(connSsid)) {
                    //must be greater because level is negative
                    //must also have a different bssid
                    if (!results.get(i).BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
                        if ((results.get(i).level > wifiManager.getConnectionInfo().getRssi())) {
                            ret = true; //a better access point of the same network is visible
                            break;
                        }
                    }
                }
            }
        }
        // -1 means no report has been made yet. The 10 s guard applies only once processScan has
        // measured a duration.
        if (connectedDuration != -1) {
            if (connectedDuration < 10000) { //we need at least 10s
                ret = false;
            }
        }
        return ret;
    }


    /*
     * Disable every configured network that is not already disabled and keep
     * them so that restoreNetworks() can add them back.
     */
    public final void disableOtherNetworks() {
        if (wifiManager != null && !disabled) {
            //Disconnect for the duration of disabling
            if (wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED ||
                    wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.ASSOCIATING ||
                    wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.FOUR_WAY_HANDSHAKE ||
                    wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.GROUP_HANDSHAKE) {

                wifiManager.disconnect();
            }
            // The list is replaced before reading. If getConfiguredNetworks returns null, the
            // method returns with the list empty and disabled still false, so a later call tries
            // again.
            savedNetworks = new ArrayList<WifiConfiguration>();
            List<WifiConfiguration> wifiCfgList = wifiManager.getConfiguredNetworks();
            if (wifiCfgList == null) {
                return;
            }
            WifiConfiguration wifiCfg;
            for (int i = 0; i < wifiCfgList.size(); i++) {
                wifiCfg = wifiCfgList.get(i);
                // Only networks not already disabled are saved and turned off. Restoring therefore
                // re-adds just those, and networks disabled beforehand stay disabled.
                if (wifiCfg.status != WifiConfiguration.Status.DISABLED) {
                    //store
                    savedNetworks.add(wifiCfg);
                    Log.alwaysWarn(WifiSensor.class.getName(), new StringBuilder().append("DBG: disable network :").append(wifiCfg.SSID).append("  id:").append(wifiCfg.networkId).toString());
                    wifiManager.disableNetwork(wifiCfg.networkId);
                }
            }
            wifiManager.saveConfiguration();
            disabled = true;
        }
    }

    /*
     * Restore the networks that have been previously disabled.
     */
    public final void restoreNetworks() {
        // Each saved configuration is re-added, and the id returned by addNetwork is enabled
        // without connecting. A negative id skips that network. The list is then dropped, the flag
        // cleared and a reassociation requested.
        if (wifiManager != null && disabled) {
            int netID = -1;
            if (savedNetworks != null) {
                for (WifiConfiguration wifiCfg : savedNetworks) {
                    netID = wifiManager.addNetwork(wifiCfg);
                    Log.alwaysWarn(WifiSensor.class.getName(), new StringBuilder().append("DBG: add network :").append(wifiCfg.SSID).append("  id:").append(netID).toString());

                    if (netID >= 0) { //if operation was successful do not connect automatically
                        wifiManager.enableNetwork(netID, false /*do not connect*/);
                    }
                }
            }
            wifiManager.saveConfiguration();
            savedNetworks = null;
            disabled = false;

            wifiManager.reassociate();
        }

    }


    /*
     * Inherited method from SensorWorker
     */
    @Override
    public void reset() {
        // Acts only while collecting (mode 0), and only once until resetPending clears. Example: a
        // launch 1800 ms ago posts code 4 with a 3200 ms delay; one 6000 ms ago posts it at once.
        if (mode == 0 && !resetPending) {
            resetPending = true;
            long ms = System.currentTimeMillis() - lastScanStart;
            // the reset waits at least 5 s after the last scan launch
            if (ms >= 5000L) {
                Log.restricted(WifiSensor.class.getName(), "MSG_RESET message posted");
                handler.sendEmptyMessage(4);
            } else {
                long delay = 5000L - ms;
                Log.restricted(WifiSensor.class.getName(), new StringBuilder().append("MSG_RESET message posted with a ").append(delay).append("ms delay").toString());
                handler.sendEmptyMessageDelayed(4, delay);
            }
        }
    }

    /**
     * Broadcast receiver to receive results from Wifi scan.
     */
    public class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Every scan-results broadcast appends the current results and may trigger a report.
            // The instance lock in processScan serializes this with the handler thread.
            boolean forScan = true;
            processScan(forScan);
        }
    }

    /**
     * Broadcast receiver to receive results from Wifi WPA supplicant state.
     */
    public class SupplicantStateReceiver extends BroadcastReceiver {
        /**
         * The previous supplicant state. Only a COMPLETED to DISCONNECTED transition calls
         * reset(); every other transition just replaces this value.
         */
        public SupplicantState lastState = null;

        @Override
        public void onReceive(Context c, Intent intent) {

            SupplicantState sState = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            if (lastState != null && lastState == SupplicantState.COMPLETED &&
                    sState == SupplicantState.DISCONNECTED) {
                reset();
            }
            lastState = sState;
        }
    }

    /**
     * Broadcast receiver to receive results from the Network State Changes.
     */
    public class NetStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(
                    WifiManager.EXTRA_NETWORK_INFO);
            Log.restricted(NetStateReceiver.class.getName(), new StringBuilder().append("Net state --> ").append(info.getState().name()).toString());
        }
    }


    /**
     * Holds its sensor through a weak reference, so the handler does not keep it reachable.
     * Messages that arrive after the sensor is collected are ignored.
     */
    public static class WifiHandler extends Handler {
        public WeakReference<WifiSensor> owner;

        @Override
        public void handleMessage(Message msg) {
            WifiSensor sensor = owner.get();

            if (msg == null || sensor == null) {
                return;
            }
            // Codes: 2 starts collecting, 1 marks scan results due, 3 stops, 4 resets the Wi-Fi
            // connection.
            switch (msg.what) {
                // start collecting
                case 2: {
                    if (sensor.wifiManager != null) {
                        sensor.wifiManager.isWifiEnabled();
                    }
                    int state = sensor.sensorType;
                    // Sets up only from the stopped state 1. In state 2 any further queued start
                    // messages are removed; any other state logs "not ready".
                    if (state == 1) {
                        sensor.wifiLock = sensor.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "com.telmeno.Nao");
                        // A lock that is not reference counted is freed by the single release in
                        // code 3, however many times it was acquired.
                        sensor.wifiLock.setReferenceCounted(false);
                        sensor.scanData = new WifiScanResults();

                        // Runs while sensorType is still 1, so setOptimized actually disables or
                        // restores networks here.
                        sensor.setOptimized(sensor.optimizeEnabled);

                        if (sensor.phoneListener != null && sensor.context != null) {
                            ((TelephonyManager) sensor.context.getSystemService(Context.TELEPHONY_SERVICE)).listen(sensor.phoneListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
                        }
                        if (sensor.wifiLock != null && !sensor.wifiLock.isHeld()) {
                            try {
                                sensor.wifiLock.acquire();
                            } catch (Exception e) {
                                Log.alwaysWarn(WifiSensor.class.getName(), "cannot acquire Wifi Lock : " + e);
                            }

                        }

                        //Setup receivers
                        sensor.scanFilter = new IntentFilter();
                        sensor.scanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                        //Setup supplicant receiver and filter
                        sensor.supplicantFilter = new IntentFilter();
                        sensor.supplicantFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                        sensor.stateFilter = new IntentFilter();
                        sensor.stateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        //Create the receivers for state information
                        sensor.scanReceiver = sensor.new ScanReceiver();
                        sensor.supplicantReceiver = sensor.new SupplicantStateReceiver();
                        sensor.netStateReceiver = sensor.new NetStateReceiver();


                        // Each registration is skipped when its static flag is already set, and
                        // the flag is set right after registering.
                        if (sensor.context != null
                                && sensor.scanFilter != null
                                && !scanReceiverRegistered) {

                            sensor.context.registerReceiver(sensor.scanReceiver, sensor.scanFilter);
                            scanReceiverRegistered = true;

                        }
                        if (sensor.context != null && sensor.supplicantFilter != null
                                && !supplicantReceiverRegistered) {

                            sensor.context.registerReceiver(sensor.supplicantReceiver,
                                    sensor.supplicantFilter);
                            supplicantReceiverRegistered = true;

                        }
                        if (sensor.context != null && sensor.stateFilter != null
                                && !netStateReceiverRegistered) {

                            sensor.context.registerReceiver(sensor.netStateReceiver,
                                    sensor.stateFilter);
                            netStateReceiverRegistered = true;

                        }
                        // One launch plus up to nine retries, one second apart, blocking this
                        // thread for about 9 s at most. The sensor is marked running whatever the
                        // result.
                        boolean ret = sensor.launchScan3();
                        for (int i = 0; i < 9 && ret == false; i++) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            ret = sensor.launchScan3();
                        }

                        // State 2 lets processScan run; mode 0 lets reset() post.
                        sensor.sensorType = 2;
                        sensor.mode = 0;
                    } else if (state == 2) {
                        handler.removeMessages(2);
                    } else {
                        Log.alwaysWarn(WifiSensor.class.getName(), "cannot start Wifi scanner (not ready)");
                    }
                    break;
                }
                case 1:
                    /* A scan launch has been completed, collect the results */
                    sensor.dataReady = true;
                    if (sensor.scanData != null && sensor.scanData.size() > 0) {
                        sensor.processScan(false);
                    }
                    break;
                // stop collecting
                case 3:
                    // Removes queued collect, reset, start and stop messages so none of them runs
                    // after this teardown.
                    if (handler != null) {
                        handler.removeMessages(1);
                        handler.removeMessages(4);
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                        sensor.dataReady = false;
                    }
                    // Teardown happens only from state 2. Each receiver's static flag is cleared
                    // only after a successful unregister; an IllegalArgumentException is logged
                    // and leaves the flag set.
                    if (sensor.sensorType == 2) {
                        if (sensor.scanReceiver != null && scanReceiverRegistered && sensor.context != null) {
                            try {
                                sensor.context.unregisterReceiver(sensor.scanReceiver);
                                scanReceiverRegistered = false;
                            } catch (IllegalArgumentException e) {
                                Log.alwaysError(ScanReceiver.class.getName(), e.toString());
                            }
                        }

                        if (sensor.supplicantReceiver != null && supplicantReceiverRegistered && sensor.context != null) {
                            try {
                                sensor.context.unregisterReceiver(sensor.supplicantReceiver);
                                supplicantReceiverRegistered = false;
                            } catch (IllegalArgumentException e) {
                                Log.alwaysError(SupplicantStateReceiver.class.getName(), e.toString());
                            }
                        }

                        if (sensor.netStateReceiver != null && netStateReceiverRegistered) {
                            try {
                                sensor.context.unregisterReceiver(sensor.netStateReceiver);
                                netStateReceiverRegistered = false;
                            } catch (IllegalArgumentException e) {
                                Log.alwaysError(NetStateReceiver.class.getName(), e.toString());
                            }
                        }
                        if (sensor.wifiLock != null && sensor.wifiLock.isHeld()) {
                            sensor.wifiLock.release();
                        }
                        if (sensor.phoneListener != null && sensor.context != null) {
                            ((TelephonyManager) sensor.context.getSystemService(Context.TELEPHONY_SERVICE)).listen(sensor.phoneListener, PhoneStateListener.LISTEN_NONE);
                        }

                        // Runs while sensorType is still 2, so the saved networks are restored. It
                        // also stores false in optimizeEnabled, so a later start disables networks
                        // only if setOptimized(true) is called again.
                        sensor.setOptimized(false);
                        sensor.scanData = null;
                        sensor.scanReceiver = null;
                        sensor.supplicantReceiver = null;
                        sensor.netStateReceiver = null;
                        sensor.scanFilter = null;
                        sensor.supplicantFilter = null;
                        sensor.stateFilter = null;
                        sensor.wifiLock = null;
                        sensor.sensorType = 1;
                        sensor.mode = 1;
                    } else {
                        Log.alwaysWarn(WifiSensor.class.getName(), "cannot stop Wifi scanner (not running)");
                    }
                    break;
                // reset the Wifi connection
                case 4: {
                    // When the radio is off the message is dropped without clearing resetPending.
                    if (sensor.wifiManager != null && !sensor.wifiManager.isWifiEnabled()) {
                        break;
                    }
                    Log.restricted(WifiSensor.class.getName(), "reset lvl1");
                    int state = sensor.sensorType;
                    if (state == 2) {
                        // Like the forced scan in processScan, the reset is bracketed by
                        // onStateChanged with 1 before and 0 after.
                        sensor.onStateChanged(1, 0);
                        boolean bssidExists = true;

                        // bssidExists stays true when connection info is null or the supplicant is
                        // COMPLETED. Any other state cycles the radio off and on through
                        // RadioController, each step under the manager's monitor.
                        if (sensor.wifiManager.getConnectionInfo() != null) {
                            if (sensor.wifiManager.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED) {
                                bssidExists = false;
                            }
                        }

                        if (!bssidExists) {
                            Log.restricted(WifiSensor.class.getName(), "reset lvl2");
                            synchronized (sensor.wifiManager) {
                                RadioController.disableWifi(sensor.context);
                            }

                            if (sensor.context == null) {
                                Log.alwaysError(WifiSensor.class.getName(), "Error turnWifiOn : ContextWrapper is null!");

                            } else {
                                synchronized (sensor.wifiManager) {
                                    RadioController.enableWifi(sensor.context);
                                }
                            }

                        }
                        if (state == 2) {
                            sensor.onStateChanged(0, 0);
                        }
                        sensor.resetPending = false;
                    }
                    break;
                }
                default:
                    Log.alwaysError(WifiHandler.class.getName(), "Unexpected message!");

            }
        }

        public WifiHandler(WifiSensor owner) {
            this.owner = new WeakReference<WifiSensor>(owner);
        }

    }


}
