package com.dortaro.moca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.core.MOCAUser;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.jobs.JobUploadEvents;
import com.dortaro.moca.jobs.MOCAFcmJob;
import com.dortaro.moca.remotepushnotifications.MOCAFirebaseMessageHandler;
import com.dortaro.moca.remotepushnotifications.MOCANotificationTapReceiver;
import com.dortaro.moca.remotepushnotifications.PushService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import backend.MocaService;

/**
 * The MOCA SDK's jobs, driven through its public calls as the app makes them (AnalyticsManager,
 * TrackableActivity), with the cloud on the back-end replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MocaJobsTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start(BackendServer.configuredPort());
    }

    @After
    public void shutdown() {
        if (MOCA.initialized()) restart(false);
    }

    /** Lets the storage writes queued so far finish, then shuts the SDK down (and starts it again). */
    static void restart(boolean start) {
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        waitFor(queued::isDone);
        MOCA.shutdown();
        waitFor(() -> StorageManager.getInstance() == null);
        if (start) MOCA.initializeSDK(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initialisesWithTheAppConfigAndKeepsTheInstallId() {
        Application app = RuntimeEnvironment.getApplication();
        MOCA.initializeSDK(app);
        assertTrue(MOCA.initialized());
        assertEquals("appmovil", MOCA.getAppKey());
        String installId = MOCA.getInstance().getId();

        restart(true);
        assertEquals(installId, MOCA.getInstance().getId());
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void logsInAUserKeepsItsPropertiesAndLogsOut() {
        Application app = RuntimeEnvironment.getApplication();
        MOCA.initializeSDK(app);
        MOCA.getInstance().login("cliente-42");
        MOCA.getUser().setProperty("bd_codigo_postal", "28001");
        AtomicReference<MOCAUser> saved = new AtomicReference<>();
        MOCA.getUser().save(new MOCACallback<MOCAUser>() {
            @Override
            public void success(MOCAUser user) {
                saved.set(user);
            }

            @Override
            public void failure(MOCAException e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> saved.get() != null);
        assertEquals("28001", MocaService.entity("cliente-42").getAsJsonObject("custom").get("bd_codigo_postal").getAsString());

        restart(true);
        assertEquals("cliente-42", MOCA.getUser().getId());
        assertEquals("28001", MOCA.getUser().getProperty("bd_codigo_postal"));

        MOCA.getUser().logout();
        assertNull(MOCA.getUser());
        restart(true);
        assertNull(MOCA.getUser());
    }

    private static boolean uploaded(String field, String value) {
        for (JsonObject event : MocaService.events()) {
            if (event.has(field) && value.equals(event.get(field).getAsString())) return true;
        }
        return false;
    }

    @Test
    public void tracksEventsAndScreensAndTheUploadJobSendsThemToTheCloud() {
        MOCA.initializeSDK(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MOCA.currentScreen(home, "bd_screen_home");
        MOCA.track("bd_pago_qr", "item-7", "Gasolinera");
        MOCA.currentScreen(Robolectric.buildActivity(Activity.class).setup().get(), "bd_screen_mapa");
        FutureTask<Void> stored = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(stored);
        waitFor(stored::isDone);

        assertEquals(MOCAFcmJob.RESULT_SUCCESS, new JobUploadEvents().run());
        assertTrue(uploaded("verb", "bd_pago_qr"));
        assertTrue(uploaded("prettyName", "bd_screen_home"));
    }

    @Test
    public void aRemotePushShowsANotificationAndItsTapReachesTheTapReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 9000000;
        shadowOf(app.getPackageManager()).installPackage(playServices);
        MOCA.initializeSDK(app);
        MOCAFirebaseMessageHandler fcm = Robolectric.setupService(MOCAFirebaseMessageHandler.class);
        fcm.onNewToken("fcm-token-1");

        Bundle push = new Bundle();
        push.putString("from", "462385193017");
        push.putString("push_id", "push-1");
        push.putString("alert", "Tu estacionamiento termina en 10 minutos");
        push.putString("com.moca.push.action", "{\"@type\":\"SendLocalMessageAction\"}");
        fcm.onMessageReceived(new RemoteMessage(push));
        waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Tu estacionamiento termina en 10 minutos", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MOCANotificationTapReceiver.class.getName(), tap.getComponent().getClassName());
        new MOCANotificationTapReceiver().onReceive(app, tap);
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
