/*
 * Models the app's anonymous install: it wraps an AnonymousProfile keyed by a per-install id and,
 * after login, a User. All typed property getters go through getProperty, which checks standard
 * profile properties before custom ones. getSymbolValue resolves prefixed symbol names across the
 * user, tag and CRM data. Session methods write counters into the profile and report them to the
 * EventTracker. login and logout swap the User, store its id under USER_ID and notify listeners.
 * save uploads the profile through the cloud client after a connectivity check.
 */
package com.dortaro.moca.core;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.campaigns.MOCAAction;
import com.dortaro.moca.cart.MOCACart;
import com.dortaro.moca.cloud.MOCACloudClient;
import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.eventbus.MOCAEventBus;
import com.dortaro.moca.jobs.EntitySyncTaskScheduler;
import com.dortaro.moca.jobs.JobTagSync;
import com.dortaro.moca.segments.Segment;
import com.dortaro.moca.segments.SegmentService;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.AppIdentity;
import com.dortaro.moca.utils.NetworkUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class Instance implements MOCAInstance {
  /**
   * Window used by tryToResumeSession, which answers true while now is before the last session
   * start plus 5000 ms; a session started at t=10000 can be resumed until t=14999.
   */
  private static final long MIN_INTERVAL_BETWEEN_SESSIONS_MS = 5000L;

  private final String iid;
  private final StorageManager storage;
  private final EventTracker tracker;
  private final List<Listener> listeners;
  private final AnonymousProfile profile;
  private User user;
  private final MOCA.LibContext libContext;
  private JobTagSync tagSyncService;

  /**
   * Throws IllegalArgumentException when the context lacks a storage manager or event tracker,
   * before the profile is loaded or any sync is scheduled; every construction schedules both the
   * tag sync and the instance upload task.
   */
  private Instance(final String iid, final MOCA.LibContext context) {
    this.iid = iid;
    this.libContext = context;
    storage = context.getStorageManager();
    if (storage == null) {
      throw new IllegalArgumentException("Storage service must not be null");
    }
    tracker = context.getEventTracker();
    if (tracker == null) {
      throw new IllegalArgumentException("Event tracker must not be null");
    }

    profile = AnonymousProfile.getOrCreateInstanceProfile(iid, context);
    listeners = new LinkedList<>();
    scheduleTagSync();
    scheduleInstanceSync(context);


    MLog.i("MOCA Anonymous user initialized with InstanceId: " + iid);
  }

  private void beforeSave() {
    profile.updateProperties();
  }

  /**
   * Each call builds a new Instance for the stored or newly created install id, so repeated calls
   * schedule the sync tasks again.
   */
  public static Instance getOrCreateInstance(final MOCA.LibContext context) {
    final String iid = AppIdentity.getOrCreateInstanceID(context.getApplication());
    return new Instance(iid, context);
  }

  /**
   * Restores a login from a previous run: a USER_ID left in the profile is cast to String, logged
   * in and saved to the cloud, and the outcome is only logged. A stored blank id makes login
   * throw.
   */
  public static void loadUserIfAlreadyLoggedIn(final Instance instance) {
    if (instance == null) {
      return;
    }
    final AnonymousProfile profile = instance.getProfile();
    if (profile != null) {
      final Object userIdProperty = profile.getProperty(Dimension.USER_ID.getName());
      if (userIdProperty != null) {
        final MOCAUser user = instance.login((String) userIdProperty);
        if (user != null) {
          user.save(new MOCACallback<MOCAUser>() {
            @Override
            public void success(MOCAUser mocaUser) {
              MLog.d("User Saved in cloud");
            }

            @Override
            public void failure(MOCAException fault) {
              MLog.e("Failed to save user in MOCA Cloud.");
            }
          });
        }
      }
    }  
  }

  private void scheduleInstanceSync(final MOCA.LibContext context) {
    final EntitySyncTaskScheduler entitySyncTaskScheduler =
        new EntitySyncTaskScheduler(context.getApplication());
    entitySyncTaskScheduler.scheduleInstanceUploadTask();
  }

  /**
   * Failures here are only logged so construction continues; scheduleInstanceSync has no such
   * guard, so its exceptions leave the constructor.
   */
  private void scheduleTagSync() {
    //schedule next tag sync task
    try {
      final EntitySyncTaskScheduler entitySyncTaskScheduler =
          new EntitySyncTaskScheduler(libContext.getApplication());

      entitySyncTaskScheduler.schedultTagsSyncTask();
    } catch (Exception e) {
      MLog.e("Cannot schedule next tag sync " + e.getMessage());
    }
  }

  /**
   * LAST_SESSION_T must be a Long of epoch milliseconds; a missing value or any other type means
   * no resume.
   */
  private boolean tryToResumeSession() {

    final Object lastSessionTProp = profile.getProperty(Dimension.LAST_SESSION_T.getName());
    if (lastSessionTProp == null || !(lastSessionTProp instanceof Long)) {
      return false;
    }

    final long lastSessionStart = (long) lastSessionTProp;
    final Date now = new Date();

    return now.before(new Date(lastSessionStart + MIN_INTERVAL_BETWEEN_SESSIONS_MS));
  }

  @Override
  public void addListener(final Listener listener) {
    // Equal listeners are stored once, so registering twice gives one notification; notification
    // follows registration order.
    if (listeners.contains(listener)) {
      return;
    }
    listeners.add(listener);
  }

  public int addPushDisplayed() {
    // The counter starts from 0 when absent, so the first call stores and returns 1; the long is
    // narrowed to int on return.
    final long n = profile.getLongProperty(Dimension.PUSH_DISPLAYED, 0) + 1;
    profile.setLongProperty(Dimension.PUSH_DISPLAYED, n);
    return (int) n;
  }

  /**
   * Adds a new tag to the set of instance tags.
   */
  @Deprecated
  @Override
  public void addTag(final String tag) {
    profile.getTags().add(tag);
  }

  /**
   * The count is read before it is incremented, so trackSessionStart receives the old value: 0 on
   * first launch, while SESSION becomes 1.
   */
  public void beginSession() {

    final long now = System.currentTimeMillis();
    final long session = profile.getSessionNumber();
    tracker.trackSessionStart(session);
    // A zero count marks the first launch since install, the only case that writes BIRTHDAY.
    if (session == 0) {

      //First session since installation
      profile.setProperty(Dimension.SESSION, 1L);
      profile.setProperty(Dimension.BIRTHDAY, System.currentTimeMillis());
      profile.setProperty(Dimension.LAST_SESSION_T, now);
    } else {
      profile.setProperty(Dimension.SESSION, session + 1);
      profile.setProperty(Dimension.LAST_SESSION_T, now);
    }
    // Schedule app install event if it is within the first 5 sessions
    if ((session + 1) < 5) {
      MOCAEventBus.publish(AutomationEvent.APP_INSTALL_EVENT.getName(), TimeUnit.MINUTES.toMillis(4));
    }

    MLog.d("Session number %d", (session + 1));
  }

  @Override
  public boolean containsProperty(final String name) {
    return profile.containsCustomProperty(name) || profile.containsProperty(name);
  }

  public boolean containsSymbol(final String symbol) {
    return getSymbolValue(symbol) != null;
  }

  @Deprecated
  @Override
  public boolean containsTag(String tag) {
    return profile.getTags().contains(tag);
  }

  public void endSessionWithLength(final long lengthInMs) {
    // Zero or negative lengths change no totals and track no end-session event.
    if (lengthInMs < 1) {
      return;
    }
    // A stored total of 60000 plus a 30000 ms session stores 90000, while SESSION_LENGTH keeps
    // only the latest length.
    final long sumLengths = profile.getLongProperty(Dimension.SUM_SESSION_LENGTHS) + lengthInMs;
    profile.setProperty(Dimension.SUM_SESSION_LENGTHS, sumLengths);
    profile.setProperty(Dimension.SESSION_LENGTH, lengthInMs);
    tracker.trackEndSession();
  }

  public String getAdId() {
    return profile.getAdId();
  }

  @Override
  public Object[] getArrayProperty(final String name) {
    final Object val = getProperty(name);
    if (val == null || !val.getClass().isArray()) {
      return null;
    }
    // The result is the stored array itself, cast, so only arrays of reference types can be
    // returned.
    return (Object[]) val;
  }

  @Override
  public Date getBirthDay() {
    return profile.getBirthDay();
  }

  @Override
  public Boolean getBoolProperty(final String name) {
    final Object val = getProperty(name);
    if (val == null || !(val instanceof Boolean)) {
      return null;
    }
    return (Boolean) val;
  }

  @Override
  public MOCACart getCart() {
    return profile.getCart();
  }

  /**
   * The User's profile wins whenever a User object is held, even one that getUser would hide as
   * not logged in.
   */
  public Profile getCurrentProfile() {
    if (user != null) {
      return user.getProfile();
    }
    return getProfile();
  }

  /**
   * Any Number is accepted, so Integer and Long values widen to Double; a String such as "3"
   * yields null and is not parsed.
   */
  @Override
  public Double getDoubleProperty(String name) {
    final Object val = getProperty(name);
    if (val == null || !(val instanceof Number)) {
      return null;
    }
    return ((Number) val).doubleValue();
  }

  @Override
  public MOCAItemSet getFavList() {
    return profile.getFavList();
  }

  @Override
  public Float getFloatProperty(String name) {
    final Object val = getProperty(name);
    if (val == null || !(val instanceof Number)) {
      return null;
    }
    return ((Number) val).floatValue();
  }

  @Override
  public String getId() {
    return iid;
  }

  /**
   * Any Number is narrowed by intValue, so a stored Double 2.9 gives 2 and a Long above
   * Integer.MAX_VALUE wraps.
   */
  @Override
  public Integer getIntegerProperty(final String name) {
    final Object val = getProperty(name);
    if (val == null || !(val instanceof Number)) {
      return null;
    }
    return ((Number) val).intValue();
  }

  public Location getLastLocation() {
    return profile.getLastKnownLocation();
  }

  @Override
  public Long getLongProperty(final String name) {

    final Object val = getProperty(name);
    if (val == null || !(val instanceof Number)) {
      return null;
    }
    return ((Number) val).longValue();
  }

  /**
   * Returns list of segments keys these instance matches with
   */
  @Override
  public List<String> getMatchingSegments() {
    // Every segment in the data store is checked against the library context on each call, keeping
    // the names of those accepted in data-store order.
    return libContext.getDataStore().getSegments().stream()
                     .filter(segment -> SegmentService.acceptSegment(segment, libContext))
                     .map(Segment::getName)
                     .collect(Collectors.toList());
  }

  public AnonymousProfile getProfile() {
    return profile;
  }

  public Map<Dimension, Object> getPropertiesForKeys(Dimension... keys){
    return profile.getPropertiesForKeys(keys);
  }

  /**
   * Standard profile properties shadow custom ones of the same name, and every typed getter here
   * uses this lookup.
   */
  @Override
  public Object getProperty(final String name) {
    Object value = profile.getProperty(name);
    if (value == null) {
      value = profile.getCustomProperty(name);
    }
    return value;
  }

  @Override
  public long getSessionNumber() {
    return profile.getSessionNumber();
  }

  @Override
  public String[] getStringArrayProperty(final String name) {
    final Object val = getProperty(name);
    if (val == null || !val.getClass().isArray()) {
      return null;
    }
    final Object[] arr = (Object[]) val;
    // Copies into a new String[]; any non-String element makes Arrays.copyOf throw
    // ArrayStoreException.
    return Arrays.copyOf(arr, arr.length, String[].class);
  }

  @Override
  public String getStringProperty(final String name) {
    final Object val = getProperty(name);
    if (val == null) {
      return null;
    }
    // Non-string values are rendered with toString, so a Long 42 becomes "42".
    return val.toString();
  }

  /**
   * Prefixes pick the source. "user." reads only the logged-in User, "tags" returns instance and
   * user tag keys together, and "tags.x" prefers the user's tag value over the instance's. "crm.x"
   * reads only the User's CRM data. Any other name tries standard profile properties, then
   * instance CRM properties, then the User, then custom properties; the first non-null value wins.
   */
  public Object getSymbolValue(final String symbol) {
    if (symbol == null) {
      return null;
    }
    if (symbol.startsWith("user.")) {
      if (user == null) {
        return null;
      }
      String userPropertyName =
          symbol.substring("user.".length());
      return user.getSymbolValue(userPropertyName);
    } else if (symbol.equals("tags")) {
      // The keys are copied into a fresh HashSet, so adding the user's tags does not touch the
      // profile's tags.
      final Set<String> result = new HashSet<>(profile.getTags().asKeySet());
      if (user != null) {
        result.addAll(user.getProfile().getTags().asKeySet());
      }
      return result;
    } else if (symbol.startsWith("tags.")) {
      String customTagName = symbol.substring("tags.".length());
      Double tagVal = user == null ? null : user.getProfile().getTags().getValue(customTagName);
      if (tagVal == null) {
        tagVal = profile.getTags().getValue(customTagName);
      }
      return tagVal;
    } else if (symbol.startsWith("crm.")) {
      String crmProperty = symbol.substring("crm.".length());
      return user == null ? null : user.getCrmProperty(crmProperty);
    } else {
      Object val = profile.getProperty(symbol);

      if (val == null) {
        val = profile.getCrmProperties().getProperty(symbol);
      }

      if (val == null && user != null) {
        final Object userPropertyValue = user.getSymbolValue(symbol);
        if (userPropertyValue != null) {
          val = userPropertyValue;
        }
      }

      if (val == null) {
        val = profile.getCustomProperty(symbol);
      }

      return val;
    }
  }

  @Deprecated
  @Override
  public Double getTagValue(String tag) {
    return profile.getTags().getValue(tag);
  }

  @Deprecated
  @Override
  public Set<MOCATag> getTags() {
    // Cloud tags are added into the set returned by asSet, merging local and cloud tags into one
    // result.
    Set<MOCATag> result = profile.getTags().asSet();
    result.addAll(profile.getCloudTags().asSet());
    return result;
  }

  @Override
  public MOCAUser getUser() {
    // A held User that is no longer logged in is reported as absent.
    return user != null && user.isLoggedIn() ? user : null;
  }

  @Override
  public MOCAItemSet getWishList() {
    return profile.getWishList();
  }

  public boolean hasPushToken() {
    return profile.getPushToken() != null;
  }

  @Override
  public MOCAUser login(final String userId) {
    // A null id is logged and answered with null, while an empty or whitespace-only id throws.
    // Logging in again with the current id returns the existing User without notifying listeners.
    if (userId == null) {
      MLog.e("Attempted to perform a MOCA.login() with an null userId.");
      return null;
    }
    if (userId.trim().length() == 0) {
      throw new IllegalArgumentException("UserId cannot be empty");
    }
    if (user != null) {
      if (userId.equals(user.getId())) {
        return user;
      }
      // Switching users calls logout on the previous User directly, so no onBeforeLogout runs for
      // it; only onAfterLogin runs, for the new User.
      user.logout();
    }

    user = User.getOrCreateUser(userId, libContext, this);
    user.login();

    // Storing USER_ID lets loadUserIfAlreadyLoggedIn restore this login on the next start.
    profile.setProperty(Dimension.USER_ID, userId);
    for (final Listener l : listeners) {
      l.onAfterLogin(this, user);
    }

    return user;
  }

  public void logout() {
    if (user == null) {
      return;
    }
    // Listeners run while the User is still set, so they can read it; the User object's own logout
    // is not called here.
    for (final Listener l : listeners) {
      l.onBeforeLogout(this, user);
    }
    user = null;
    profile.setProperty(Dimension.USER_ID, null);
  }

  @Override
  public Set<String> propertySet() {
    final Set<String> result = profile.propertySet();
    result.addAll(profile.customPropertySet());
    return result;
  }

  @Override
  public void removeListener(final Listener listener) {
    listeners.remove(listener);
  }

  @Deprecated
  @Override
  public void removeTag(final String tag) {
    profile.getTags().remove(tag);
  }

  @Override
  public void save(final MOCACallback<MOCAInstance> callback) {
    // The connectivity check runs first and calls callback.failure directly, so the callback must
    // be non-null; beforeSave runs only when an upload is attempted.
    if (!NetworkUtils.hasInternetConnection()) {
      callback.failure(new MOCAException(MOCAException.ErrorCode.NoInternetConnection,
          "No internet connection available"));
      return;
    }
    beforeSave();
    MLog.d("Saving profile to cloud...");
    MLog.v(profile.toString());
    MOCACloudClient.get().uploadInstance(this, callback);
  }

  public PropertyContainer serialize() {
    // Starts from the profile's serialized properties and overwrites USER_ID with the held User's
    // id.
    final PropertyContainer profile = this.profile.serialize();
    if (user != null) {
      profile.setProperty(Dimension.USER_ID, user.getId());
    }
    return profile;
  }

  public void setLastLocation(final Location location) {
    profile.setLastLocation(location);
    // The profile is updated before listeners are told, so a listener that reads the instance sees
    // the new location.
    for (final Listener listener : listeners) {
      listener.onLocationChanged(this, location);
    }
  }

  @Override
  public void setProperty(final String name, final Object value) {
    // Writes only custom properties, so a standard property with the same name still shadows the
    // value in getProperty.
    profile.setCustomProperty(name, value);
  }

  public boolean setPushToken(String pushToken, String platform) {
    return profile.setPushToken(pushToken, platform);
  }

  /**
   * The save's result is only logged, never returned.
   */
  public void uploadAsync() {
    save(new MOCACallback<MOCAInstance>() {
      @Override
      public void success(MOCAInstance mocaInstance) {
        MLog.i("AnonymousProfile saved");
        MLog.d("Instance IID is %s", iid);
      }

      @Override
      public void failure(MOCAException fault) {
        MLog.e("Save instance failed with error %s", fault.getMessage());
      }
    });
  }

  public void addTag(String tag, String displayValue, MOCAAction action) {
    profile.getTags().add(tag, displayValue, action);
  }

  @Deprecated
  @Override
  public void addTag(String tag, String displayValue) {
    profile.getTags().add(tag, displayValue);
  }

  /**
   * Reads standard properties only, unlike getProperty(String), which falls back to custom ones.
   */
  public Object getProperty(Dimension dimension) {
    return profile.getProperty(dimension.getName());
  }
}
