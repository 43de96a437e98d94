/*
 * Represents one app user whose state lives in a UserProfile that is loaded from storage, or
 * created with default auto properties when nothing usable is stored. Typed getters all read
 * through getProperty, which checks custom properties and then CRM properties. Setters write
 * custom properties, which UserProfile also persists asynchronously. login and logout bracket a
 * session: they update the session counter and timestamps, emit tracker events and schedule or
 * cancel CRM sync. save uploads the profile through the cloud client, and serialize chooses how
 * much of the profile goes into the payload.
 */
package com.dortaro.moca.core;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.cart.MOCACart;
import com.dortaro.moca.cloud.MOCACloudClient;
import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.jobs.EntitySyncTaskScheduler;
import com.dortaro.moca.jobs.JobUserCrmSync;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.NetworkUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Default implementation of MOCAUser interface.
 */
public class User implements MOCAUser {

    /**
     * Kept only in memory, so every new User starts logged out whatever the stored USER_LOGGED_IN
     * value is; it makes repeated login or logout calls no-ops.
     */
    private boolean loggedIn = false;
    private final Instance parent;
    private final MOCA.LibContext ctx;
    private final UserProfile profile;
    private final StorageManager storage;
    private final String userId;
    private final EventTracker tracker;
    private JobUserCrmSync userCrmSyncService;

    private void cancelScheduledUserSyncs() {
        try {
            EntitySyncTaskScheduler scheduler = new EntitySyncTaskScheduler(ctx.getApplication());
            scheduler.cancelCrmSyncTask();
        } catch (Exception e) {
            // The failure is logged and swallowed so that logout still finishes when cancelling
            // fails.
            MLog.e("Cancel user sync service failed " + e.getMessage());
        }
    }

    private void createUserProfile(UserProfile profile) {
        // Each setProperty call here also queues an asynchronous write to the auto container, and
        // updateAutoProperties then persists the whole container with fresh timestamps.
        profile.setProperty(Dimension.TYPE, "user");
        profile.setProperty(Dimension.ENTITY_ID, userId);
        profile.setProperty(Dimension.INSTANCE_ID, ctx.getInstance().getId());
        profile.setProperty(Dimension.APP_KEY, MOCA.getAppKey());
        // BIRTHDAY is the profile's creation time in epoch milliseconds, not the user's birth
        // date, which is the separate custom USER_BIRTH_DATE.
        profile.setProperty(Dimension.BIRTHDAY, System.currentTimeMillis());
        // Starting at 0 makes the first login record session 1.
        profile.setProperty(Dimension.SESSION, 0L);
        profile.setProperty(Dimension.LAST_SESSION_T, null);
        profile.updateAutoProperties();
    }

    /**
     * Creates or loads a user with given id.
     *
     * @param userId id of the user
     * @param ctx context
     * @param parent instance that will be parent of this user
     * @return entity of the user
     */
    public static User getOrCreateUser(String userId, MOCA.LibContext ctx, Instance parent) {
        return new User(userId, ctx, parent);
    }

    /**
     * Returns an instance of UserProfile for current user. The profile is either loaded from
     * storage, or a new one is created.
     * @param parent instance object
     * @return loaded or newly created profile
     */
    private UserProfile getOrCreateUserProfile(Instance parent) {
        UserProfile profile = new UserProfile(ctx, userId, parent);
        boolean profileLoaded = false;
        try {
            // load returns false when the stored auto container is empty or lacks INSTANCE_ID;
            // custom properties are then left unloaded.
            profileLoaded = profile.load();
        } catch (IOException e) {
            // An IOException leaves profileLoaded false, so unreadable storage is replaced by a
            // freshly initialised profile.
            MLog.e("Load user profile failed. Recovering...", e);
        }
        if (!profileLoaded) {
            createUserProfile(profile);
        }
        return profile;
    }

    /**
     * Schedule user CRM sync jobs.
     */
    private void scheduleUserCrmSync() {
        try {
            EntitySyncTaskScheduler scheduler = new EntitySyncTaskScheduler(ctx.getApplication());
            scheduler.scheduleCrmSyncTask();
        } catch (Exception e) {
            MLog.e("Schedule sync failed " + e.getMessage());
        }
    }

    /**
     * Start user CRM synchronization service if enabled in the MOCA config object.
     */
    private void startSyncServiceIfEnabled() {
        // Before the library is initialised there is no config, so nothing is scheduled or
        // cancelled.
        if (!MOCA.initialized()) {
            return;
        }
        if (!MOCA.getConfig().isUserCrmSyncEnabled()) {
            // Turning the feature off in config also clears any task that an earlier login
            // scheduled.
            cancelScheduledUserSyncs();
            return;
        }
        scheduleUserCrmSync();
    }

    private User(String userId, MOCA.LibContext ctx, Instance parent) {

        this.ctx = ctx;
        this.userId = userId;
        this.parent = parent;
        this.storage = ctx.getStorageManager();
        if (storage == null) {
            throw new IllegalArgumentException("Storage service must not be null");
        }
        this.tracker = ctx.getEventTracker();
        if (tracker == null) {
            throw new IllegalArgumentException("Event tracker must not be null");
        }
        // Must run after ctx and userId are assigned, because profile creation reads both fields.
        this.profile = getOrCreateUserProfile(parent);

    }

    @Override
    public boolean containsProperty(String propertyName) {
        return this.profile.containsProperty(propertyName);
    }

    @Override
    public Object[] getArrayProperty(String key) {
        Object profileProp = getProperty(key);
        // Non-array values give null; the stored array is returned as an Object[].
        if (profileProp != null && profileProp.getClass().isArray()) {
            return (Object[]) profileProp;
        }
        return null;
    }

    @Override
    public Date getBirthDate() {
        Object birthDateProperty = profile.getCustomProperty(Dimension.USER_BIRTH_DATE.getName());
        // setBirthDate stores epoch milliseconds as a Long; any other stored type yields null.
        if (birthDateProperty instanceof Long) {
            long timestamp = (Long) birthDateProperty;
            return new Date(timestamp);
        }
        return null;
    }

    @Override
    public Boolean getBoolProperty(String key) {
        Object profileProp = getProperty(key);
        if (profileProp != null && profileProp instanceof Boolean) {
            return (Boolean) profileProp;
        }
        return null;
    }

    @Override
    public MOCACart getCart() {
        return profile.getCart();
    }

    public Object getCrmProperty(String key) {
        return this.profile.getCrmProperty(key);
    }

    @Override
    public Double getDoubleProperty(String key) {
        Object profileProp = getProperty(key);
        // Any Number is converted, so a stored Integer 7 returns 7.0.
        if (profileProp != null && profileProp instanceof Number) {
            return ((Number) profileProp).doubleValue();
        }
        return null;
    }

    @Override
    public String getEmail() {
        Object emailProperty = profile.getCustomProperty(Dimension.USER_EMAIL.getName());
        // Any stored type is turned into text with toString.
        return (emailProperty != null ? emailProperty.toString() : null);
    }

    @Override
    public MOCAItemSet getFavList() {
        return profile.getFavList();
    }

    @Override
    public Float getFloatProperty(String key) {
        Object profileProp = getProperty(key);
        if (profileProp != null && profileProp instanceof Number) {
            return ((Number) profileProp).floatValue();
        }
        return null;
    }

    @Override
    public String getId() {
        return userId;
    }

    @Override
    public Integer getIntegerProperty(String key)  {
        Object profileProp = getProperty(key);
        // intValue truncates, so a stored 3.9 returns 3.
        if (profileProp != null && profileProp instanceof Number) {
            return ((Number) profileProp).intValue();
        }
        return null;
    }

    @Override
    public Long getLongProperty(String key) {
        Object profileProp = getProperty(key);
        if (profileProp != null && profileProp instanceof Number) {
            return ((Number) profileProp).longValue();
        }
        return null;
    }

    /**
     * @return local user profile
     */
    public Profile getProfile() {
        return profile;
    }

    @Override
    public Object getProperty(String key) {
        Object profileProp;
        // Custom values win over CRM values under the same key, and auto properties are never
        // consulted here.
        if ((profileProp = profile.getCustomProperty(key)) != null) {
            return profileProp;
        }
        if ((profileProp = profile.getCrmProperty(key)) != null) {
            return profileProp;
        }
        return null;
    }

    /**
     * For internal use.
     *
     * @return session number
     */
    public long getSessionNumber() {
        // Reads the auto SESSION counter, defaulting to 0 when unset, so a profile that has never
        // logged in reports 0.
        return profile.getLongProperty(Dimension.SESSION);
    }

    @Override
    public String[] getStringArrayProperty(String key) {
        Object userProp = getProperty(key);
        if (userProp != null && userProp.getClass().isArray()) {
            Object[] objectArray = (Object[]) userProp;
            // Copying into String[] throws ArrayStoreException if any element is not a String.
            return Arrays.copyOf(objectArray, objectArray.length, String[].class);
        }
        return null;
    }

    @Override
    public String getStringProperty(String key) {
        Object propertyValue = getProperty(key);
        if (propertyValue != null) {
            return propertyValue.toString();
        }
        return null;
    }

    /**
     * Looks up a symbol in auto, custom and CRM properties, in that order.
     *
     * @param key symbol name
     * @return symbol value
     */
    public Object getSymbolValue(String key) {
        if (key == null) {
            return null;
        }
        Object value;
        // Unlike getProperty, auto properties are checked first and shadow custom and CRM values
        // with the same key.
        if ((value = profile.getProperty(key)) != null) {
            return value;
        }
        if ((value = profile.getCustomProperty(key)) != null) {
            return value;
        }
        if ((value = profile.getCrmProperty(key)) != null) {
            return value;
        }
        return null;
    }

    @Override
    public Set<MOCATag> getTags() {
        Set<MOCATag> allTags = profile.getTags().asSet();
        Set<MOCATag> cloudTags = profile.getCloudTags().asSet();
        // Local and server-assigned tags are merged, so a tag present in both appears once.
        allTags.addAll(cloudTags);
        return allTags;
    }

    @Override
    public MOCAItemSet getWishList() {
        return profile.getWishList();
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Starts a new user session. For internal use.
     */
    public void login() {
        // Guards against counting one session twice.
        if (loggedIn) {
            return;
        }
        loggedIn = true;
        long lastSessionTimestamp = System.currentTimeMillis();
        // A stored SESSION of 4 becomes 5; the counter starts at 0 on a new profile.
        long sessionNo = profile.getLongProperty(Dimension.SESSION) + 1;
        profile.setProperty(Dimension.SESSION, sessionNo);
        // logout later subtracts this timestamp to compute the session duration.
        profile.setProperty(Dimension.LAST_SESSION_T, lastSessionTimestamp);
        profile.setProperty(Dimension.USER_LOGGED_IN, true);
        tracker.trackUserLogin(this);
        // Runs last, so sync is scheduled only after the login event has been tracked.
        startSyncServiceIfEnabled();
    }

    /**
     * Ends the user session and tracks a logout event.
     */
    @Override
    public void logout() {
        if (!loggedIn) {
            return;
        }
        long currentTimestamp = System.currentTimeMillis();
        Long lastSessionTime = profile.getLongProperty(Dimension.LAST_SESSION_T);
        Long duration = 0L;
        if (lastSessionTime != null) {
            // For example, a session started at 1000 ms and ended at 61000 ms reports a duration
            // of 60000 ms.
            duration = currentTimestamp - lastSessionTime;
        }
        profile.setProperty(Dimension.USER_LOGGED_IN, false);
        loggedIn = false;
        // we notify also instance about logout
        ctx.getInstance().logout();
        tracker.trackUserLogout(this, duration);
        // Stops scheduled CRM sync once no user session is active.
        cancelScheduledUserSyncs();
    }

    @Override
    public Set<String> propertySet() {
        return profile.customPropertySet();
    }

    @Override
    public void save(final MOCACallback<MOCAUser> callback) {
        // Without connectivity nothing is uploaded and only the failure callback, if given, is
        // told.
        if (!NetworkUtils.hasInternetConnection()) {
            if (callback != null) {
                callback.failure(new MOCAException(MOCAException.ErrorCode.NoInternetConnection, "No internet connection available"));
            }
            return;
        }
        MLog.d("Saving user profile to cloud...");
        MLog.d(profile.toString());
        MOCACloudClient.get()
                .uploadUser(this, callback != null ? callback : new MOCACallback<MOCAUser>() {
                    @Override
                    public void failure(MOCAException exception) { }

                    @Override
                    public void success(MOCAUser result) { }
                });
    }

    /**
     * Selects which properties are included when serializing the user.
     */
    public enum UserSerializationMode {
        FULL_SERIALIZATION,
        MOCA_CLOUD_SYNC_PROPS,
    }

    public PropertyContainer serialize(UserSerializationMode mode) {
        switch (mode) {
            case MOCA_CLOUD_SYNC_PROPS:
                // Sends auto properties plus custom ones nested under CUSTOM, leaving out cloud
                // tags and CRM properties.
                return profile.serializeLocallyGeneratedProperties();
            case FULL_SERIALIZATION:
                // Adds cloud tags and CRM properties to the auto and custom properties.
                return profile.serialize();
            default:
                // should never be executed
                return profile.serialize();
        }
    }

    /**
     * Serialize object to JSONObject by using PropertyContainer.
     *
     * @return serialized user profile
     */
    public JSONObject serializeAsJson() {
        return profile.serializeAsJson();
    }

    @Override
    public void setBirthDate(Date birthDate) {
        // Stored as epoch milliseconds; a null date throws NullPointerException.
        profile.setCustomProperty(Dimension.USER_BIRTH_DATE.getName(), birthDate.getTime());
    }

    @Override
    public void setEmail(String email) {
        profile.setCustomProperty(Dimension.USER_EMAIL.getName(), email);
    }

    @Override
    public void setProperty(String key, Object value) {
        // The profile rejects a null or blank key with IllegalArgumentException and writes the
        // value to storage asynchronously.
        profile.setCustomProperty(key, value);
    }

    /**
     * For internal use.
     *
     * @param userCloudProps user CRM properties
     */
    public void updateCrmProfile(Map<String, Object> userCloudProps) {
        // A null map is ignored; otherwise the stored CRM collection is removed, the new values
        // are merged into the in-memory CRM properties and the result is written back.
        profile.updateUserCrmProps(userCloudProps);
    }

    public PropertyContainer serialize() {
        // Equivalent to FULL_SERIALIZATION, so cloud tags and CRM properties are included.
        return serialize(UserSerializationMode.FULL_SERIALIZATION);
    }
}
