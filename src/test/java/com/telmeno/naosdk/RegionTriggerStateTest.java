package com.telmeno.naosdk;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.beacon.BeaconAreaStore;
import app.beacon.RegionTriggerState;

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

    @Before
    public void setUp() {
        store = new BeaconAreaStore(RuntimeEnvironment.getApplication());
        state = new RegionTriggerState(store);
    }

    @Test
    public void exitFiresOnceWhenNoAreaIsInside() {
        assertFalse(state.shouldTriggerExit());
        store.areaStatesPrefs.edit().putInt("a", 1).putInt("b", 2).commit();
        assertFalse(state.shouldTriggerExit());

        store.areaStatesPrefs.edit().putInt("a", 2).commit();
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
        assertFalse(state.expireOldAreas());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("exit_area_time").commit();
        assertTrue(state.expireOldAreas());
        assertEquals(2, store.areaStatesPrefs.getInt("old", 0));
        assertEquals(1, store.areaStatesPrefs.getInt("recent", 0));
    }
}
