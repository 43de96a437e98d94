package com.telmeno.naosdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.proximity.drivers.nao.NaoHelperService;
import com.dortaro.moca.proximity.drivers.nao.NaoUtils;
import com.dortaro.moca.proximity.interfaces.MOCAIndoorClient;
import com.google.gson.JsonParser;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import backend.MocaService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MOCA's indoor client, made for a place whose indoor location is NAO's, runs NAO's handles on the
 * app's NAO service and syncs the site through NAO's public API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaoClientTest {

    @After
    public void tearDown() {
        MOCA.shutdown();
        System.clearProperty(NaoHost.BIND_REAL_SERVICES);
    }

    /** MOCA started with one place whose indoor location is NAO's, under that key, and an indoor client that records what it hears. */
    private static MOCAIndoorClient indoorClient(String key, List<String> events) throws Exception {
        BackendServer.start(BackendServer.configuredPort());
        MocaService.setCampaignData(JsonParser.parseString("{\"version\": \"1.0\", \"digest\": \"nao\", \"createdAt\": 1,"
                + " \"places\": [{\"placeId\": \"PL-1\", \"config\": {\"name\": \"Estación\","
                + " \"locationProvider\": {\"type\": \"IndoorLocation\", \"accessKey\": \"" + key + "\"}}}],"
                + " \"beacons\": [], \"locationGroups\": [], \"segments\": [], \"campaigns\": [], \"experiences\": []}").getAsJsonObject());
        Application app = NaoHost.install();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        // the user has turned indoor location on
        app.getSharedPreferences("com.mocaplatform.switches:settings", Context.MODE_PRIVATE).edit()
                .putBoolean("com.moca.switch.INDOOR_LOCATION_TRACKING_ENABLED", true).commit();

        MOCA.initializeSDK(app);
        NaoHost.await(() -> MOCA.initialized() && key.equals(NaoUtils.getAccessKey(MOCA.getDataStore())));
        MOCAIndoorClient client = MOCA.createIndoorClient(new MOCAIndoorClient.Listener() {
            public void onLocationChanged(Location location) { events.add("location"); }
            public void onSyncCompleted() { events.add("synced"); }
            public void onError(MOCAIndoorClient.Error error, String description) { events.add(error + " " + description); }
            public void onWarning(MOCAIndoorClient.Warning warning, String description) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    @Test
    public void indoorClientStartsNaoAndSyncsTheSite() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        MOCAIndoorClient client = indoorClient("site-key", events);
        client.start();

        assertTrue(NaoServiceManager.getService() instanceof NaoHelperService);
        assertTrue(NaoServiceManager.getService().getNaoContext().serviceManager.hasServiceClients(""));
        NaoHost.await(() -> !events.isEmpty());
        assertEquals("synced", events.get(0));
        client.close();
    }

    @Test
    public void aStartedIndoorClientReceivesThePositionsOfTheSite() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        MOCAIndoorClient client = indoorClient("emulator", events);
        client.start();

        NaoHost.await(() -> events.contains("location"));
        client.close();
    }
}
