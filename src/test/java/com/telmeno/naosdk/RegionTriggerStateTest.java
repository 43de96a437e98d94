/*
 * Drives RegionTriggerState over a BeaconAreaStore whose shared preferences hold area states,
 * where 1 means inside and 2 outside. Two tests edit those preferences directly and call the
 * state's methods. The third feeds a scanned batch through BackgroundScanReceiver and checks the
 * stored area state and the calls made on a RegionListener.
 */
package com.telmeno.naosdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.BackgroundScanReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.beacon.BeaconAreaStore;
import app.beacon.BeaconController;
import app.beacon.RegionListener;
import app.beacon.RegionTriggerState;
import app.coverage.WakeUpScanManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * When leaving the beacon areas fires an exit, and when an area unseen for too long counts as
 * left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegionTriggerStateTest {

    private BeaconAreaStore store;
    private RegionTriggerState state;

    /**
     * Robolectric gives each test a fresh application, so the store's preferences start empty.
     */
    @Before
    public void setUp() {
        store = new BeaconAreaStore(RuntimeEnvironment.getApplication());
        state = new RegionTriggerState(store);
    }

    @Test
    public void exitFiresOnceWhenNoAreaIsInside() {
        // With no area recorded there is nothing to leave, so no exit fires.
        assertFalse(state.shouldTriggerExit());
        store.areaStatesPrefs.edit().putInt("a", 1).putInt("b", 2).commit();
        assertFalse(state.shouldTriggerExit());

        store.areaStatesPrefs.edit().putInt("a", 2).commit();
        // Once a turns to 2, no area is inside and the exit fires. The immediate repeat returns
        // false, so it fires once per leaving, and is_enter_trigged ends false.
        assertTrue(state.shouldTriggerExit());
        assertFalse(state.shouldTriggerExit());
        assertFalse(store.defaultPrefs.getBoolean("is_enter_trigged", true));
    }

    @Test
    public void areasUnseenLongerThanTheSafeTimeExpire() {
        long now = System.currentTimeMillis();
        store.areaStatesPrefs.edit().putInt("old", 1).putInt("recent", 1).commit();
        store.areaTimestampPrefs.edit().putLong("old", now - 45000).putLong("recent", now - 1000).commit();

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("exit_area_time", 60).commit();
        // old was last seen 45 s ago; with exit_area_time at 60 it is kept, so nothing expires and
        // the call returns false.
        assertFalse(state.expireOldAreas());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("exit_area_time").commit();
        // Without the setting the default applies, and for old to expire while recent stays it
        // must lie between 1 and 45 seconds. Expiring writes 2 and returns true.
        assertTrue(state.expireOldAreas());
        assertEquals(2, store.areaStatesPrefs.getInt("old", 0));
        assertEquals(1, store.areaStatesPrefs.getInt("recent", 0));
    }

    @Test
    public void anIBeaconAfterAnotherAdvertisementInABackgroundScanBatchEntersItsAreaAndTellsTheListeners() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver hands the batch to the class named in this preference.
        PrefHelper.put(app, PrefHelper.PREF_BACKGROUND_SCAN_RECEIVER, BeaconController.class.getName());
        byte[] named = {0x02, 0x01, 0x06, 0x05, 0x09, 'N', 'A', 'O', '1'};
        // flags, then Apple's iBeacon: 0x02 0x15, the UUID 01..10, major 1, minor 2, tx power
        byte[] iBeacon = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 0, 1, 0, 2, (byte) 0xC5};
        ArrayList<ScanResult> batch = new ArrayList<>();
        for (byte[] record : new byte[][]{named, iBeacon}) {
            batch.add(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01"),
                    ScanRecord.parseFromBytes(record), -67, 0));
        }
        Intent intent = new Intent().putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, batch);

        List<String> told = new ArrayList<>();
        // The proxy records the name of each listener method called and returns null, giving the
        // order of notifications.
        RegionListener listener = (RegionListener) Proxy.newProxyInstance(RegionListener.class.getClassLoader(),
                new Class<?>[]{RegionListener.class}, (proxy, method, args) -> {
                    told.add(method.getName());
                    return null;
                });
        // The list is static and holds weak references; the local variable keeps the proxy
        // reachable, and the list is reset to null right after so later tests don't see it.
        WakeUpScanManager.listeners = new ArrayList<>(List.of(new WeakReference<>(listener)));

        new BackgroundScanReceiver().onReceive(app, intent);
        WakeUpScanManager.listeners = null;

        // The area key is the iBeacon UUID as uppercase hex without dashes; 1 marks it entered.
        assertEquals(1, store.areaStatesPrefs.getInt("0102030405060708090A0B0C0D0E0F10", 0));
        // The scan result is reported before the region entry, and nothing else is.
        assertEquals(Arrays.asList("onScanResult", "onRegionEntered"), told);
    }
}
