/*
 * Runs NAO inside MOCA in two ways. The first test launches the host app through App, signs in,
 * opens the fuel-stations map, allows location all the time and registers an indoor client. It
 * then moves the device to a point and waits until the client hears a location and the log holds a
 * "Fire alert " entry. The second seeds MocaService with campaign data whose only place has an
 * IndoorLocation provider under a site key and initialises MOCA directly. It checks that starting
 * the indoor client makes NaoHelperService the running service, with a client, and that the first
 * event heard is a sync.
 */
package com.telmeno.naosdk;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.testing.App;
import com.dortaro.moca.MOCA;
import com.dortaro.moca.MocaInAppTest;
import com.dortaro.moca.proximity.drivers.nao.NaoHelperService;
import com.dortaro.moca.proximity.drivers.nao.NaoUtils;
import com.dortaro.moca.proximity.interfaces.MOCAIndoorClient;
import com.google.gson.JsonParser;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.MocaService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NAO under MOCA: the app's MOCA settings turn indoor tracking and the NAO driver on, so at the
 * seeded indoor place (NAO's "emulator" key) MOCA starts NAO, whose replayed positions and alerts
 * reach MOCA's indoor client and the app; a place under a site key syncs the site through NAO.
 */
@RunWith(RobolectricTestRunner.class)
public class NaoClientTest {

    /** The cloud is up before the app starts, so MOCA's first sync finds it. */
    @BeforeClass
    public static void startBackend() {
        App.startBackend();
    }

    @After
    public void tearDown() {
        // MOCA, the seeded campaign data and the NaoHost property all outlive a test, so each is
        // reset here.
        MOCA.shutdown();
        MocaService.setCampaignData(null);
        System.clearProperty(NaoHost.BIND_REAL_SERVICES);
    }

    /** The app's listener of indoor positions, as MOCA's public call takes it; it records what it hears. */
    private static MOCAIndoorClient indoorClient(List<String> events) {
        // Each callback appends to events: "location", "synced", or the error and its description
        // joined by a space; warnings are not recorded.
        return MOCA.createIndoorClient(new MOCAIndoorClient.Listener() {
            public void onLocationChanged(Location location) { events.add("location"); }
            public void onSyncCompleted() { events.add("synced"); }
            public void onError(MOCAIndoorClient.Error error, String description) { events.add(error + " " + description); }
            public void onWarning(MOCAIndoorClient.Warning warning, String description) { }
        });
    }

    @Test
    public void atTheIndoorPlaceMocaStartsNaoWhosePositionsAndAlertsReachTheApp() throws Exception {
        Application application = NaoHost.install();
        // Bluetooth permissions, the Bluetooth LE feature and an enabled adapter are set on the
        // application before App.launch, so they already hold when the app starts.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        App app = App.launch();
        NaoHost.bindNaoService();
        app.signIn("demo@dalvonex.example", "Demo1234").waitFor(MenuActivity.class);
        app.waitForText(App.string(R.string.home_menu_item_fuel_stations)).tapText(App.string(R.string.home_menu_item_fuel_stations));
        app.waitFor(MapsAroundMeActivity.class);
        MocaInAppTest.allowLocationAllTheTime(app);
        List<String> events = new CopyOnWriteArrayList<>();
        indoorClient(events);

        // The indoor client is registered before the device is moved to this point, so its
        // listener is in place for the positions that follow.
        App.deviceAt(40.416800, -3.703700);
        // The wait needs both a position heard by the indoor client and at least one log entry
        // under the tag "Fire alert ", trailing space included, whose first message must be the
        // alert name Entrada.
        NaoHost.await(() -> events.contains("location") && !ShadowLog.getLogsForTag("Fire alert ").isEmpty());
        assertEquals("Entrada", ShadowLog.getLogsForTag("Fire alert ").get(0).msg);
    }

    @Test
    @Config(application = Application.class)
    public void anIndoorClientUnderASiteKeySyncsTheSite() throws Exception {
        // The campaign data has a single place whose locationProvider is IndoorLocation with
        // accessKey site-key; every other list is empty.
        MocaService.setCampaignData(JsonParser.parseString("{\"version\": \"1.0\", \"digest\": \"nao\", \"createdAt\": 1,"
                + " \"places\": [{\"placeId\": \"PL-1\", \"config\": {\"name\": \"Estación\","
                + " \"locationProvider\": {\"type\": \"IndoorLocation\", \"accessKey\": \"site-key\"}}}],"
                + " \"beacons\": [], \"locationGroups\": [], \"segments\": [], \"campaigns\": [], \"experiences\": []}").getAsJsonObject());
        Application app = NaoHost.install();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        MOCA.initializeSDK(app);
        // Waits until MOCA is initialised and NaoUtils reads site-key from its data store, so the
        // seeded place has been stored before the client is made.
        NaoHost.await(() -> MOCA.initialized() && "site-key".equals(NaoUtils.getAccessKey(MOCA.getDataStore())));
        List<String> events = new CopyOnWriteArrayList<>();
        MOCAIndoorClient client = indoorClient(events);
        shadowOf(Looper.getMainLooper()).idle();
        client.start();

        assertTrue(NaoServiceManager.getService() instanceof NaoHelperService);
        // After start(), the running service must be NaoHelperService, and its service manager
        // must report a registered client.
        assertTrue(NaoServiceManager.getService().getNaoContext().serviceManager.hasServiceClients(""));
        NaoHost.await(() -> !events.isEmpty());
        // The first event must be "synced"; an error would appear here as its error and
        // description text instead.
        assertEquals("synced", events.get(0));
        client.close();
    }
}
