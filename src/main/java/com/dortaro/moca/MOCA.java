package com.dortaro.moca;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dortaro.moca.admin.RemoteAdmin;
import com.dortaro.moca.campaigns.ProximityDriverManager;
import com.dortaro.moca.campaigns.action.Action;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.campaign.JourneyManager;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.cart.CartItem;
import com.dortaro.moca.cart.MOCACart;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.core.ApplicationState;
import com.dortaro.moca.core.Instance;
import com.dortaro.moca.core.MOCAContext;
import com.dortaro.moca.core.MOCAInstance;
import com.dortaro.moca.core.MOCAItem;
import com.dortaro.moca.core.MOCAItemSet;
import com.dortaro.moca.core.MOCATags;
import com.dortaro.moca.core.MOCAUser;
import com.dortaro.moca.core.Profile;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.core.User;
import com.dortaro.moca.core.Verb;
import com.dortaro.moca.debug.DebugListener;
import com.dortaro.moca.debug.IntegrationTestingUtils;
import com.dortaro.moca.jobs.EntitySyncTaskScheduler;
import com.dortaro.moca.location.GeoManager;
import com.dortaro.moca.location.MOCAGeofenceMonitoringRequest;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.proximity.MOCAProximityService;
import com.dortaro.moca.proximity.ProximityEventListener;
import com.dortaro.moca.proximity.ProximityInternalListener;
import com.dortaro.moca.proximity.helpers.ProximityHelper;
import com.dortaro.moca.proximity.indoor.IndoorManager;
import com.dortaro.moca.proximity.interfaces.MOCAIndoorClient;
import com.dortaro.moca.proximity.interfaces.MOCARegion;
import com.dortaro.moca.reco.RecoClient;
import com.dortaro.moca.reco.core.RecoManager;
import com.dortaro.moca.remotepushnotifications.RemotePushNotificationsService;
import com.dortaro.moca.segments.SegmentService;
import com.dortaro.moca.stateobservers.AppObserver;
import com.dortaro.moca.stateobservers.BluetoothStateObserver;
import com.dortaro.moca.stateobservers.ScreenTimeTracker;
import com.dortaro.moca.switches.Switch;
import com.dortaro.moca.switches.Switchboard;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.trackers.ProfileTracker;
import com.dortaro.moca.utils.NetworkUtils;
import com.dortaro.moca.utils.ValidationUtils;
import com.dortaro.moca.utils.logger.MLog;


import java.util.Locale;
import java.util.Map;

/**
 * Main MOCA SDK entry point.
 */
public final class MOCA {
    /** MOCA SDK version */
    private static final String MOCA_VERSION = "3.3.4";

    /**
     * Guards initialization and shutdown of libContext.
     */
    private static final Object _lock = new Object();

    public static final String GENERAL_SETTINGS_PREF = "com.mocaplatform:general-settings";

    /**
     * Null means not initialized. This is set by initializeSDK and cleared by shutdown or a failed
     * init.
     */
    private static MOCAContext libContext;

    /**
     * Thread handed to the sync scheduler by initializeSDK. It is quit by shutdown.
     */
    private static HandlerThread syncMonitorThread;

    /**
     * Static-only class. Construction always fails, even through reflection.
     */
    private MOCA() { throw new AssertionError(); }

    /**
     * Initializes the SDK using the default config
     * @param application the Application object in which the SDK will be used
     * @param appKey the MOCA application key
     * @param appSecret the MOCA application secret
     */
    public static void initializeSDK(android.app.Application application, String appKey, String appSecret) {
        // The key and secret are not checked here. Null or blank values are rejected by LibContext
        // during initializeSDK.
        MOCAConfig config = MOCAConfig.getDefault(appKey, appSecret);
        initializeSDK(application, config);
    }


    /**
     * Initialize the SDK with the given application and MOCAConfig object
     *
     * @param application the Application object in which the SDK will be used
     * @param config MOCAConfig object; the default config is used when null
     */
    public static void initializeSDK(Application application, MOCAConfig config) {
        synchronized (_lock) {
            // A second call returns silently while the SDK is initialized, so its application and
            // config are ignored. The same lock is held by shutdown(), so init and shutdown never
            // interleave.
            if (libContext != null) {
                return;
            }

            if (application == null) {
                throw new IllegalArgumentException("Application object must not be null");
            }

            if (config == null) {
               // A null config falls back to defaults derived from the application.
               config = MOCAConfig.getDefault(application);
            }

            // The log level is set before the first log line, so the version message follows the
            // configured level.
            MLog.setLogLevel(config.getLogLevel(), application);

            MLog.i("Init MOCA SDK, version %s", getVersion());

            try {
                // libContext is assigned before initialize() runs because initialize() calls
                // MOCA.getApplicationContext(), which goes through getLibContext() and would throw
                // while libContext is still null. Likewise scheduleAndExecuteSyncTasks() below
                // reads getApplication(), so it must run after this assignment.
                libContext = new LibContext(application, config);
                ((LibContext) libContext).initialize();
                // This thread is separate from the moca-background-thread that LibContext creates.
                // It is handed to the sync scheduler.
                syncMonitorThread = prepareTaskMonitorThread();
                scheduleAndExecuteSyncTasks(syncMonitorThread);
            }
            catch (IllegalArgumentException e) {
                // Any failure resets libContext to null, so initialized() stays false and a later
                // initializeSDK call starts over instead of returning early.
                // IllegalArgumentException comes from the app key and secret checks in LibContext
                // and maps to InvalidConfiguration; everything else maps to InitException with the
                // cause attached.
                libContext = null;
                MOCAException initEx = new MOCAException(MOCAException.ErrorCode.InvalidConfiguration, e.getMessage());
                throw initEx;
            }
            catch (Exception e) {
                libContext = null;
                MOCAException initEx = new MOCAException(MOCAException.ErrorCode.InitException, "Init SDK failed", e);
                throw initEx;
            }
        }
    }


    private static HandlerThread prepareTaskMonitorThread() {
        HandlerThread thread = new HandlerThread("moca-synchronization-tasks-thread");
        thread.start();

        return thread;
    }

    private static void scheduleAndExecuteSyncTasks(HandlerThread weakHandlerThreadRef) {
        final Application context = getApplication();
        final EntitySyncTaskScheduler taskScheduler = new EntitySyncTaskScheduler(context);
        taskScheduler.monitorSyncExecution(context, weakHandlerThreadRef);
    }

    /**
     * Deprecated: always throws. Use MOCA::initializeSDK(Application) instead.
     *
     * @param activity the activity from which the SDK would be initialized
     */
    @Deprecated
    public static void initializeSDK(Activity activity) {
        // Always throws, whatever activity is passed.
        throw new MOCAException(MOCAException.ErrorCode.InitException, "Do not initialize MOCA SDK from an Activity");
    }

    /**
     * Initialize the SDK provided the Application from onCreate()
     * @param application the Application object in which the SDK will run
     */
    public static void initializeSDK(Application application) {
        // A null config selects the default derived from the application.
        MOCA.initializeSDK(application, null);
    }

    /**
     * Return the static SDK context created after initializeSDK has been called
     * @return this static instance to access SDK properties
     */
    public static MOCAContext getLibContext() {
        checkInitialized();
        return libContext;
    }

    /**
     * Check if MOCA SDK has been properly initialized
     */
    private static void checkInitialized() {
        // Every accessor that goes through getLibContext() throws IllegalStateException before
        // init.
        if (libContext == null) {
            throw new IllegalStateException("MOCA SDK has not been initialized. " +
                    "You must call MOCA.initializeSDK(application, config) before using the MOCA library.");
        }
    }

    /**
     * Deprecated. To obtain the underlying context use MOCA::getLibContext().
     * The context is the object that holds the state of the SDK.
     *
     * @return the SDK context
     */
    @Deprecated
    public static MOCAContext shared() { return getLibContext(); }

    /*
    * Posts the given Runnable to the main thread's Looper
    * @param Runnable to execute
    * */
    public static void runOnUiThread(Runnable task) throws RuntimeException {
        // The task is posted, not run inline, so it executes later even when the caller is already
        // on the main thread. This does not need the SDK to be initialized.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Returns the Looper specific for the SDK.
     * This runs in it's own thread *not* on the UI/Main Looper
     *
     * @return a Looper object of the MOCA Handler Thread
     * */
    public static Looper getLooper() {
        HandlerThread handlerThread = getHandlerThread();
        // Unlike most accessors here, this returns null instead of throwing when the SDK is not
        // initialized.
        return handlerThread == null ? null : handlerThread.getLooper();
    }

    /**
     * Returns the HandlerThread of the SDK.
     *
     * @return the loaded MOCA HandlerThread instance
     * */
    private static HandlerThread getHandlerThread() {

        if (libContext == null) {
            MLog.e("Unable to return Handler Thread, SDK is not initialized");
            return null;
        }
        return ((LibContext) libContext).getMocaHandlerThread();
    }


    /*
    * Return ApplicationContext from the application object used
    *
    * @return the ApplicationContext of the Application the SDK was initialized with
    *
    * */
    public static Context getApplicationContext () { return getApplication().getApplicationContext(); }

    /* Return the PackageName from application context
     * @return the PackageName that the SDK is using. This just wraps getApplicationContext().getPackageName() for convenience.
     *
     * */
    public static String getPackageName() {
        return getApplicationContext().getPackageName();
    }

    /* Return the system's PackageManager
     * @return the System's PackageManager. This just wraps getApplicationContext().getPackageManager() for convenience.
     *
     * */
    public static PackageManager getPackageManager() {
        return getApplicationContext().getPackageManager();
    }

    /* Gets the current PackageName and append the '.permission.MOCA_DATA' suffix.
     * @return the apps's MOCA Permission (app's PackageName plus the '.permission.MOCA_DATA' suffix)
     *
     * */
    public static String getMOCAPermission() { return getApplicationContext().getPackageName() + ".permission.MOCA_DATA";  }

    /** Returns the Application object that was used to initialize the SDK */
    public static Application getApplication() {
        return getLibContext().getApplication();
    }

    /** Configuration values and application info */
    public static MOCAConfig getConfig() {
        return getLibContext().getConfig();
    }

    public static String getAppKey() { return getLibContext().getAppKey(); }

    public static String getAppSecret() { return getLibContext().getAppSecret(); }

    /**
     * Deprecated; always returns false.
     */
    @Deprecated
    public static boolean getAutoInitOnPush(Context context) {
        MLog.w("getAutoInitOnPush is deprecated. Please remove this method call.");
        return false;
    }

    /**
     * Deprecated; has no effect.
     * @param autoInit ignored
     */
    @Deprecated
    public static void setAutoInitOnPush(Context context, boolean autoInit) {
        MLog.w("setAutoInitOnPush is deprecated. Please remove this method call.");
    }

    /**
     * Used to send the push token to MOCA Backend. If you have already obtained the token on your own set it here.
     *
     * @param pushToken the push token
     */
    public static void setRemotePushToken(String pushToken, String gcmSenderId) {
        libContext.getRemotePushNotificationsService().updateRemotePushToken(pushToken, gcmSenderId);
    }


    /** Debug log level */
    public static MOCALogLevel getLogLevel() { return MLog.getLogLevel(); }


    /**
     * Returns the current SDK version
     * @return SDK version
     */
    public static String getVersion() { return MOCA_VERSION; }


    /**
     * Returns the MOCAUser for the install. The MOCAUser contains methods to log in or log out and retrieve the active user object.
     * @return a MOCAUser object
     */
    public static MOCAUser getUser() {
        return getLibContext().getInstance().getUser();
    }


    /** Order an event to add data to the ongoing checkout process */
    public static void addToCart(MOCAItem item, int quantity) {
        getCart().add(item, quantity);
    }


    /** Order an event to remove data from the ongoing checkout process */
    public static boolean removeFromCart(String itemId) {
        return getCart().remove(itemId);
    }


    /** Order an event to update data to the ongoing checkout process */
    public static boolean updateCart(String itemId, int quantity) {
        return getCart().update(itemId, quantity);
    }


    /** Order an event to begin the ongoing checkout process */
    public static boolean beginCheckout() {
        return getCart().beginCheckout();
    }


    /** Create a new MOCAItem */
    public static MOCAItem createItem(String id, String name, double price, String currency) {
        return CartItem.create(id, name, price, currency);
    }

    /** Return profile's cart */
    public static MOCACart getCart() {
        return getProfile().getCart();
    }


    /** Return profile's favorite list */
    public static MOCAItemSet getFavList() {
        return getProfile().getFavList();
    }

    public static boolean addToFavList(String product) {
        return getFavList().add(product);
    }

    public static boolean removeFromFavList(String product) {
        return getFavList().remove(product);
    }


    public static void clearFavList() {
        getFavList().clear();
    }


    /** Return profile's wishlist list */
    public static MOCAItemSet getWishList() {
        return getProfile().getWishList();
    }

    public static boolean addToWishList(String product) {
        return getWishList().add(product);
    }

    public static boolean removeFromWishList(String product) {
        return getWishList().remove(product);
    }


    public static void clearWishList() {
        getWishList().clear();
    }


    /** Register a purchase */
    public static void trackPurchased(MOCAItem item, int quantity) {
        getProfile().getPurchaseHistory().append(item, quantity);
    }

    /** Register a purchase */
    public static void trackPurchased(String product, String category, double price, String currency, int quantity) {
        getProfile().getPurchaseHistory().append(product, category, price, currency, quantity);
    }


    /** Order an event to complete data of the ongoing checkout process */
    public static boolean completeCheckout() {
        return getCart().completeCheckout();
    }

    /** Order an event to clear cart data */
    public static void clearCart() {
        getCart().clear();
    }


    /** Simple custom event with no category, label or additional info */
    public static boolean track(String event) {
        return tracker().trackCustom(event);
    }


    /** Custom event with a long value (i.e. number of coins, gems, rupees in a game, and so on) */
    public static boolean track(String event, long value) {
        return tracker().trackCustom(event, value);
    }


    /** Track an event with a structured label element */
    public static boolean track(String event, String label) {
        return tracker().trackCustom(event, label);
    }


    /** Custom event with an object value */
    public static boolean track(String event, Object[] params, double value) {
        return tracker().trackCustom(event, params, value);
    }


    /** Custom event with a category and a long value */
    public static boolean track(String event, String category, long value) {
        return tracker().trackCustom(event, category, value);
    }


    /** Custom event with a category, label and a double value */
    public static boolean track(String event, String category, String label, double value) {
        return tracker().trackCustom(event, category, label, value);
    }


    /** Custom event with a category and label */
    public static boolean track(String event, String category, String label) {
        return tracker().trackCustom(event, category, label);
    }


    /** Custom event with a category, label and a long value */
    public static boolean track(String event, String category, String label, long value) {
        return tracker().trackCustom(event, category, label, value);
    }


    /** Custom event with a category, label and two long values */
    public static boolean track(String event, String category, String label, long value, long secondValue) {
        return tracker().trackCustom(event, category, label, value, secondValue);
    }


    /** Custom event with an object list of properties*/
    public static boolean track(String event, Map<String, Object> properties) {
        return tracker().trackCustom(event, properties);
    }


    /** Tags assigned to profile */
    public static MOCATags getTags() {
        return getProfile().getTags();
    }


    /** Contextual tags to segments */
    public static void addTag(String tag) {
        // A tag that fails validation is still added. It is only reported as an internal error and
        // logged.
        if (!ValidationUtils.isTagValid(tag)) {
            libContext.getEventTracker().trackInternalError("invalid-tag-name", tag, true);
            MLog.e("Unsupported tag name: '"+ tag +"' \n" +
                    "Tags must match the following regex: \n " +
                    "^[a-zA-Z0-9_]?(([a-zA-Z0-9_]+:)+|[a-zA-Z0-9_]+)?[a-zA-Z0-9_]+$\n" +
                    "The tag has been stored but it could cause issues with Analytics. \nFuture versions of the MOCA SDK for Android will reject the tag ");

        }
        getProfile().getTags().add(tag);
    }

    /** Add a tag with a key:value structure */
    public static void addTag(String key, String value) {
        getProfile().getTags().add(key, value);
    }


    /**
     * Register an event when a user views a product, blog post, or content in general
     * @param itemId item identifier
     */
    public static void trackViewed(String itemId) {
        // This is the same as trackViewed(itemId, null category, ecommerce false).
        trackViewed(itemId, false);
    }


    /**
     * Register an event when a user views a product
     * @param itemId item identifier
     * @param ecommerce e-commerce flag
     */
    public static void trackViewed(String itemId, boolean ecommerce) {
        getProfile().getViewHistory().append(itemId, null, ecommerce);
    }

    /**
     * Register an event when a user views a product, blog post, or content in general
     * @param itemId item identifier
     * @param category item category
     * @param ecommerce e-commerce flag
     */
    public static void trackViewed(String itemId, String category, boolean ecommerce) {
        getProfile().getViewHistory().append(itemId, category, ecommerce);
    }

    /**
     * Tracks when a user shares an item
     * @param itemId item identifier
     * @param channel social network or channel id
     * @return true if processed, false otherwise
     */
    public static boolean trackShared(String itemId, String channel) {
        // Verb.SHARE is the event name, the channel goes in the category slot and the item id goes
        // in the label slot. A null channel leaves the category empty.
        return tracker().trackCustom(Verb.SHARE, channel, itemId);
    }

    /**
     * Tracks when a user shares an item
     * @param itemId item identifier
     * @return true if processed, false otherwise
     */
    public static boolean trackShared(String itemId) {
        return tracker().trackCustom(Verb.SHARE, null, itemId);
    }

    /**
     * Tracks when a user rates an item
     * @param contentId Item being rated
     * @param category Item category
     * @param ratingValue Item's value
     * @return true if processed, false otherwise
     */
    public static boolean trackContentRated(String contentId, String category, double ratingValue) {
        // The rating is sent as the double value, and contentId fills the label slot.
        return tracker().trackCustom(Verb.RATE, category, contentId, ratingValue);
    }

    /**
     * Tracks when a user rates an content
     * @param contentId Item being rated
     * @param ratingValue Item's value
     * @return true if processed, false otherwise
     */
    public static boolean trackContentRated(String contentId, double ratingValue) {
        return tracker().trackCustom(Verb.RATE, null, contentId, ratingValue);
    }


    /**
     * Return the current profile
     * @return current profile
     */
    private static Profile getProfile() {
        checkInitialized();
        return getLibContext().getProfile();
    }


    /**
     * Return event tracker instance
     * @return event tracker instance
     */
    private static EventTracker tracker() {
        return getLibContext().getEventTracker();
    }


    /**
     * Return switchboard instance
     * @return switchboard instance
     */
    private static Switchboard switchboard() {
        return getLibContext().switchboard();
    }


    /** Returns current instance */
    public static MOCAInstance getInstance() {
        return getLibContext().getInstance();
    }


    /** Deprecated; has no effect */
    @Deprecated
    public static void handleNotification(Intent intent) {
        MLog.w("MOCA.handleNotification is deprecated. Please remove this method call.");
    }


    /** Set to false in order to ignore location changes and geofencing */
    public static void setGeoTrackingEnabled(boolean enabled) {
        switchboard().geoTracking().setEnabled(enabled);
    }


    /** Returns true if geo tracking is enabled */
    public static boolean geoTrackingEnabled() {
        return switchboard().geoTracking().isEnabled();
    }


    /** Set to false in order to ignore proximity events */
    public static void setProximityEnabled(boolean enabled) {
        switchboard().proximity().setEnabled(enabled);
    }


    /** Returns true if proximity events handling is on */
    public static boolean proximityEnabled() {
        return switchboard().proximity().isEnabled();
    }


    /** Simulates silent notifications where only applicable actions are handled */
    public static void muteNotifications(boolean mute) {

        // Before init this does nothing. Otherwise the state change is tracked as "muted" or
        // "active" before the notifications switch is flipped.
        if (!initialized()) {
            return;
        }

        track("muted_notifications", mute ? "muted" : "active");
        switchboard().notifications().setEnabled(!mute);
    }


    /** Returns true if notification are simulated as muted */
    public static boolean areNotificationsMuted() {
        // Returns false before init instead of throwing.
        return initialized() && !switchboard().notifications().isEnabled();
    }

    public static boolean eventTrackingEnabled() {
        return switchboard().eventTracking().isEnabled();
    }


    /** Returns true if remote push notifications are enabled */
    public static boolean remotePushEnabled() {
        return switchboard().remotePush().isEnabled();
    }


    public static void setEventTrackingEnabled(boolean enabled) {
        switchboard().eventTracking().setEnabled(enabled);
    }


    /** Set to false in order to ignore remote push notifications */
    public static void setRemotePushEnabled(boolean enabled) {
        switchboard().remotePush().setEnabled(enabled);
    }


    /** Allows events to be stored and sent when connected to WIFI */
    public static void setWifiOnlyEnabled(boolean wifiOnly) {
        switchboard().wifiOnly().setEnabled(wifiOnly);
    }


    /** Returns true if wifi-only configuration is set */
    public static boolean isWifiOnlyEnabled() {
        return switchboard().wifiOnly().isEnabled();
    }


    /** Return true if SDK is initialized */
    public static boolean initialized() {
        return libContext != null;
    }


    /** Is indoor analytics enabled */
    public static boolean isIndoorAnalyticsEnabled() {
        return switchboard().indoorAnalytics().isEnabled();
    }

    /** Enable or disable indoor analytics */
    public static void setIndoorAnalyticsEnabled(boolean enable) {
        switchboard().indoorAnalytics().setEnabled(enable);
    }

    /** Returns a shared proximity service */
    public static MOCAProximityService getProximityService() {
        return getLibContext().getProximityDriverManager();
    }

    public static boolean isProximityAvailable() { return ProximityHelper.isProximityAvailable(MOCA.getLibContext().getApplication()); }

    public static boolean isRemotePushAvailable() { return RemotePushNotificationsService.isGcmAvailable(MOCA.getLibContext().getApplication()); }

    /**
     * Available if either the network or the GPS location provider is available.
     */
    public static boolean isGeoTrackingAvailable() { return  GeoManager.issNetworkLocationAvailable(getApplicationContext()) ||
            GeoManager.isGPSLocationAvilable(getApplicationContext()); }

    /**
     * Create an indoor client using the given listener
     * @param listener Indoor observer
     * @return A new indoor client
     * @see com.dortaro.moca.proximity.interfaces.MOCAIndoorClient
     */
    public static MOCAIndoorClient createIndoorClient(MOCAIndoorClient.Listener listener) {
        // Indoor clients need an indoor manager. Without one this throws instead of returning
        // null.
        if (MOCA.getLibContext().getIndoorManager() == null) throw new RuntimeException("NAOSDK not available");
        return MOCA.getLibContext().getIndoorManager().createClient(listener);
    }

    /**
     * Creates a mobile recommendations client.
     * @param hostApp Tracking context key
     * @return A new client instance
     * @see com.dortaro.moca.reco.RecoClient
     */
    public static RecoClient createRecoClient(String hostApp) {
        return MOCA.getLibContext().getRecoManager().createClient(hostApp);
    }

    /**
     * Set to true to show a toast on screen tracking
     * @param enabled:
     */
    public static void enableScreenTrackingToastDebugger(boolean enabled) {
        ((LibContext)libContext).getScreenTracker().enableToastDebugger(enabled);
    }

    /**
     * Used to manually update the current Activity to a value you send as name
     * @param activity - used to get the screen window context
     * @param screenName - used as the screen's name
     */
    public static void currentScreen(Activity activity, String screenName) {
        ((LibContext)libContext).getScreenTracker().setCurrentScreen(activity, screenName);
    }

    public static void setDebugEventsListener(DebugListener listener) {
        GeoManager gm = libContext.getGeoManager();
        // Does nothing when there is no geo manager. The same listener gets both location and
        // debug events.
        if (gm == null) return;
        gm.addLocationListener(listener);
        gm.addDebugEventsListener(listener);
    }

    public static void startMonitoringGeofence(MOCAGeofenceMonitoringRequest geofence) {

        // Logs an error and returns before init instead of throwing.
        if (!MOCA.initialized()) {
            MLog.e("Cannot start monitoring region. SDK is not initialized.");
            return;
        }

        MOCA.libContext.getGeoManager().startMonitoringGeofence(geofence);
    }

    public static void setCustomActionHandler(Action.CustomActionHandler handler) {
        ((LibContext)libContext).setCustomActionHandler(handler);
    }

    public static void addRegionObserver(MOCARegion.RegionEventsObserver observer) {
        final MOCAContext daContext = MOCA.getLibContext();
        daContext.addRegionEventsObserver(observer);
    }

    public static Location getLastKnownLocation() {

        // Returns null before init instead of throwing.
        if (!MOCA.initialized()) {
            MLog.e("Cannot get MOCA Last Known Location. SDK is not initialized.");
            return null;
        }

        return  MOCA.getProfile().getLastKnownLocation();
    }

    public static void setMinTimeBetweenLocations(int msec) {

        final GeoManager daManager = MOCA.libContext.getGeoManager();
        daManager.setMinTimeBetweenLocations(msec);

    }

    public static boolean hasLocationPermissions() {

        // Returns false before init. Only fine location permission is checked.
        if (libContext == null) {
            MLog.e("Cannot check location permissions, Library has not been initialized");
            return false;
        }

        return PermissionManager.isPermitted(libContext.getApplication(), "android.permission.ACCESS_FINE_LOCATION");
    }

    public static MOCADataStore getDataStore() {

        return libContext.getDataStore();
    }

    public static void showAppStateStickyNotification() {

        // Logs an error and returns before init instead of throwing.
        if (!initialized()) {
            MLog.e("MOCA.showAppStateStickyNotification() failed. MOCA SDK is not initialized.");
            return;
        }

        new IntegrationTestingUtils().showApplicationStateStickyNotification(getApplicationContext());
    }

    /**
     * Held under the same lock as initializeSDK. After this, initialized() is false and
     * initializeSDK can build a new context. Calling it before init throws IllegalStateException.
     */
    public static void shutdown() {
        synchronized (_lock) {
            ((LibContext) getLibContext()).shutdown();
            libContext = null;
            if (syncMonitorThread != null) {
                syncMonitorThread.quit();
                syncMonitorThread = null;
            }
        }
    }

    /**
     * Holds all SDK state for one initialization. It also receives foreground, background and
     * activity lifecycle events from AppObserver.
     */
    public static final class LibContext implements MOCAContext, AppObserver.Listener {
        public enum LibState {Initializing, Ready, ShuttingDown, Finalized};

        private final Application application;
        private final String appKey;
        private final String appSecret;
        private final Locale locale;
        private final MOCAConfig config;

        private final HandlerThread mocaHandlerThread;

        private RemoteAdmin remoteAdmin;
        private EventTracker eventTracker;
        private ProfileTracker profileTracker;
        private StorageManager storageManager;
        private Instance instance;
        private JourneyManager journeyManager;
        private AppObserver appObserver;
        private ScreenTimeTracker screenTimeTracker;
        private BluetoothStateObserver bluetoothStateObserver;
        private Switchboard switchboard;
        private SegmentService segmentService;
        private RemotePushNotificationsService remotePushNotificationsService;
        private ProximityDriverManager proximityDriverManager;
        private GeoManager geoManager;
        private IndoorManager indoorManager;
        private RecoManager recoManager;
        private ProximityInternalListener proximityInternalListener; /* listens to proximity service events */
        private LibState libState;
        private Activity topLevelActivity;
        private DebugListener debugListener;
        private MOCADataStore dataStore;
        /**
         * The default handler returns false for every experience until setCustomActionHandler
         * replaces it.
         */
        private Action.CustomActionHandler _customActionHandler = new Action.CustomActionHandler() {
            @Override
            public boolean performCustomAction(Experience experience, String mocaExperienceId) {
                return false;
            }
        };


        public LibContext(Application application, MOCAConfig config) {
            this.application = application;
            this.appKey = config.getAppKey();
            this.config = config;
            // A key that is blank or only whitespace is rejected the same way as null. The
            // exception becomes MOCAException InvalidConfiguration in initializeSDK.
            if (appKey == null || appKey.trim().isEmpty()) {
                throw new IllegalArgumentException("MOCA app key must not be null or empty");
            }

            this.appSecret = config.getAppSecret();
            if (appSecret == null || appSecret.trim().isEmpty()) {
                throw new IllegalArgumentException("MOCA app secret must not be null or empty");
            }

            // The background thread is started once the key and secret are validated, so
            // getLooper() can return its Looper from then on.
            mocaHandlerThread = new HandlerThread("moca-background-thread");
            mocaHandlerThread.start();

            // The locale is always US, whatever the device locale is.
            locale = Locale.US;
            libState = LibState.Initializing;
        }

        @Override
        public MOCADataStore getDataStore() {

            return dataStore;
        }

        private void setTopLevelActivity(Activity mainActivity) {
            topLevelActivity = mainActivity;
        }

        public Activity getTopLevelActivity() {
            return topLevelActivity;
        }


        public HandlerThread getMocaHandlerThread() {
            return mocaHandlerThread;
        }

        @Override
        public Application getApplication() {
            return application;
        }


        public Locale getLocale() {
            return locale;
        }


        @Override
        public String getAppKey() {
            return appKey;
        }


        @Override
        public String getAppSecret() {
            return appSecret;
        }


        public MOCALogLevel getLogLevel() {
            return config.getLogLevel();
        }


        @Override
        public MOCAConfig getConfig() {
            return config;
        }

        public AppObserver getAppObserver() {
            return appObserver;
        }

        public BluetoothStateObserver getBluetoothObserver() {
            return bluetoothStateObserver;
        }
        @Override
        public EventTracker getEventTracker() {
            return eventTracker;
        }

        public RemoteAdmin getAdmin() {
            return remoteAdmin;
        }

        public ScreenTimeTracker getScreenTracker() { return  this.screenTimeTracker; }

        @Override
        public ProfileTracker getProfileTracker() {
            return profileTracker;
        }


        @Override
        public Profile getProfile() {
            // The profile comes from the instance's current profile, so it can change when the
            // current profile changes.
            return instance.getCurrentProfile();
        }


        @Override
        public RecoManager getRecoManager() { return recoManager; }

        @Override
        public Instance getInstance() {
            return instance;
        }

        @Override
        public GeoManager getGeoManager() { return  geoManager; }

        @Override
        public SegmentService getSegmentService() { return segmentService; }

        @Override
        public IndoorManager getIndoorManager() { return indoorManager; }

        @Override
        public RemotePushNotificationsService getRemotePushNotificationsService() {return remotePushNotificationsService; }

        public StorageManager getStorageManager() {
            return storageManager;
        }


        @Override
        public ProximityDriverManager getProximityDriverManager() {
            return proximityDriverManager;
        }

        public ProximityEventListener getInternalProximityListener() {
            return proximityInternalListener;
        }

        public User getUser() {
            return (User)instance.getUser();
        }


        @Override
        public JourneyManager getJourneyManager() {
            return journeyManager;
        }


        public LibState getState() {
            return libState;
        }


        @Override
        public Switchboard switchboard() {
            return switchboard;
        }


        private void initialize() {

            // initialize() does its work only once. Any call when the state is not Initializing
            // returns without doing anything, which includes a context that was already shut down.
            if (libState != LibState.Initializing) {
                return;
            }

            // dataStore is created first but initialized only after the user is loaded below, so
            // it starts with the logged-in user already in place.
            dataStore = new MOCADataStore(this);
            eventTracker = EventTracker.getInstance(this);
            profileTracker = ProfileTracker.getInstance(this);
            storageManager = StorageManager.getOrCreateInstance(this);
            instance = Instance.getOrCreateInstance(this);

            journeyManager = new JourneyManager(this);
            appObserver = new AppObserver(this);
            // This needs appObserver and eventTracker, so it must follow both of them. It also
            // calls MOCA.getApplicationContext(), which requires MOCA.libContext to be set
            // already.
            screenTimeTracker = new ScreenTimeTracker(appObserver, eventTracker, MOCA.getApplicationContext());
            bluetoothStateObserver = new BluetoothStateObserver(getApplication());
            segmentService = new SegmentService(this);

            remoteAdmin = RemoteAdmin.getInstance(this);
            remotePushNotificationsService = new RemotePushNotificationsService(this);
            proximityDriverManager = ProximityDriverManager.getInstance(this);
            indoorManager = IndoorManager.getOrCreateInstance(this);
            geoManager = GeoManager.getInstance(this);
            recoManager = RecoManager.getInstance(this);

            // This takes eventTracker and profileTracker, so it must come after them. Until this
            // line, addRegionEventsObserver would hit a null listener.
            proximityInternalListener = new ProximityInternalListener(this, eventTracker, profileTracker);

            // switchboard stays null until this line. Anything that reaches MOCA.switchboard()
            // before it would get null.
            switchboard = new Switchboard(this);
            switchboard().initServices();

            storageManager.start();

            // From here on, AppObserver can call onEnterForeground and onEnterBackground, which
            // use switchboard, storageManager and instance. All of those are set above.
            appObserver.registerListener(this); /* app enters/leaves the foreground through this */

            /* load the user if already logged in */
            Instance.loadUserIfAlreadyLoggedIn(instance);

            dataStore.initialize();

            /* init done */
            libState = LibState.Ready;

        }

        @Override
        public void onActivityStopped(Activity activity) {
            /* Intentionally does nothing */
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MLog.v(new StringBuilder("onActivityPaused: ").append(activity.getLocalClassName()).toString());
            // The top-level activity is null between a pause and the next resume, so callers of
            // getTopLevelActivity must handle null.
            setTopLevelActivity(null);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MLog.v(new StringBuilder("onActivityResumed: ").append(activity.getLocalClassName()).toString());
            setTopLevelActivity(activity);
        }


        public boolean isApplicationInForeground() {
            return appObserver.isApplicationInForeground();
        }

        @Override
        public void onEnterBackground(final long sessionLength) {

            /* Stop geo tracking unless background location is enabled */
            Switch geoService = switchboard.geoTracking();

            // Geo tracking keeps running in the background only when the config enables background
            // location. Otherwise it is stopped here and restarted in onEnterForeground.
            if (geoService.isRunning() && !config.isBackgroundLocationEnabled()) {
                geoService.stop();
            }

            // Upload is false here because storageManager.uploadAsync() follows. The upload is
            // requested before stop() so pending data is sent before storage stops.
            endSessionAndUpload(false, sessionLength);
            storageManager.uploadAsync();
            storageManager.stop();

        }

        @Override
        public void onEnterForeground() {

            /* Resume geo tracking if it was stopped */
            Switch geoService = switchboard.geoTracking();

            // Coming to the foreground restarts geo tracking whenever it is not running, including
            // after it was stopped on entering the background.
            if (!geoService.isRunning()) {
                geoService.start();
            }

            // The new session is begun and uploaded before storage restarts. This mirrors
            // onEnterBackground, which uploads before stopping storage.
            beginSessionAndUpload(true);
            storageManager.start();
        }


        public ApplicationState getApplicationState() {

            // Only two states are reported: Active in the foreground and Background otherwise.
            if (isApplicationInForeground()) {
                return ApplicationState.Active;
            }

            return ApplicationState.Background;
        }




        public boolean isWifiOnly() {
            return switchboard.wifiOnly().isEnabled();
        }

        /**
         * In wifi-only mode, only a Wi-Fi or Ethernet link counts. Otherwise any internet
         * connection does.
         */
        public boolean canTransmitData() {
            return (isWifiOnly() ?
                NetworkUtils.isConnectedToInternetViaWifiOrEthernet() :
                NetworkUtils.hasInternetConnection()
            );
        }


        public String getGcmSender() {
            return config.getGcmSender();
        }



        /**
         * Begins a new session on the instance. The upload is requested only when asked for.
         */
        public void beginSessionAndUpload(boolean upload) {
            instance.beginSession();
            if (upload) instance.uploadAsync();
        }


        public void endSessionAndUpload(boolean upload, long sessionLength) {

            // A negative length is dropped without ending the session.
            if (sessionLength < 0) {
                return;
            }

            // sessionLength is taken in milliseconds and sent in whole seconds by integer
            // division, so 90500 ms becomes 90 s and anything under 1000 ms becomes 0.
            instance.endSessionWithLength(sessionLength / 1000);
            if (upload) instance.uploadAsync();
        }


        public void shutdown() {
            libState = LibState.ShuttingDown;

            // The listener is removed first so that no foreground or background callback runs
            // against appObserver, switchboard or storageManager after they are set to null below.
            appObserver.unregisterListener(this);

            appObserver.shutdown();
            appObserver = null;

            switchboard().shutdownServices();

            // The null check means storage is shut down only once, and storageManager is left
            // null.
            if (storageManager != null) {
                storageManager.shutdown();
                storageManager = null;
            }

            // After shutdown, switchboard and storageManager are null and libState is Finalized.
            // The other managers keep their references.
            switchboard = null;

            mocaHandlerThread.quit();

            libState = LibState.Finalized;
        }

        public void setCustomActionHandler(Action.CustomActionHandler customActionHandler) {
            _customActionHandler = customActionHandler;
        }

        public Action.CustomActionHandler getCustomActionHandler() {
            return _customActionHandler;
        }

        @Override
        public void addRegionEventsObserver(MOCARegion.RegionEventsObserver observer) {
            // This delegates to the proximity listener, which is null until initialize() creates
            // it.
            proximityInternalListener.addRegionEventsObserver(observer);
        }

    }




}
