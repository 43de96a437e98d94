/*
 * Tests MOCA SDK jobs under Robolectric against the local back end: a remote push becoming a
 * notification and a tap, campaigns firing by screen, segment and rule, Ristretto UI rendering,
 * recommendation lists kept per category and user, and beacon triggers and driver region scans.
 * Each test starts the SDK itself. The after-hook shuts it down and resets the campaign data and
 * the NAO property, so every test begins with an uninitialized SDK. The static helpers waitFor,
 * restart, notificationTexts and campaigns are shared with MocaInAppTest. waitFor pumps the main
 * looper, where the SDK's background work posts its results.
 */
package com.dortaro.moca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dortaro.moca.campaigns.ProximityDriverManager;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.campaigns.trigger.EnterBeaconRangeTrigger;
import com.dortaro.moca.campaigns.trigger.Trigger;
import com.dortaro.moca.proximity.BeaconState;
import com.dortaro.moca.proximity.MOCAProximity;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.drivers.MocaDriver;
import com.dortaro.moca.reco.core.RecoList;
import com.dortaro.moca.reco.core.RecoState;
import com.dortaro.moca.reco.core.RecoStore;
import com.dortaro.moca.remotepushnotifications.MOCAFirebaseMessageHandler;
import com.dortaro.moca.remotepushnotifications.MOCANotificationTapReceiver;
import com.dortaro.moca.remotepushnotifications.PushService;
import com.dortaro.moca.ui.MOCAContentOverlayActivity;
import com.dortaro.moca.ui.ristrettoUi.RistrettoParser;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telmeno.naosdk.NaoHost;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import backend.MocaService;

/**
 * The MOCA jobs that do not start in the app's code (a remote push arrives through the SDK's own
 * Firebase service) and the rules of campaigns and beacon triggers, through the SDK's public calls,
 * with the cloud on the back-end replacement. MocaInAppTest drives the others from the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MocaJobsTest {

    /**
     * Runs once for the class, before any test starts the SDK, so the SDK's first sync already has
     * a server to call.
     */
    @BeforeClass
    public static void startBackend() {
        BackendServer.start(BackendServer.configuredPort());
    }

    @After
    public void shutdown() {
        // A test that never started the SDK skips the shutdown. The reset campaign data and NAO
        // property keep one test's setup from reaching the next.
        if (MOCA.initialized()) restart(false);
        MocaService.setCampaignData(null);
        System.clearProperty(NaoHost.BIND_REAL_SERVICES);
    }

    /** Lets the storage writes queued so far finish, then shuts the SDK down (and starts it again). */
    static void restart(boolean start) {
        // A no-op task on AsyncTask's serial executor runs only after every task queued before it,
        // so once it is done, the storage writes queued earlier have finished.
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        waitFor(queued::isDone);
        MOCA.shutdown();
        // What the SDK still had in flight (a campaign sync's answer, say) reaches the main thread after the stop and finds it stopped.
        waitFor(() -> StorageManager.getInstance() == null, true);
        // Starting again on the same application lets a test check which persisted state, such as
        // the install id, survives a restart.
        if (start) MOCA.initializeSDK(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results there), its clock moving on
     * as the wall clock's does, so that the frames a shown screen waits for are drawn.
     */
    static void waitFor(BooleanSupplier condition) {
        // With sdkStopped false, any IllegalStateException raised while idling the looper fails
        // the wait instead of being ignored.
        waitFor(condition, false);
    }

    private static void waitFor(BooleanSupplier condition, boolean sdkStopped) {
        // The limit is 30 seconds of wall time. Each round sleeps 20 ms and then moves the main
        // looper's clock on 20 ms, running whatever falls due in that window. A condition that
        // turns true after three rounds costs about 60 ms on both clocks. A timeout or an
        // interrupt ends the wait with an AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            } catch (IllegalStateException notInitialized) {
                // The exception is swallowed only while waiting for a deliberate shutdown; in any
                // other wait it is rethrown and fails the test.
                if (!sdkStopped) throw notInitialized;
            }
        }
    }

    @Test
    public void aRemotePushShowsANotificationAndItsTapReachesTheTapReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a package named com.google.android.gms, with a version code, on the shadow
        // package manager before the SDK starts, so the push setup finds it installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 9000000;
        shadowOf(app.getPackageManager()).installPackage(playServices);
        MOCA.initializeSDK(app);
        // setupService creates the SDK's Firebase handler and runs its onCreate, as the system
        // would. The token is handed over before any message arrives.
        MOCAFirebaseMessageHandler fcm = Robolectric.setupService(MOCAFirebaseMessageHandler.class);
        fcm.onNewToken("fcm-token-1");

        Bundle push = new Bundle();
        // The bundle mirrors an FCM data message. As the assertions below show, "alert" becomes
        // the content text and "subtitle" the title.
        push.putString("from", "462385193017");
        push.putString("push_id", "push-1");
        push.putString("alert", "Tu estacionamiento termina en 10 minutos");
        push.putString("subtitle", "Aparcamiento Sol");
        push.putString("com.moca.push.action", "{\"@type\":\"SendLocalMessageAction\"}");
        fcm.onMessageReceived(new RemoteMessage(push));
        // The notification is posted through the main looper, so the test waits for it rather than
        // checking at once.
        waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Tu estacionamiento termina en 10 minutos", shadowOf(shown).getContentText().toString());
        assertEquals("Aparcamiento Sol", shadowOf(shown).getContentTitle().toString());
        // The pending intent's saved intent names the tap receiver. Calling onReceive directly
        // stands in for the tap, and the receiver is expected to start PushService.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MOCANotificationTapReceiver.class.getName(), tap.getComponent().getClassName());
        new MOCANotificationTapReceiver().onReceive(app, tap);
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    static JsonObject campaigns() throws Exception {
        // Each call parses a fresh copy of the resource beside this class, so a test can edit its
        // copy before passing it to MocaService. If the resource is absent, the InputStreamReader
        // constructor throws a NullPointerException.
        try (InputStream in = MocaJobsTest.class.getResourceAsStream("campaigns.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static List<String> notificationTexts() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        // Texts come in the shadow manager's order. String.valueOf turns a notification without
        // content text into "null" instead of throwing.
        for (Notification n : shadowOf(nm).getAllNotifications()) texts.add(String.valueOf(shadowOf(n).getContentText()));
        return texts;
    }

    static void openScreen(String name) {
        // Each call reports the screen view against a newly built, set-up plain Activity. Idling
        // the looper afterwards runs the work the SDK posts for that screen before the caller
        // checks the notifications.
        MOCA.currentScreen(Robolectric.buildActivity(Activity.class).setup().get(), name);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCampaignFiresItsNotificationOrOverlayOncePerItsRuleWhenTriggerAndSegmentMatch() throws Exception {
        MocaService.setCampaignData(campaigns());
        MOCA.initializeSDK(RuntimeEnvironment.getApplication());
        // Waiting for EX-MAPA ensures the first sync has stored the experiences before any screen
        // is opened.
        waitFor(() -> MOCA.getDataStore().getExperienceById("EX-MAPA") != null);

        openScreen("bd_screen_mapa");
        // At this point no user is logged in and no postal code is set, so opening the map shows
        // nothing.
        assertTrue(notificationTexts().isEmpty());

        MOCA.getInstance().login("cliente-7");
        MOCA.getUser().setProperty("bd_codigo_postal", "28010");
        // Going to home first makes the following map view a new screen change rather than a
        // repeat of the current screen.
        openScreen("bd_screen_home");
        openScreen("bd_screen_mapa");
        waitFor(() -> notificationTexts().contains("Descubre las gasolineras cercanas"));

        openScreen("bd_screen_home");
        openScreen("bd_screen_mapa");
        // The second visit adds nothing: the count stays at one because the campaign's rule lets
        // it fire only once.
        assertEquals(1, notificationTexts().size());

        openScreen("bd_screen_promociones");
        Intent overlay = null;
        // Drains every activity started so far and keeps the last overlay intent, whatever else
        // the SDK launched in between.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (MOCAContentOverlayActivity.class.getName().equals(started.getComponent().getClassName())) overlay = started;
        }
        Activity shown = Robolectric.buildActivity(MOCAContentOverlayActivity.class, overlay).setup().get();
        WebView page = findWebView(shown.getWindow().getDecorView());
        // The overlay shows its HTML through loadDataWithBaseURL, so the shadow's last load holds
        // the campaign's content.
        assertEquals("<h1>2x1 en lavados</h1>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void anExperienceWhoseConfigOmitsTheSegmentIdLoadsWithoutASegment() throws Exception {
        JsonObject data = campaigns();
        // Removes segmentId from the config of EX-PROMO only. Waiting for EX-MAPA confirms the
        // sync finished, so EX-PROMO's presence shows the parse did not drop it.
        data.getAsJsonArray("experiences").get(3).getAsJsonObject().getAsJsonObject("config").remove("segmentId"); // EX-PROMO
        MocaService.setCampaignData(data);
        MOCA.initializeSDK(RuntimeEnvironment.getApplication());
        waitFor(() -> MOCA.getDataStore().getExperienceById("EX-MAPA") != null);
        assertNotNull(MOCA.getDataStore().getExperienceById("EX-PROMO"));
    }

    @Test
    public void aRistrettoButtonWhoseClickCallsAnInternalMethodKeepsTheScreen() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Renders one fullscreen component holding a button whose click names the internal call
        // openUrl.
        RistrettoParser.viewFromJson(screen, new JSONObject("{\"$ristrettoUi\":{\"uiComponents\":[{\"id\":\"main\",\"windowFormat\":\"fullscreen\","
                + "\"items\":[{\"@type\":\"button\",\"id\":\"ok\",\"label\":{\"@type\":\"textView\",\"id\":\"okText\",\"text\":\"Abrir\"},"
                + "\"events\":{\"$onClick\":{\"internalCall\":\"openUrl\",\"args\":{\"url\":\"https://app.example\"}}}}]}]}}")).render();
        ArrayList<View> buttons = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(buttons, "Abrir", View.FIND_VIEWS_WITH_TEXT);
        // performClick returns true only if a click listener ran. Any exception thrown from the
        // internal call would fail the test here.
        assertTrue(buttons.get(0).performClick());
    }

    @Test
    public void aRistrettoPercentageSizeInsideAContainerIsAShareOfTheContainer() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RistrettoParser.viewFromJson(screen, new JSONObject("{\"$ristrettoUi\":{\"uiComponents\":[{\"id\":\"main\",\"windowFormat\":\"fullscreen\","
                + "\"items\":[{\"@type\":\"container\",\"id\":\"half\",\"style\":{\"width\":\"50%\"},"
                + "\"items\":[{\"@type\":\"textView\",\"id\":\"quarter\",\"text\":\"Mitad\",\"style\":{\"width\":\"50%\"}}]}]}]}}")).render();
        ArrayList<View> texts = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(texts, "Mitad", View.FIND_VIEWS_WITH_TEXT);
        // Percentages resolve against the parent: the container is 50% of the screen width and the
        // text is 50% of that. On a 320-pixel-wide screen that is 160 and then 80 pixels, with
        // integer division.
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels / 4, texts.get(0).getLayoutParams().width);
    }

    @Test
    public void theRecoListsOfOtherCategoriesAndUsersAreKeptApart() throws Exception {
        MOCA.initializeSDK(RuntimeEnvironment.getApplication());
        RecoList fuel = RecoList.parse(new JSONObject("{\"items\": [{\"itemId\": \"gasolinera-1\", \"score\": 0.9}]}"));
        // Lists are stored under the pair of category and user. Reading a pair that was never
        // written gives an empty RecoList, compared through equals.
        new RecoState(new RecoStore("fuel", "cliente-7")).setRecoList(fuel);
        assertEquals(fuel, new RecoState(new RecoStore("fuel", "cliente-7")).getRecoList());
        assertEquals(new RecoList(), new RecoState(new RecoStore("wash", "cliente-7")).getRecoList());
        assertEquals(new RecoList(), new RecoState(new RecoStore("fuel", "cliente-8")).getRecoList());
    }

    /**
     * Searches the view tree depth-first and returns the first WebView it finds, or null if there
     * is none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The SDK started with the campaign data on a device with Bluetooth on and scanning allowed (NAO's service binds). */
    static MocaDriver startBeaconDriver() throws Exception {
        // NaoHost.install supplies the application. Its shadow gets location and Bluetooth
        // permissions, the BLE feature and an enabled adapter before the SDK and proximity start.
        Application app = NaoHost.install();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MocaService.setCampaignData(campaigns());
        MOCA.initializeSDK(app);
        MOCA.setProximityEnabled(true);
        // The driver counts as ready only when beacon BE-1 has synced, the proximity service
        // exists and the MOCA driver class is running.
        waitFor(() -> MOCA.getDataStore().getBeaconById("BE-1") != null
                && MOCA.getProximityService() != null
                && ((ProximityDriverManager) MOCA.getProximityService()).isDriverForClassNameRunning(ProximityDriverManager.MOCA_DRIVER_CLASS));
        MocaDriver driver = null;
        // The driver is found among AltBeacon's ranging notifiers. If several match, the last one
        // wins; if none does, null is returned.
        for (RangeNotifier n : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            if (n instanceof MocaDriver) driver = (MocaDriver) n;
        }
        return driver;
    }

    @Test
    public void aBeaconRangeTriggerMatchesAtItsProximityOrCloser() throws Exception {
        startBeaconDriver();
        com.dortaro.moca.proximity.Beacon beacon = MOCA.getDataStore().getBeaconById("BE-1");
        EnterBeaconRangeTrigger near = new EnterBeaconRangeTrigger(beacon, MOCAProximity.Near);
        // Before any reading the trigger's status is UNKNOWN. Each later reading uses the same key
        // as the beacon's identifiers.
        assertEquals(Trigger.Status.UNKNOWN, near.evaluateWithTime(new Date()));
        String key = "e2c56db5-dffb-48d2-b060-d0f5a71096e0;10;3;";
        Trigger.Status[] expected = {Trigger.Status.FALSE, Trigger.Status.TRUE, Trigger.Status.TRUE};
        MOCAProximity[] readings = {MOCAProximity.Far, MOCAProximity.Near, MOCAProximity.Immediate};
        for (int i = 0; i < readings.length; i++) {
            beacon.updateState(new BeaconState.Builder().key(key).proximity(readings[i]).rssi(-60).accuracy(1.0 + i).build());
            // With Near as the threshold, Far gives FALSE while Near and Immediate give TRUE, so a
            // closer reading also matches.
            assertEquals(readings[i].name(), expected[i], near.evaluateWithTime(new Date()));
        }
        beacon.updateState(new BeaconState.Builder().key(key).regionState(MOCARegionState.Outside).build());
        // A state that only marks the beacon Outside turns the trigger back to FALSE.
        assertEquals(Trigger.Status.FALSE, near.evaluateWithTime(new Date()));
    }

    @Test
    public void aBeaconDriverStoppedAndStartedAgainScansItsRegionsAgain() throws Exception {
        MocaDriver driver = startBeaconDriver();
        BeaconManager manager = driver.getBeaconManager();
        String uuid = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
        Region region = new Region(uuid, Identifier.parse(uuid), null, null);
        waitFor(() -> manager.getMonitoredRegions().contains(region));
        // After stop and start, the wait requires both a new binding to the manager and the region
        // being monitored again.
        driver.stop();
        driver.start();
        waitFor(() -> manager.isBound(driver) && manager.getMonitoredRegions().contains(region));
    }

    @Test
    public void aDataUpdateThatMovesABeaconToAnotherUuidStopsScanningTheOldOne() throws Exception {
        MocaDriver driver = startBeaconDriver();
        BeaconManager manager = driver.getBeaconManager();
        String old = "e2c56db5-dffb-48d2-b060-d0f5a71096e0", uuid = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
        Region oldRegion = new Region(old, Identifier.parse(old), null, null);
        waitFor(() -> manager.getMonitoredRegions().contains(oldRegion));
        JsonObject data = campaigns();
        // The data gets a different digest and the first beacon a new uuid. fetch(false) then
        // syncs it from MocaService.
        data.addProperty("digest", "campanas-2");
        data.getAsJsonArray("beacons").get(0).getAsJsonObject().getAsJsonObject("config").addProperty("uuid", uuid);
        MocaService.setCampaignData(data);
        MOCA.getDataStore().fetch(false);
        waitFor(() -> manager.getMonitoredRegions().contains(new Region(uuid, Identifier.parse(uuid), null, null)));
        // The check on the old region comes only after the new one is monitored, so it sees the
        // state after the update.
        assertFalse(manager.getMonitoredRegions().contains(oldRegion));
    }
}
