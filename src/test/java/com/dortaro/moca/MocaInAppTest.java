package com.dortaro.moca;

import static com.dortaro.moca.MocaJobsTest.notificationTexts;
import static com.dortaro.moca.MocaJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.LandingActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.LocationHandler;
import com.dalvonex.appmovil.testing.App;
import com.dortaro.moca.campaigns.ProximityDriverManager;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.drivers.MocaDriver;
import com.google.gson.JsonObject;
import com.telmeno.naosdk.NaoHost;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import backend.MocaService;

/**
 * MOCA's jobs as the app drives them, with the cloud's seeded campaign data: AnalyticsApplication
 * starts it through AnalyticsManager, the sign-in hands it the user and the back end's user
 * properties, the screens track events and screen views, and a map screen's location switch
 * (BaseMapActivity) starts its beacon driver.
 */
@RunWith(RobolectricTestRunner.class)
public class MocaInAppTest {

    private static final String USER = "c0a80101-0000-4000-8000-000000000001";

    /** The cloud is up before the app starts, so MOCA's first sync finds it. */
    @BeforeClass
    public static void startBackend() {
        App.startBackend();
    }

    @After
    public void shutdown() {
        if (MOCA.initialized()) MocaJobsTest.restart(false);
        System.clearProperty(NaoHost.BIND_REAL_SERVICES);
    }

    private static App signedIn() {
        App app = App.launch().signIn("demo@dalvonex.example", "Demo1234");
        app.waitFor(MenuActivity.class);
        return app;
    }

    /** A device with location allowed while using the app, before, and known, at the seeded fuel station, as the map screens need. */
    private static void allowLocation() {
        App.allowLocation(Manifest.permission.ACCESS_FINE_LOCATION);
        App.deviceAt(40.4550, -3.6880);
    }

    /** Opens the fuel stations' map from the home menu, which tracks its screen once the map knows where it is. */
    private static void openFuelMap(App app) {
        app.waitForText(App.string(R.string.home_menu_item_fuel_stations));
        app.tapText(App.string(R.string.home_menu_item_fuel_stations));
        MapsAroundMeActivity map = app.waitFor(MapsAroundMeActivity.class);
        // A person who has not allowed location yet allows it as the map asks, then all the time from its pop-up.
        if (!LocationHandler.hasLocationPermissions(map)) allowLocationAllTheTime(app);
        App.deviceAt(40.4550, -3.6880);
        app.waitFor("the map on the device", () -> map.googleMap != null && map.googleMap.getCameraPosition().target.latitude == 40.4550);
    }

    /** Allows the map's location request while using the app, then, from the map's pop-up, in the background. */
    public static void allowLocationAllTheTime(App app) {
        app.allowLocation();
        app.tapText(App.string(R.string.bt_location_ok));
        app.allowLocation();
    }

    /** The campaign data of the cloud, which the SDK syncs as it starts. */
    private static void syncCampaignData() {
        waitFor(() -> MOCA.getDataStore().getExperienceById("EX-GASOLINERAS") != null);
    }

    @Test
    public void theAppStartsMocaWithItsConfigAndMocaKeepsTheInstallId() {
        App.launch();
        assertTrue(MOCA.initialized());
        assertEquals("appmovil", MOCA.getAppKey());
        String installId = MOCA.getInstance().getId();

        MocaJobsTest.restart(true);
        assertEquals(installId, MOCA.getInstance().getId());
    }

    @Test
    public void signingInLogsTheUserIntoMocaWithItsPropertiesAndSigningOutLogsItOut() {
        App app = signedIn();
        waitFor(() -> MOCA.getUser() != null && "App".equals(MOCA.getUser().getProperty("bd_canalAltaTexto")));
        assertEquals(USER, MOCA.getUser().getId());
        waitFor(() -> MocaService.entity(USER) != null && MocaService.entity(USER).getAsJsonObject("custom").has("bd_canalAltaTexto"));

        app.tapDescription(App.string(R.string.navigation_drawer_open));
        app.tap(R.id.bt_nav_close_session);
        app.tap(R.id.confirm_button);
        app.waitFor(LandingActivity.class);
        assertNull(MOCA.getUser());
    }

    @Test
    public void theAppsEventsAndScreensReachTheCloudWhenThePersonLeavesTheApp() {
        allowLocation();
        App app = signedIn();
        openFuelMap(app);
        // A screen view is recorded, with its time, when the next screen shows.
        app.back();
        app.waitFor(MenuActivity.class);
        // Leaving the app ends MOCA's session, which uploads the events kept so far.
        app.back();
        waitFor(() -> uploaded("prettyName", "bd_screen_mapa_gasolineras"));
        assertTrue(uploaded("verb", "bd_login"));
        assertTrue(uploaded("verb", "bd_navegar_a_mapa_gasolinera"));
        // The app stays in the foreground while its screens change: the walk's screen views are one session's.
        Set<String> sessions = new HashSet<>();
        for (JsonObject event : MocaService.events()) {
            if ("_screen".equals(event.get("type").getAsString()) && MOCA.getInstance().getId().equals(event.get("instance").getAsString())) {
                sessions.add(event.get("session").getAsString());
            }
        }
        assertEquals(1, sessions.size());
    }

    private static boolean uploaded(String field, String value) {
        for (JsonObject event : MocaService.events()) {
            if (event.has(field) && !event.get(field).isJsonNull() && value.equals(event.get(field).getAsString())) return true;
        }
        return false;
    }

    @Test
    public void aCampaignOnTheFuelMapReachesAUserOfItsSegment() throws Exception {
        allowLocation();
        App app = signedIn();
        syncCampaignData();
        waitFor(() -> MOCA.getUser() != null && MOCA.getUser().getProperty("bd_canalAltaTexto") != null);

        openFuelMap(app);
        waitFor(() -> notificationTexts().contains("Paga el combustible desde la app"));
    }

    @Test
    public void aPlaceThatArrivedBeforeAnyLocationFiresItsTriggerWhenTheDeviceGetsThere() throws Exception {
        App app = signedIn();
        syncCampaignData();
        assertTrue(notificationTexts().isEmpty());

        openFuelMap(app);
        waitFor(() -> notificationTexts().contains("Bienvenido a la gasolinera"));
    }

    @Test
    public void aMapScreenWithLocationAllowedStartsTheBeaconDriverWhichFiresABeaconTrigger() throws Exception {
        Application application = NaoHost.install();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        App app = App.launch();
        NaoHost.bindNaoService();
        openFuelMap(app.signIn("demo@dalvonex.example", "Demo1234"));
        syncCampaignData();
        waitFor(() -> MOCA.getDataStore().getBeaconById("BE-1") != null && MOCA.getProximityService() != null
                && ((ProximityDriverManager) MOCA.getProximityService()).isDriverForClassNameRunning(ProximityDriverManager.MOCA_DRIVER_CLASS));
        MocaDriver driver = null;
        for (RangeNotifier n : BeaconManager.getInstanceForApplication(application).getRangingNotifiers()) {
            if (n instanceof MocaDriver) driver = (MocaDriver) n;
        }
        String uuid = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
        Region region = new Region(uuid, Identifier.parse(uuid), null, null);
        org.altbeacon.beacon.Beacon pump = new org.altbeacon.beacon.Beacon.Builder()
                .setId1(uuid).setId2("10").setId3("3").setRssi(-55).setTxPower(-59).build();

        driver.didEnterRegion(region);
        driver.didRangeBeaconsInRegion(Collections.singletonList(pump), region);
        com.dortaro.moca.proximity.Beacon beacon = MOCA.getDataStore().getBeaconById("BE-1");
        waitFor(() -> beacon.getState() == MOCARegionState.Inside);
        waitFor(() -> notificationTexts().contains("Paga el surtidor 3 desde la app"));

        driver.didExitRegion(region);
        assertEquals(MOCARegionState.Outside, beacon.getState());
    }
}
