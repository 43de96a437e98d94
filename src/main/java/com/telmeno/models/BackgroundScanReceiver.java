/*
 * Handles the broadcast delivered by a background BLE scan. It loads the BeaconController subclass
 * named in preferences and parses each scan record as an iBeacon to get its proximity UUID as hex.
 * For all-match callbacks it forwards the result to the WakeUpScanManager listeners and marks the
 * UUID's area as entered with a timestamp. When exactly one area is entered and no enter has been
 * flagged, it triggers the region enter: it starts coverage, notifies listeners and schedules the
 * lost-beacon alarm. Otherwise it expires old areas and may trigger the region exit.
 */
package com.telmeno.models;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.controllers.AndroidCoverageService;

import app.beacon.BeaconAreaStore;
import app.beacon.BeaconController;
import app.beacon.RegionListener;
import app.beacon.RegionTriggerState;
import app.coverage.WakeUpScanManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Receives the intent from a background Bluetooth scan.
 */
public class BackgroundScanReceiver extends BroadcastReceiver {

    /**
     * Masks the byte to its unsigned value in 0..255; for example, byte -1 (0xFF) gives 255. The
     * shift by zero leaves the value unchanged.
     */
    private int getInt(byte[] bytes, int num) {
        return (bytes[num] & 255) >> 0;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        // A missing callback-type extra yields -1, meaning the intent carries no scan delivery, so
        // nothing is processed.
        int callbackType = receivedIntent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
        if (callbackType == -1) {
            return;
        }
        // With no stored class name the broadcast is ignored.
        String receiverStr = PrefHelper.get(context, PrefHelper.PREF_BACKGROUND_SCAN_RECEIVER, null);
        if(receiverStr != null){
            BeaconController controller = null;
            try {
                // The named class needs a no-argument constructor the receiver can call. If lookup
                // or instantiation fails, controller stays null and the whole batch is dropped.
                Class<?> receiverClass = Class.forName(receiverStr);
                controller = (BeaconController) receiverClass.newInstance();
                // The application context is passed because it outlives this receiver call.
                controller.initialize(context.getApplicationContext());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            if(controller != null){
                List<ScanResult> scanResultList = receivedIntent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
                for (ScanResult result : scanResultList) {
                    // A result without a record is no iBeacon either.
                    if (result.getScanRecord() == null) continue;

                    byte[] manufacturerData = result.getScanRecord().getBytes();
                    boolean isIBeacon = false;
                    // Tries offsets 2 through 5, checking bytes startByte+2 and startByte+3 for
                    // 0x02 then 0x15. On a match, startByte stays at that offset and anchors every
                    // later field. For example, a match at startByte 2 puts the UUID at bytes
                    // 6..21, major at 22..23 and minor at 24..25.
                    int startByte = 2;
                    while (startByte <= 5) {
                        if ((manufacturerData[startByte + 2] & 0xff) == 0x02
                                && (manufacturerData[startByte + 3] & 0xff) == 0x15) {
                            isIBeacon = true;
                            break;
                        }
                        startByte++;
                    }

                    String uuidEntry = null;
                    if (isIBeacon) {
                        byte[] proximityUuidEntry = new byte[16];
                        System.arraycopy(manufacturerData, startByte + 4, proximityUuidEntry, 0, 16);
                        // proximity UUID as lower-level hex string
                        char[] hexChars = new char[32];
                        // Writes each byte as two characters, high nibble first. For example, 0xA3
                        // is 163: 163 >>> 4 is 10 and 163 & 0x0f is 3, giving HEX_DIGITS[10] then
                        // HEX_DIGITS[3].
                        for (int j = 0; j < 16; j++) {
                            int value = proximityUuidEntry[j] & 0xff;
                            hexChars[j * 2] = BeaconController.HEX_DIGITS[value >>> 4];
                            hexChars[j * 2 + 1] = BeaconController.HEX_DIGITS[value & 0x0f];
                        }
                        // The array holds exactly 32 characters, so substring(0, 32) keeps all of
                        // them.
                        uuidEntry = new String(hexChars).substring(0, 32);
                        // Big-endian 16-bit value; for example, bytes 0x01 and 0x02 give 1 * 256 +
                        // 2 = 258.
                        int major = getInt(manufacturerData, startByte + 20)
                                * 256 + getInt(manufacturerData, startByte + 21);
                        int minor = getInt(manufacturerData, startByte + 22)
                                * 256
                                + getInt(manufacturerData, startByte + 23) ;
                    }

                    // A result that is not an iBeacon is skipped, and later results in the same
                    // batch are still examined.
                    if (uuidEntry == null) {
                        continue;
                    }
                    // Only CALLBACK_TYPE_ALL_MATCHES has a case, so results delivered with any
                    // other callback type are parsed and then dropped.
                    switch (callbackType) {
                        case ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
                            // Listeners are held weakly; entries whose referent has been collected
                            // are skipped.
                            List<WeakReference<RegionListener>> regionListeners = WakeUpScanManager.listeners;

                            if (regionListeners != null) {
                                for(WeakReference<RegionListener> listener : regionListeners){
                                    RegionListener regionListener = listener.get();
                                    if (regionListener != null) regionListener.onScanResult(result);
                                }
                            }
                            RegionTriggerState areaTracker = controller.areaTracker;

                            long now = System.currentTimeMillis();
                            BeaconAreaStore areaStore = (BeaconAreaStore) areaTracker.host;
                            // The state and the last-seen time are stored under the same UUID key.
                            // apply writes asynchronously, but the in-memory prefs already hold
                            // the value for the count below.
                            areaStore.areaStatesPrefs.edit().putInt(uuidEntry, 1).apply();
                            areaStore.areaTimestampPrefs.edit().putLong(uuidEntry, now).apply();

                            // enter is triggered once, when exactly one area is marked as entered
                            boolean trigEnterArea = false;
                            if (!areaStore.defaultPrefs.getBoolean("is_enter_trigged", false)) {
                                HashSet<String> enteredAreas = new HashSet<>();
                                // The cast assumes every value in the area-state prefs is an
                                // Integer. This beacon was just marked 1, so a set of size 1 means
                                // it is the only entered area. For example, on a first sighting
                                // the set is {uuid} and enter fires; with two UUIDs already at 1,
                                // it does not.
                                for (Map.Entry<String, ?> entry : areaStore.areaStatesPrefs.getAll().entrySet()) {
                                    if ((Integer) entry.getValue() == 1) {
                                        enteredAreas.add(entry.getKey());
                                    }
                                }
                                if (enteredAreas.size() == 1) {
                                    Log.restricted(areaTracker.tag, "shouldTriggEnterMonitoringRegion >> trigg Enter AREA");
                                    areaTracker.setEnterTriggered(true);
                                    areaTracker.setExitTriggered(false);
                                    trigEnterArea = true;
                                }
                            }

                            if (trigEnterArea){
                                Log.writeToLog(BeaconController.class.getSimpleName(), ">> handleEnterMonitoringRegion");
                                PrefHelper.put(controller.context, PrefHelper.PREF_INSIDE_MONITORING_REGION, true);

                                if (!AndroidCoverageService.isCoverageRunning()) {
                                    Log.restricted(BeaconController.class.getSimpleName(), "handleEnterMonitoringRegion >> startAndroidCoverageService");
                                    WakeUpScanManager.startCoverageService(controller.context,false,0);
                                }
                                List<WeakReference<RegionListener>> enterListeners = WakeUpScanManager.listeners;

                                if (enterListeners != null) {
                                    for(WeakReference<RegionListener> listener : enterListeners){
                                        RegionListener regionListener = listener.get();
                                        if (regionListener != null) regionListener.onRegionEntered();
                                    }
                                }

                                // exit_period_job is stored in seconds; for example, 60 sets the
                                // interval to 60000 ms. If it is unset (-1), the alarm keeps its
                                // current interval.
                                int exitPeriod = ((BeaconAreaStore) controller.areaTracker.host).defaultPrefs.getInt("exit_period_job", -1);
                                if(exitPeriod > -1){
                                    controller.lostBeaconAlarm.intervalMillis = exitPeriod * 1000;
                                }
                                controller.lostBeaconAlarm.schedule();
                            }
                            else {
                                // Because of short-circuit evaluation, shouldTriggerExit runs only
                                // when expireOldAreas returns true.
                                if (controller.areaTracker.expireOldAreas() && controller.areaTracker.shouldTriggerExit()) {
                                    BeaconController.handleExitMonitoringRegion(controller.context);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }
}
