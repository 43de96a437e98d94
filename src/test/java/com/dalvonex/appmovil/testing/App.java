package com.dalvonex.appmovil.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SharedElementCallback;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.transition.Transition;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.plataformaServicios.activities.BaseMapActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import backend.tpvv.Gateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Drives the app as a person does, from its launcher activity, under Robolectric: starts the back
 * end, opens the activities the app starts, lets the main looper run while replies arrive, types
 * into views and taps them by id or text.
 */
public final class App {

    /** ActivityOptions's animation type of a scene transition (ActivityOptions.ANIM_SCENE_TRANSITION). */
    private static final int SCENE_TRANSITION = 5;
    private static final long TIMEOUT_MS = 20000;
    /** The least real time that idle lets pass: each of its five steps then holds a frame (a phone draws one every 16 ms). */
    private static final long IDLE_MS = 100;
    /** The least real time between two taps: SlowClickListener drops clicks closer than a person taps (300 ms). */
    private static final long TAP_GAP_MS = 500;
    /** The time between two reports of a device's GPS that stands still. */
    private static final long FIX_INTERVAL_NS = 1_000_000_000L;
    /** The launcher activity of the manifest. */
    public static final String LAUNCHER = "com.dalvonex.appmovil.plataformaServicios.activities.LandingActivity";

    /** The manifest's permissions that a device grants when the app is installed (protection level normal). */
    private static final String[] INSTALL_PERMISSIONS = {android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.BLUETOOTH,
            android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.FOREGROUND_SERVICE,
            android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
            android.Manifest.permission.VIBRATE};
    /** This device's ANDROID_ID: 64 random bits in hex, as a device makes at its first boot. */
    private static final String ANDROID_ID = Long.toHexString(new java.util.Random().nextLong());

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** The request that started an activity for a result, to hand its result back when it finishes. */
    private final Map<Activity, Intent> requests = new HashMap<>();
    /** The screens that finished above one that is stopped: it gets the results they hand back when it comes back. */
    private final Map<Activity, List<Activity>> finishedAbove = new HashMap<>();
    /** The frame of each window size that idle draws into. */
    private final Map<String, Bitmap> frames = new HashMap<>();
    /** The wall clock's time (System.nanoTime) up to which the device's clock has moved. */
    private long clock = System.nanoTime();
    /** The wall clock's time (System.nanoTime) of the last tap. */
    private long lastTap = System.nanoTime();
    /** The last permission request answered, so that each is answered once. */
    private ShadowActivity.PermissionsRequest answered;

    /** Starts the back-end replacement (and its MQTT broker) on the port of assets/app.properties. */
    public static void startBackend() {
        backend.BackendServer.start(backend.BackendServer.configuredPort());
    }

    /** A person who allowed location before the app started: grants those permissions and turns location on. */
    public static void allowLocation(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        locationOn();
    }

    /** Turns location on, with its GPS and network providers. */
    private static void locationOn() {
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Turns location on and answers "Allow" to the screen's location request once it is made, as a phone's dialog
     * does (see answerAllow): the map's first request gets location "while using the app"; a second allowLocation
     * answers the background request that LocationPopup's "Allow" makes.
     */
    public App allowLocation() {
        locationOn();
        waitFor("the screen's location request", () -> {
            ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
            return request != null && request != answered;
        });
        return answerAllow();
    }

    /** The device reports its position, as its GPS and the network do. */
    public static void deviceAt(double latitude, double longitude) {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(20);
            report(location);
        }
    }

    /** The provider reports the location now, on the device's clock. */
    private static void report(Location location) {
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /**
     * A device's GPS and network go on reporting where it stands, every second as its clock moves, so that a move
     * reaches the app within the interval it asked for (Robolectric hands on only what it is given).
     */
    private static void reportAgain() {
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = locations.getLastKnownLocation(provider);
            if (last != null && SystemClock.elapsedRealtimeNanos() - last.getElapsedRealtimeNanos() >= FIX_INTERVAL_NS) {
                report(new Location(last));
            }
        }
    }

    /** Starts the back end and the launcher activity, as a tap on the app's icon does, on a device with Wi-Fi. */
    public static App launch() {
        startBackend();
        startProviders();
        // A device grants the manifest's install-time permissions and has an ANDROID_ID; Robolectric gives neither.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(INSTALL_PERMISSIONS);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, ANDROID_ID);
        // A device binds the services the manifest declares (Paho's MQTT service, NAO's); Robolectric does while this is set.
        System.setProperty("robolectric.bindRealServices", "true");
        // A device's window manager gives a window that wraps its content (a dialog, a pop-up) the size it asks for; Robolectric does while this is set.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // A device draws a frame when its clock reaches the next one; Robolectric's moves the clock on to each frame asked for.
        ShadowChoreographer.setPaused(true);
        App app = new App();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LAUNCHER);
        app.open(intent);
        app.idle();
        return app;
    }

    /** Opens a link as a tap on it in another app does: in the screen whose intent filter takes it. */
    public App openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (screen == null) throw new AssertionError("No screen takes " + link);
        open(intent.setClassName(screen.activityInfo.packageName, screen.activityInfo.name));
        return idle();
    }

    /** Starts the launcher as another app can, with the extras that app chose. */
    public App openLauncher(Bundle extras) {
        open(new Intent().setClassName(RuntimeEnvironment.getApplication(), LAUNCHER).putExtras(extras));
        return idle();
    }

    /** A device starts the content providers of the manifest with the process (Firebase's among them); Robolectric does not. */
    private static void startProviders() {
        FirebaseApp.clearInstancesForTest();
        Application application = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (ProviderInfo provider : info.providers) {
                @SuppressWarnings("unchecked")
                Class<ContentProvider> type = (Class<ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(type).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public Activity current() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /**
     * Lets the device run for a moment, a tenth of a second at least, its clock moving on by the real time passed
     * since it last did (no faster than the wall clock, as a phone's) and its main looper running what falls due;
     * draws the frames a screen would and follows the activities started or finished.
     */
    public App idle() {
        sleep(IDLE_MS - (System.nanoTime() - clock) / 1_000_000);
        long passed = (System.nanoTime() - clock) / 1_000_000;
        clock += passed * 1_000_000;
        for (int i = 0; i < 5; i++) {
            reportAgain();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed * (i + 1) / 5 - passed * i / 5));
            drawFrame();
            follow();
        }
        return this;
    }

    private static void sleep(long ms) {
        if (ms <= 0) return;
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric draws nothing by itself; scrolls (a ViewPager's page change) advance only while frames are drawn.
     * Each window size has one frame, drawn over again, as a device's window has its surface.
     */
    private void drawFrame() {
        for (View root : roots()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap frame = frames.computeIfAbsent(root.getWidth() + "x" + root.getHeight(),
                        size -> Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
                frame.eraseColor(0);
                root.draw(new Canvas(frame));
            }
        }
    }

    /** Idles until the condition holds, following activities; fails after the timeout. */
    public App waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return this;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; screen " + current() + " shows " + texts());
            }
        }
    }

    public <T extends Activity> T waitFor(Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current()));
        return screen.cast(current());
    }

    public App waitForText(String text) {
        return waitFor("text \"" + text + "\"", () -> find(textIs(text)) != null);
    }

    /** The shown view with that id (in the top-most window that has one), or null. */
    public View find(int id) {
        return find(v -> v.getId() == id);
    }

    /** Types into a field as a finger and the keyboard do: nothing on a disabled field; a tap gives it the focus (the field left behind runs its checks), then the text. */
    public App type(int id, String text) {
        View view = require(v -> v.getId() == id, "view " + name(id));
        if (!view.isEnabled()) return idle();
        view.requestFocus();
        // The keyboard types through the field's input connection: the text replaces what is there, and the error the field shows goes.
        InputConnection keyboard = view.onCreateInputConnection(new EditorInfo());
        keyboard.setSelection(0, ((EditText) view).length());
        keyboard.commitText(text, 1);
        return idle();
    }

    /** Presses the keyboard's action key (Done) on the field: the action its EditorInfo gives the keyboard runs the field's editor action. */
    public App done(int id) {
        TextView field = (TextView) require(v -> v.getId() == id, "field " + name(id));
        EditorInfo editor = new EditorInfo();
        field.onCreateInputConnection(editor);
        field.onEditorAction(editor.imeOptions & EditorInfo.IME_MASK_ACTION);
        return idle();
    }

    /** A finger's swipe across the view (left, right, up or down), from the window through its parents as a touch goes. */
    public App swipe(int id, String direction) {
        View view = require(v -> v.getId() == id, "view " + name(id));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float dx = direction.equals("left") ? -0.6f : direction.equals("right") ? 0.6f : 0;
        float dy = direction.equals("up") ? -0.6f : direction.equals("down") ? 0.6f : 0;
        if (dx == 0 && dy == 0) throw new IllegalArgumentException("No swipe " + direction);
        dx *= view.getWidth();
        dy *= view.getHeight();
        float x = at[0] + view.getWidth() / 2f - dx / 2, y = at[1] + view.getHeight() / 2f - dy / 2;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return idle();
    }

    public App tap(int id) {
        return click(() -> require(v -> v.getId() == id, "view " + name(id)));
    }

    /** Taps the view that shows the text (case ignored): the touch goes to what takes it there (its clickable parent, a list's row). */
    public App tapText(String text) {
        return tapText(text, 1);
    }

    /** Taps the nth (from 1) of the views that show the text, in the screen's order, once the screen is at rest. */
    public App tapText(String text, int nth) {
        return click(() -> {
            waitFor("text \"" + text + "\" #" + nth, () -> atRest() && findAll(textIs(text)).size() >= nth);
            return findAll(textIs(text)).get(nth - 1);
        });
    }

    /** Taps the view whose content description is the text (an image button, the toolbar's menu button). */
    public App tapDescription(String text) {
        return click(() -> require(v -> v.getContentDescription() != null && text.equalsIgnoreCase(v.getContentDescription().toString()),
                "description \"" + text + "\""));
    }

    /** Chooses the item of a drop-down list that shows the text, as a tap on the list and then on the item does. */
    public App choose(int id, String text) {
        AdapterView<?> list = (AdapterView<?>) require(v -> v.getId() == id, "list " + name(id));
        for (int i = 0; i < list.getCount(); i++) {
            if (text.trim().equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)).trim())) {
                list.setSelection(i);
                return idle();
            }
        }
        throw new AssertionError("No item \"" + text + "\" in " + name(id));
    }

    /** A finger's tap on the shown map where the point lies: what lies over the map there (a pop-up, a dialog) takes it. */
    public App tapMap(double latitude, double longitude) {
        BaseMapActivity screen = (BaseMapActivity) current();
        Point point = screen.googleMap.getProjection().toScreenLocation(new LatLng(latitude, longitude));
        touch(screen.mapFragment.getView(), point.x, point.y);
        return idle();
    }

    /** Taps the map where the point lies, again while its marker is still loading, until the text shows. */
    public App tapMapUntil(double latitude, double longitude, String text) {
        return waitFor("text \"" + text + "\" after a tap on the map", () -> {
            tapMap(latitude, longitude);
            return texts().contains(text);
        });
    }

    /**
     * Two fingers on the shown map around the point, spread apart (in) or brought together (out) across most of the map's
     * width, from the window through its parents as a touch goes.
     */
    public App pinchMap(double latitude, double longitude, boolean in) {
        BaseMapActivity screen = (BaseMapActivity) current();
        View map = screen.mapFragment.getView();
        Point point = screen.googleMap.getProjection().toScreenLocation(new LatLng(latitude, longitude));
        int[] at = new int[2];
        map.getLocationInWindow(at);
        float x = at[0] + point.x, y = at[1] + point.y, near = map.getWidth() * 0.05f, far = map.getWidth() * 0.4f;
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] where = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        long now = SystemClock.uptimeMillis();
        View root = map.getRootView();
        for (int i = 0; i <= 10; i++) {
            float half = in ? near + (far - near) * i / 10 : far - (far - near) * i / 10;
            where[0].x = x - half;
            where[1].x = x + half;
            where[0].y = where[1].y = y;
            if (i == 0) root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, fingers, where, 0, 0, 1, 1, 0, 0, 0, 0));
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, 2, fingers, where, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, fingers, where, 0, 0, 1, 1, 0, 0, 0, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, 1, fingers, where, 0, 0, 1, 1, 0, 0, 0, 0));
        return idle();
    }

    /**
     * Answers "Allow" to the permissions the screen asks for, as a person does in the system's dialog. Since Android 11
     * the dialog gives location "while using the app" only: background location is granted to a request of its own,
     * made once foreground location is held ("Allow all the time").
     */
    public App answerAllow() {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            boolean foreground = current().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || current().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            int[] granted = new int[request.requestedPermissions.length];
            for (int i = 0; i < granted.length; i++) {
                String permission = request.requestedPermissions[i];
                if (foreground || !android.Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                }
                granted[i] = current().checkSelfPermission(permission);
            }
            // The answer comes back as the system's dialog hands it, which ends the screen's request.
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted);
            ReflectionHelpers.callInstanceMethod(Activity.class, current(), "dispatchRequestPermissionsResult",
                    ReflectionHelpers.ClassParameter.from(int.class, request.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        }
        return idle();
    }

    /**
     * Presses the device's back button once the screen is at rest. It goes where the window manager sends keys: to the
     * top-most window that takes them (a dialog, a focusable pop-up), else to the screen's. The window hands each key to
     * its focused view before the keyboard (a field closes the suggestions it shows), then to its views and its screen.
     */
    public App back() {
        waitFor("the screen at rest", this::atRest);
        View focused = current().getWindow().getDecorView();
        for (View root : roots()) {
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) focused = root;
        }
        long now = SystemClock.uptimeMillis();
        for (KeyEvent key : new KeyEvent[]{new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0),
                new KeyEvent(now, now + 80, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0)}) {
            if (!focused.dispatchKeyEventPreIme(key)) focused.dispatchKeyEvent(key);
        }
        return idle();
    }

    /** Waits until the view with that id shows across its whole width: its page has slid in, as a person waits for it to. */
    public App waitForWhole(int id) {
        return waitFor("view " + name(id) + " in place", () -> {
            View view = find(id);
            Rect shown = new Rect();
            return view != null && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth();
        });
    }

    /** Signs up through the landing screen's form, accepting the terms; ends on the home screen. */
    public App signUp(String email, String password) {
        tapText(string(com.dalvonex.appmovil.R.string.sign_up_text));
        waitForWhole(com.dalvonex.appmovil.R.id.sign_up_button);
        type(com.dalvonex.appmovil.R.id.username_editText, email);
        type(com.dalvonex.appmovil.R.id.password_editText, password);
        tap(com.dalvonex.appmovil.R.id.sign_up_button);
        waitFor("the terms", () -> find(v -> v.getId() == com.dalvonex.appmovil.R.id.action_button) != null);
        tap(com.dalvonex.appmovil.R.id.action_button);
        return this;
    }

    /** Signs in through the landing screen's form. */
    public App signIn(String email, String password) {
        tapText(string(com.dalvonex.appmovil.R.string.sign_in_text));
        waitForWhole(com.dalvonex.appmovil.R.id.sign_in_button);
        type(com.dalvonex.appmovil.R.id.username_editText, email);
        type(com.dalvonex.appmovil.R.id.password_editText, password);
        tap(com.dalvonex.appmovil.R.id.sign_in_button);
        return this;
    }

    /** The texts the screen shows now (on screen, not hidden): the activity's, then those of the dialogs over it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) collectTexts(root, texts);
        return texts;
    }

    /** Saves what the display shows as a PNG (needs Robolectric's native graphics). */
    public void screenshot(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * What the display shows once the screen is at rest: each window where the window manager placed it, bottom to top,
     * a dialog's dim (FLAG_DIM_BEHIND) over what lies behind it.
     */
    public Bitmap screenshot() {
        waitFor("the screen at rest", this::atRest);
        Point display = new Point();
        current().getWindowManager().getDefaultDisplay().getRealSize(display);
        Bitmap bitmap = Bitmap.createBitmap(display.x, display.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(window.dimAmount, 0f, 0f, 0f));
            Rect frame = frameOf(root);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** The card gateway stand-in, where the TPVV library's setting tpvv_gateway_url points; it declines until a test says paid. */
    public static void startGateway() throws IOException, InterruptedException {
        Gateway.reset();
        Gateway.start(Uri.parse(string(com.lorlavan.tpvvinapplibrary.R.string.tpvv_gateway_url)).getPort());
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Taps the view as a finger does, at the middle of what shows of it (scrolled on screen first, as a person scrolls to
     * it): what lies on top there takes the touch. A disabled view takes it and does nothing; a list's row runs the list's
     * item click.
     */
    public App click(View view) {
        return click(() -> view);
    }

    /** Taps the view that the finder gives once the time between two taps has passed (the screen may have changed meanwhile). */
    private App click(Supplier<View> finder) {
        afterLastTap();
        View view = finder.get();
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown)) {
            waitFor("the view on screen", () -> view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true)
                    | view.getGlobalVisibleRect(shown));
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view, shown.exactCenterX() - at[0], shown.exactCenterY() - at[1]);
        return idle();
    }

    /**
     * A finger's touch at the point (x, y) of the view, as the window manager hands it on: to the top-most touchable window
     * that covers the point, or to a modal one (a dialog) above it, which takes touches outside it too; the pop-ups above
     * that watch for touches outside them are told of it.
     */
    private void touch(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect window = frameOf(view.getRootView());
        float onScreenX = window.left + at[0] + x, onScreenY = window.top + at[1] + y;
        List<View> windows = roots();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
            Rect frame = frameOf(root);
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            long now = SystemClock.uptimeMillis();
            if (modal || frame.contains((int) onScreenX, (int) onScreenY)) {
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, onScreenX - frame.left, onScreenY - frame.top, 0));
                root.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, onScreenX - frame.left, onScreenY - frame.top, 0));
                // The touched view shows itself pressed for a moment before it acts (a list's row, a view in a scrolling list).
                while (SystemClock.uptimeMillis() <= now + ViewConfiguration.getPressedStateDuration()) idle();
                return;
            }
            if ((flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, onScreenX - frame.left, onScreenY - frame.top, 0));
            }
        }
    }

    /**
     * Where the window of that root view lies on the display: a window where the window manager placed it; a pop-up (a
     * sub-window) at its gravity and offset within its parent window, as a device places it.
     */
    private static Rect frameOf(View root) {
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
        if (window.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && window.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
            for (View parent : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (parent.getWindowToken() == window.token) {
                    Rect frame = new Rect();
                    Gravity.apply(window.gravity, root.getWidth(), root.getHeight(), frameOf(parent), window.x, window.y, frame);
                    return frame;
                }
            }
        }
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + root.getWidth(), at[1] + root.getHeight());
    }

    /** Lets the real time between two of a person's taps pass, the device's clock with it. */
    private void afterLastTap() {
        sleep(TAP_GAP_MS - (System.nanoTime() - lastTap) / 1_000_000);
        idle();
        lastTap = System.nanoTime();
    }

    /**
     * Opens the screen as a phone does: the one on top pauses, the new one starts and resumes, then the one below stops
     * and saves its state (unless it is finishing). A new task (FLAG_ACTIVITY_CLEAR_TASK) ends the screens of the old one.
     */
    private void open(Intent intent) {
        ActivityController<? extends Activity> top = activities.peek();
        ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top.get()).getNextStartedActivityForResult();
        List<ActivityController<? extends Activity>> ended = new ArrayList<>();
        if (top != null) focus(top.pause(), false);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            ended.addAll(activities);
            activities.clear();
            open(intent, null);
        } else {
            open(intent, forResult != null && forResult.intent.filterEquals(intent) ? forResult.intent : null);
        }
        if (top != null) {
            top.stop();
            if (!top.get().isFinishing() && !ended.contains(top)) top.saveInstanceState(new Bundle());
        }
        for (ActivityController<? extends Activity> screen : ended) screen.destroy();
        if (forResult != null && forResult.options != null && forResult.options.getInt("android:activity.animType") == SCENE_TRANSITION) {
            endEnterTransition(current());
        }
    }

    /**
     * A screen opened with a scene transition plays its window's enter transition, which then ends;
     * Robolectric plays none, so its listeners are told here that it has ended.
     */
    private static void endEnterTransition(Activity activity) {
        Transition enter = activity.getWindow().getEnterTransition();
        if (enter == null) return;
        try {
            Field field = Transition.class.getDeclaredField("mListeners");
            field.setAccessible(true);
            List<?> listeners = (List<?>) field.get(enter);
            if (listeners == null) return;
            for (Object listener : new ArrayList<>(listeners)) {
                ((Transition.TransitionListener) listener).onTransitionStart(enter);
                ((Transition.TransitionListener) listener).onTransitionEnd(enter);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void open(Intent intent, Intent request) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activities.push(Robolectric.buildActivity(screen, intent).setup());
            focus(activities.peek(), true);
            // A device tells each screen when its window's enter animation is done; Robolectric does not.
            current().onEnterAnimationComplete();
            endSharedElementEnter(current());
            if (request != null) requests.put(current(), request);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The window manager shows the window of the screen on top and gives it the focus, which a screen covered by another
     * loses (one that finished at once has no window). Robolectric adds windows hidden from their views and unfocused, and
     * its ActivityController reaches a window only after its first frame, so the window is told here.
     */
    private static void focus(ActivityController<? extends Activity> screen, boolean focused) {
        ViewParent window = screen.get().getWindow().getDecorView().getParent();
        if (!(window instanceof ViewRootImpl)) return;
        if (focused) ((ViewRootImpl) window).dispatchAppVisibility(true);
        ((ViewRootImpl) window).windowFocusChanged(focused);
    }

    /** A device ends an activity's enter transition by calling its SharedElementCallback; Robolectric runs no transitions. */
    private static void endSharedElementEnter(Activity activity) {
        SharedElementCallback callback = ReflectionHelpers.getField(activity, "mEnterTransitionListener");
        if (callback != null) callback.onSharedElementEnd(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Follows what the screens started and finished. A screen that finishes under the one on top ends; one that finishes
     * on top pauses, the one below restarts, gets the result it asked for and resumes, then the finished one stops and ends.
     */
    private void follow() {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric hands the started activities back latest first; they open in the order they were started.
        Deque<Intent> started = new ArrayDeque<>();
        for (Intent next = shadowOf(application).getNextStartedActivity(); next != null;
             next = shadowOf(application).getNextStartedActivity()) {
            started.push(next);
        }
        for (Intent next : started) {
            if (next.getComponent() != null) open(next);
        }
        List<ActivityController<? extends Activity>> stack = new ArrayList<>(activities);
        for (int i = 1; i < stack.size(); i++) {
            if (stack.get(i).get().isFinishing()) {
                activities.remove(stack.get(i));
                stack.get(i).destroy();
                if (i + 1 < stack.size()) finishedAbove.computeIfAbsent(stack.get(i + 1).get(), below -> new ArrayList<>()).add(stack.get(i).get());
            }
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            ActivityController<? extends Activity> closing = activities.pop();
            closing.pause();
            if (!activities.isEmpty()) {
                activities.peek().restart();
                finishedAbove.computeIfAbsent(current(), below -> new ArrayList<>()).add(closing.get());
                for (Activity screen : finishedAbove.remove(current())) {
                    Intent request = requests.remove(screen);
                    if (request != null) {
                        shadowOf(current()).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    }
                }
                focus(activities.peek().resume(), true);
            }
            closing.stop().destroy();
        }
    }

    /**
     * The root views of the windows that show, bottom to top as the window manager stacks them by type: the screen's
     * window, the dialogs of its activity, then the pop-ups (error bubbles, drop-down lists). The windows of the screens
     * below and their dialogs are hidden.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (current() == null) return roots;
        View decor = current().getWindow().getDecorView();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            Activity owner = ownerOf(root.getContext());
            if (root.getVisibility() == View.VISIBLE && (root == decor
                    || type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && (owner == null || owner == current()))) {
                roots.add(root);
            }
        }
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        return roots;
    }

    private static Activity ownerOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The top-most shown match, preferring one that lies on screen (a ViewPager keeps pages beside it). */
    private View find(Predicate<View> match) {
        List<View> found = findAll(match);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown matches in the top-most window that has any, in the screen's order, those on screen first. */
    private List<View> findAll(Predicate<View> match) {
        List<View> found = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && found.isEmpty(); i--) collect(roots.get(i), match, found);
        found.sort(Comparator.comparing(view -> !view.getGlobalVisibleRect(new Rect())));
        return found;
    }

    /** The view, once it shows and the screen is at rest (a person waits for what they mean to tap). */
    private View require(Predicate<View> match, String what) {
        waitFor(what, () -> atRest() && find(match) != null);
        return find(match);
    }

    /** Nothing on the screen moves or is still to change (see changing). */
    public boolean atRest() {
        List<View> changing = new ArrayList<>();
        for (View root : roots()) collect(root, App::changing, changing);
        return changing.isEmpty();
    }

    /**
     * A list with changes that its next layout plays out, or their animations, to come (a changed row shows twice
     * meanwhile); a pager settling on its page; a drawer opening or closing.
     */
    private static boolean changing(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            return list.isAnimating() || list.isComputingLayout() || list.isLayoutRequested() && list.hasPendingAdapterUpdates();
        }
        if (view instanceof ViewPager) return (int) ReflectionHelpers.getField(view, "mScrollState") != ViewPager.SCROLL_STATE_IDLE;
        if (view instanceof DrawerLayout) {
            for (String side : new String[]{"mLeftDragger", "mRightDragger"}) {
                if (((ViewDragHelper) ReflectionHelpers.getField(view, side)).getViewDragState() != ViewDragHelper.STATE_IDLE) return true;
            }
        }
        return false;
    }

    private static Predicate<View> textIs(String text) {
        return v -> v instanceof TextView && text.trim().equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim());
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        if (!view.isShown()) return;
        if (match.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), match, found);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    private static String name(int id) {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }
}
