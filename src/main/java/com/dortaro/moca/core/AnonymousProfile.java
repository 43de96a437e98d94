/*
 * Keeps the on-device profile of one app instance, tied to an instance id. It holds automatic
 * device and session properties, user-set custom properties, tags, beacon and place histories, the
 * last location and commerce lists. getOrCreateInstanceProfile first tries to rebuild the profile
 * from the StorageManager. It falls back to a fresh one with default counters when nothing usable
 * is stored or loading throws. Event callbacks for beacons, places and pushes update in-memory
 * state and write changes through asynchronous storage calls, while updateProperties refreshes the
 * device snapshot and stores the whole automatic container at the end of both creation paths.
 */
package com.dortaro.moca.core;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.cart.Cart;
import com.dortaro.moca.core.history.BeaconHistory;
import com.dortaro.moca.core.history.BeaconHistoryCollection;
import com.dortaro.moca.core.history.PlaceHistory;
import com.dortaro.moca.core.history.PlaceHistoryCollection;
import com.dortaro.moca.core.history.PurchaseHistory;
import com.dortaro.moca.core.history.TagCollection;
import com.dortaro.moca.core.history.ViewHistory;
import com.dortaro.moca.stateobservers.BatteryStatusObserver;
import com.dortaro.moca.stateobservers.BluetoothStateObserver;
import com.dortaro.moca.utils.NetworkUtils;
import com.dortaro.moca.utils.SystemInfo;
import com.dortaro.moca.utils.geo.GeoHashUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AnonymousProfile implements Profile {

  /**
   * Used as the prefix of the storage keys for the cart, wish list, favourites list, purchase
   * history and view history; for example id "abc" gives "abc-cart".
   */
  private final String instanceId;
  private final MOCA.LibContext libContext;

  /**
   * Storage container names for the automatic properties, the custom properties, and the per-id
   * beacon and place history collections.
   */
  private static final String _autoContainer = "profile";
  private static final String _customContainer = "custom-profile";
  private static final String _hBeaconsContainer = "hbeacons";
  private static final String _hPlacesContainer = "hplaces";

  private StorageManager storage;

  private PropertyContainer props;
  private PropertyContainer customProps;
  private TagCollection tags;
  private TagCollection cloudTags;
  private BeaconHistoryCollection hBeacons;
  private PlaceHistoryCollection hPlaces;

  private final Cart cart;
  private final ItemSet wishList;
  private final ItemSet favList;
  private final PurchaseHistory purchaseHistory;
  private final ViewHistory viewHistory;

  private Location lastLocation;

  /**
   * Builds an empty profile with empty property containers, empty tags and histories, and no
   * location; both factory paths then either load stored data or set defaults.
   */
  private AnonymousProfile(String instanceId, MOCA.LibContext libContext) {
    this.libContext = libContext;
    this.instanceId = instanceId;
    this.storage = libContext.getStorageManager();
    this.props = new PropertyContainer();
    this.customProps = new PropertyContainer();
    this.tags = new TagCollection(Dimension.TAGS.name(), libContext);
    this.cloudTags = new TagCollection(Dimension.INSTANCE_CLOUD_TAGS.name(), libContext);
    this.hBeacons = BeaconHistoryCollection.newCollection();
    this.hPlaces = PlaceHistoryCollection.newCollection();
    this.cart = new Cart(instanceId + "-cart", libContext);
    this.wishList = new ItemSet(ItemSet.ListType.WishList, instanceId + "-wishlist", libContext);
    this.favList = new ItemSet(ItemSet.ListType.FavList, instanceId + "-favlist", libContext);
    this.purchaseHistory = new PurchaseHistory(instanceId + "-purchase-history", libContext);
    this.viewHistory = new ViewHistory(instanceId + "-view-history", libContext);
    this.lastLocation = null;
  }

  /**
   * Math.random() lies in [0, 1), so the product lies in [0, 60), the cast truncates it to 0..59
   * and the result is 1..60; for example 0.5 gives 30 + 1 = 31.
   */
  private int createABTestingGroup() {
    return (int)(Math.random() * 60) + 1;
  }

  /**
   * Defaults are set only in memory here; the updateProperties call then persists the whole
   * automatic container, including the random A/B group.
   */
  private static AnonymousProfile createNew(String instanceId, MOCA.LibContext libContext) {
    final AnonymousProfile instance = new AnonymousProfile(instanceId, libContext);
    instance.initAutoProperties();
    instance.updateProperties();
    return instance;
  }

  /**
   * A null from loadProfile covers both "nothing stored" and "loading failed", so in either case
   * the caller gets a brand-new profile with a new birthday and A/B group.
   */
  public static AnonymousProfile getOrCreateInstanceProfile(String instanceId, MOCA.LibContext libContext) {
    AnonymousProfile instance = loadProfile(instanceId, libContext);
    if ( instance == null ) {
      instance = createNew(instanceId, libContext);
    }
    return instance;
  }

  /**
   * Counters start at zero, the last-event timestamps and user id are set to null, and the
   * birthday is the creation time in epoch milliseconds.
   */
  private void initAutoProperties() {
    props.setProperty(Dimension.TYPE, "instance");
    props.setProperty(Dimension.ENTITY_ID, this.instanceId);
    props.setProperty(Dimension.APP_KEY, MOCA.getAppKey());
    props.setProperty(Dimension.BIRTHDAY, System.currentTimeMillis());
    props.setProperty(Dimension.SESSION, 0L);
    props.setProperty(Dimension.SESSION_LENGTH, 0L);
    props.setProperty(Dimension.SUM_SESSION_LENGTHS, 0L);
    props.setProperty(Dimension.PUSH_DISPLAYED, 0L);
    props.setProperty(Dimension.PUSH_OPENED, 0L);
    props.setProperty(Dimension.PUSH_RECEIVED, 0L);
    props.setProperty(Dimension.LAST_PUSH_T, null);
    props.setProperty(Dimension.LAST_ACTION_T, null);
    props.setProperty(Dimension.LAST_SESSION_T, null);
    props.setProperty(Dimension.USER_ID, null);
    props.setProperty(Dimension.AB_TEST_GROUP, createABTestingGroup());
  }

  /**
   * Each stored entry's value becomes a BeaconHistory and its key is not used. A null collection
   * yields an empty history rather than a failure. The field is replaced only after the loop, so
   * an exception mid-loop leaves the previous collection in place.
   */
  private void loadBeaconHistory() throws IOException {
      BeaconHistoryCollection result = new BeaconHistoryCollection();
      final Map<String, PropertyContainer> beaconHistories = storage.loadCollection(_hBeaconsContainer);
      if (beaconHistories != null) {
        for (final Map.Entry<String, PropertyContainer> beaconEntry : beaconHistories.entrySet()) {
          final PropertyContainer bProps = beaconEntry.getValue();
          BeaconHistory bHistory = new BeaconHistory(bProps);
          result.add(bHistory);
        }
      }
      hBeacons = result;
    }

  private void loadCustomProperties() throws IOException {
      customProps = storage.loadProperties(_customContainer);
    }

  /**
   * Mirrors loadBeaconHistory for place histories, with the same null handling and replace-at-end
   * behaviour.
   */
  private void loadPlaceHistory() throws IOException {
      PlaceHistoryCollection result = new PlaceHistoryCollection();
      final Map<String, PropertyContainer> placeHistory = storage.loadCollection(_hPlacesContainer);
      if (placeHistory != null) {
        for (final Map.Entry<String, PropertyContainer> placeEntry : placeHistory.entrySet()) {
          final PropertyContainer pProps = placeEntry.getValue();
          PlaceHistory pHistory = new PlaceHistory(pProps);
          result.add(pHistory);
        }
      }
      hPlaces = result;
  }

  /**
   * Order matters: loadProperties must succeed first because it decides whether a stored profile
   * exists, and loadLastLocation reads GEO entries from the props just loaded. Any exception from
   * any step is logged and turned into null, which discards the partly loaded instance so the
   * caller creates a new one.
   */
  private static AnonymousProfile loadProfile(String instanceId, MOCA.LibContext libContext) {
      try {
            final AnonymousProfile instance = new AnonymousProfile(instanceId, libContext);
            final boolean didLoad = instance.loadProperties();
            if ( !didLoad ) {
                return null;
            }
            instance.loadCustomProperties();
            instance.tags.loadOrEmpty();
            instance.cloudTags.loadOrEmpty();
            instance.loadBeaconHistory();
            instance.loadPlaceHistory();
            instance.loadLastLocation();
            instance.cart.loadOrEmpty();
            instance.wishList.loadOrEmpty();
            instance.favList.loadOrEmpty();
            instance.viewHistory.loadOrEmpty();
            instance.purchaseHistory.loadOrEmpty();
            // Refreshes device values that may have changed since the last run and writes the
            // automatic container back.
            instance.updateProperties();
            return instance;
        } catch (Exception e) {
            MLog.e("Load anonymous profile failed. Recovering...", e);
            return null;
        }
  }

  /**
   * A stored container counts as a profile only when it is non-empty and has ENTITY_ID; otherwise
   * props keeps its empty constructor value and false is returned.
   */
  private boolean loadProperties() throws IOException {
      PropertyContainer result = storage.loadProperties(_autoContainer);
      if ( result.size() > 0 && result.containsProperty(Dimension.ENTITY_ID)) {
          props = result;
          return true;
      } else {
          return false;
      }
    }

  public boolean containsCustomProperty(String key) {
      return customProps.containsProperty(key);
  }

  public boolean containsProperty(String key) {
      return props.containsProperty(key);
  }

  public Set<String> customPropertySet() {
      return customProps.propertySet();
  }

  /**
   * Sighting starts and ends are persisted on every call. Range enter and exit events are written
   * only when the history asks for it.
   */
  public void didBeginSighting(String id) {
      BeaconHistory h = hBeacons.getOrCreateHistoryById(id);
      h.beginSighting();
      storage.upsertCollectionObjectAsync(_hBeaconsContainer, id, h.serialize());
  }

  /**
   * The display counter is persisted at once through setLongProperty. LAST_PUSH_T and
   * LAST_ACTION_T are set only in memory and reach storage with the next full write, such as
   * persistAutoProperties. A non-null inappId also counts the display as an action.
   */
  public void didDisplayedPush(String inappId) {
      final long now = System.currentTimeMillis();
      props.setProperty(Dimension.LAST_PUSH_T, now);
      final long displayedPushes = getLongProperty(Dimension.PUSH_DISPLAYED, 0);
      setLongProperty(Dimension.PUSH_DISPLAYED, displayedPushes + 1);
      if ( inappId != null ) {
          props.setProperty(Dimension.LAST_ACTION_T, now);
      }
  }

  /**
   * The cast truncates fractional seconds, so 2.9 becomes 2.
   */
  public void didEndSighting(final String id, final double seconds) {
      final BeaconHistory h = hBeacons.getOrCreateHistoryById(id);
      h.endSighting((long) seconds);
      storage.upsertCollectionObjectAsync(_hBeaconsContainer, id, h.serialize());
  }

  /**
   * Enter and exit are written to storage only when shouldSave returns true, so the stored history
   * can lag the in-memory one.
   */
  public void didEnterBeacon(final String id) {
      final BeaconHistory h = hBeacons.getOrCreateHistoryById(id);
      h.enterRange();
      if ( h.shouldSave() ) {
          storage.upsertCollectionObjectAsync(_hBeaconsContainer, id, h.serialize());
      }
  }

  /**
   * Place enter and exit are persisted on every call, with the history created if the id is new.
   */
  public void didEnterPlace(final String id) {
      final PlaceHistory h = hPlaces.getOrCreateHistoryById(id);
      h.enterRange();
      storage.upsertCollectionObjectAsync(_hPlacesContainer, id, h.serialize());
  }

  public void didEnterGroup(String id) {
  }

  public void didEnterZone(String id) {
  }

  public void didExitBeacon(final String id) {
      final BeaconHistory h = hBeacons.getOrCreateHistoryById(id);
      h.exitRange();
      if ( h.shouldSave() ) {
          storage.upsertCollectionObjectAsync(_hBeaconsContainer, id, h.serialize());
      }
  }

  public void didExitPlace(final String id) {
      final PlaceHistory h = hPlaces.getOrCreateHistoryById(id);
      h.exitRange();
      storage.upsertCollectionObjectAsync(_hPlacesContainer, id, h.serialize());
  }

  public void didExitGroup(String id) {
  }

  public void didExitZone(String id) {
  }

  /**
   * The action is recorded in the beacon history for this id, creating it if absent, and
   * persisted; the global LAST_ACTION_T is updated only in memory.
   */
  public void didFiredAction(final String id) {
      final BeaconHistory h = hBeacons.getOrCreateHistoryById(id);
      h.actionFired();
      storage.upsertCollectionObjectAsync(_hBeaconsContainer, id, h.serialize());
      final long now = System.currentTimeMillis();
      props.setProperty(Dimension.LAST_ACTION_T, now);
  }

  /**
   * Both timestamps are updated in memory, while the incremented open counter is persisted; a
   * missing counter counts as 0.
   */
  public void didOpenedPush(final String inappId) {
      final long now = System.currentTimeMillis();
      props.setProperty(Dimension.LAST_PUSH_T, now);
      props.setProperty(Dimension.LAST_ACTION_T, now);
      final long openedPushes = getLongProperty(Dimension.PUSH_OPENED, 0);
      setLongProperty(Dimension.PUSH_OPENED, openedPushes + 1);
  }

  /**
   * Read, increment and persist the counter; for example 4 becomes 5.
   */
  public void didReceivedPush() {
      final long receivedPushMessages = getLongProperty(Dimension.PUSH_RECEIVED, 0);
      setLongProperty(Dimension.PUSH_RECEIVED, receivedPushMessages + 1);
  }

  public String getAdId() {
      return props.getStringProperty(Dimension.AD_ID);
  }

  /**
   * Built on a fresh map, so changing the result does not touch the profile. Custom entries are
   * added after the automatic ones, so a custom key equal to an automatic key wins.
   */
  @Override
  public PropertyContainer getAllProperties() {
      Map<String, org.msgpack.type.Value> result = new HashMap<>(props.asValueMap());
      result.putAll(customProps.asValueMap());
      return new PropertyContainer(result);
  }

  /**
   * Returns the live container, so changes made through it are not stored until
   * persistAutoProperties runs.
   */
  @Override
  public PropertyContainer getAutoProperties() {
      return props;
  }

  public Date getBirthDay() {
      return props.getDateProperty(Dimension.BIRTHDAY, null);
  }

  @Override
  public Cart getCart() {
      return cart;
  }

  @Override
  public TagCollection getCloudTags() {
      return cloudTags;
  }

  /**
   * Always a new empty container.
   */
  @Override
  public PropertyContainer getCrmProperties() {
      return new PropertyContainer();
  }


  @Override
  public PropertyContainer getCustomProperties() {
      return customProps;
  }

  public Object getCustomProperty(String key) {
      return customProps.getProperty(key);
  }

  @Override
  public ItemSet getFavList() {
    return this.favList;
  }

  @Override
  public Location getLastKnownLocation() {
      return lastLocation;
  }

  public long getLongProperty(Dimension dimension) {
      return props.getLongProperty(dimension, 0);
  }

  public long getLongProperty(Dimension dimension, long defaultValue) {
      return props.getLongProperty(dimension, defaultValue);
  }

  /**
   * Only dimensions present in props appear in the result, and absent ones are omitted rather than
   * mapped to null. A dimension passed twice yields one entry.
   */
  public Map<Dimension, Object> getPropertiesForKeys(final Dimension... dimensions) {
      final Map<Dimension, Object> result = new HashMap<>();
      for (Dimension d : dimensions) {
          final String propertyName = d.getName();
          if (props.containsProperty(propertyName)) {
              final Object propertyValue = props.getProperty(propertyName);
              result.put(d, propertyValue);
          }
      }
      return result;
  }

  public Object getProperty(String key) {
      return props.getProperty(key);
  }

  @Override
  public PurchaseHistory getPurchaseHistory() {
      return this.purchaseHistory;
  }

  public String getPushToken() {
      return props.getStringProperty(Dimension.PUSH_TOKEN);
  }

  public long getSessionNumber() {
      return props.getLongProperty(Dimension.SESSION, 0);
  }

  @Override
  public TagCollection getTags() {
      return tags;
  }

  @Override
  public ViewHistory getViewHistory() {
      return this.viewHistory;
  }

  @Override
  public ItemSet getWishList() {
      return this.wishList;
  }

  /**
   * Clears the location, then rebuilds it only when time, latitude and longitude are all stored;
   * if one is missing, lastLocation stays null. Altitude, accuracy and speed are optional,
   * accuracy and speed are narrowed to float for Location, and the provider is null.
   */
  public void loadLastLocation() {
      this.lastLocation = null;
      final Long geoTimestamp = props.getLongProperty(Dimension.GEO_T);
      if ( geoTimestamp == null ) {
          return;
      }
      final Double geoLatitude = props.getDoubleProperty(Dimension.GEO_LATITUDE);
      if ( geoLatitude == null ) {
          return;
      }
      final Double geoLongitude = props.getDoubleProperty(Dimension.GEO_LONGITUDE);
      if ( geoLongitude == null ) {
          return;
      }
      Location location = new Location((String) null);
      location.setTime(geoTimestamp);
      location.setLatitude(geoLatitude);
      location.setLongitude(geoLongitude);
      Double geoAltitude = props.getDoubleProperty(Dimension.GEO_ALTITUDE);
      if ( geoAltitude != null ) {
          location.setAltitude(geoAltitude);
      }
      Double geoAccuracy = props.getDoubleProperty(Dimension.GEO_ACCURACY);
      if ( geoAccuracy != null ) {
         location.setAccuracy(geoAccuracy.floatValue());
      }
      Double geoSpeed = props.getDoubleProperty(Dimension.GEO_SPEED);
      if ( geoSpeed != null ) {
          location.setSpeed(geoSpeed.floatValue());
      }
      this.lastLocation = location;
  }

  /**
   * Writes the whole automatic container in one asynchronous call, including entries that were set
   * only in memory.
   */
  public void persistAutoProperties() {
      storage.setPropertiesAsync(_autoContainer, this.props);
  }

  public Set<String> propertySet() {
      return props.propertySet();
  }

  /**
   * Returns a flat copy of the automatic properties with custom properties and tags nested under
   * CUSTOM and TAGS. Cloud tags, histories and commerce lists are not included.
   */
  public PropertyContainer serialize() {
      updateDynamicProperties();
      PropertyContainer result = new PropertyContainer();
      result.putAll(props);
      result.setProperty(Dimension.CUSTOM, customProps.asValueMap());
      result.setProperty(Dimension.TAGS, tags.asValueMap());
      return result;
  }

  private void updateDynamicProperties() {
  }

  /**
   * Null, empty and whitespace-only keys such as "   " are rejected. The value is stored in memory
   * and persisted in the custom container.
   */
  public void setCustomProperty(String key, Object value) {
      if ( key == null || key.trim().length() == 0 ) {
          throw new IllegalArgumentException("Custom property key must not be null or empty");
      }
      customProps.setProperty(key, value);
      storage.setPropertyAsync(_customContainer, key, value);
  }

  /**
   * A null location is ignored and the previous one kept. Each GEO entry is persisted by its own
   * asynchronous write, and LOCATION_STATUS comes from getLocationStatusEnabled here but from
   * getLocationStatus in updateProperties.
   */
  public void setLastLocation(Location location) {
      if ( location == null ) {
          return;
      }
      this.lastLocation = location;
      setProperty(Dimension.GEO_T, location.getTime(), true);
      setProperty(Dimension.GEO_LATITUDE, location.getLatitude(), true);
      setProperty(Dimension.GEO_LONGITUDE, location.getLongitude(), true);
      setProperty(Dimension.GEO_ALTITUDE, location.getAltitude(), true);
      setProperty(Dimension.GEO_SPEED, location.getSpeed(), true);
      setProperty(Dimension.GEO_HASH, GeoHashUtils.encode(location), true);
      setProperty(Dimension.GEO_ACCURACY, location.getAccuracy(), true);
      setProperty(Dimension.LOCATION_STATUS, SystemInfo.getLocationStatusEnabled(), true);
  }

  /**
   * Any value type is accepted and stored as is, and the write is always persisted.
   */
  public void setLongProperty(Dimension property, Object value) {
      setProperty(property, value, true);
  }

  public void setProperty(Dimension property, Object value) {
      setProperty(property, value, true);
  }

  /**
   * props is updated first, so reads see the new value at once; the storage write is asynchronous
   * and skipped when shouldPersist is false.
   */
  public void setProperty(Dimension property, Object value, final boolean shouldPersist) {
      props.setProperty(property, value);
      if ( shouldPersist ) {
          storage.setPropertyAsync(_autoContainer, property, value);
      }
  }

  /**
   * The previous token is read before it is overwritten, so the return value reports whether it
   * changed. Objects.equals treats null to null as unchanged and null to a token as changed. Token
   * and provider are both persisted.
   */
  public boolean setPushToken(String token, String provider) {
      final String prevToken = getPushToken();
      final boolean changed = !Objects.equals(token, prevToken);
      setProperty(Dimension.PUSH_TOKEN, token, true);
      setProperty(Dimension.PUSH_PROVIDER, provider);
      return changed;
  }

  /**
   * Histories are summarised by count only; their entries are not printed.
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder("AnonymousProfile {\n");
    result.append("/* ---- auto ---- */\n");
    result.append(props.toString());
    result.append("/* ---- custom ---- */\n");
    result.append(customProps.toString());
    result.append("/* ---- tags ---- */\n");
    result.append(tags.toString());
    result.append("/* ---- cloud tags ---- */\n");
    result.append(cloudTags.toString());
    result.append("/* ---- beacon history: " + hBeacons.size() + " ---- */\n");
    result.append("/* ---- place history: " + hPlaces.size() + " ---- */\n");
    result.append("\n}\n");
    return result.toString();
  }

  /**
   * Snapshot values are written into props one by one in memory and then stored together by
   * persistAutoProperties at the end. BLE_STATUS keeps its previous value when the library has no
   * Bluetooth observer.
   */
  public void updateProperties() {
    final long now = System.currentTimeMillis();
    props.setProperty(Dimension.TIMESTAMP, now);
    props.setProperty(Dimension.LOCAL_TIMESTAMP, SystemInfo.getLocalTimestampNow());
    props.setProperty(Dimension.MOCA_VERSION, MOCA.getVersion());
    props.setProperty(Dimension.APP_NAME, SystemInfo.getAppName());
    props.setProperty(Dimension.APP_VERSION, SystemInfo.getAppVersion());
    props.setProperty(Dimension.APP_BUNDLE_ID, SystemInfo.getAppBundleId());
    props.setProperty(Dimension.APP_VENDOR_ID, SystemInfo.getAppVendorId());
    props.setProperty(Dimension.DEVICE_ID, SystemInfo.getDeviceId());
    props.setProperty(Dimension.DEVICE_TYPE, SystemInfo.getDeviceType());
    props.setProperty(Dimension.DEVICE_MODEL, SystemInfo.getDeviceModel());
    props.setProperty(Dimension.DEVICE_NAME, SystemInfo.getDeviceName());
    props.setProperty(Dimension.SCREEN_WIDTH, SystemInfo.getScreenWidth());
    props.setProperty(Dimension.SCREEN_HEIGHT, SystemInfo.getScreenHeight());
    props.setProperty(Dimension.SCREEN_SCALE, SystemInfo.getScreenScale());
    // A new observer is built on every call to read the current battery level and charging state.
    final BatteryStatusObserver battery = new BatteryStatusObserver(libContext.getApplication());
    final float batteryLevel = battery.getBatteryPercentage();
    props.setProperty(Dimension.BATTERY_LEVEL, batteryLevel);
    props.setProperty(Dimension.BATTERY_STATE, battery.getBatteryChargingState());
    props.setProperty(Dimension.OS, SystemInfo.getSystemName());
    props.setProperty(Dimension.OS_VERSION, SystemInfo.getSystemVersion());
    props.setProperty(Dimension.COUNTRY, SystemInfo.getLocaleCountry());
    props.setProperty(Dimension.LANG, SystemInfo.getLanguage());
    props.setProperty(Dimension.LOCAL_TIME_ZONE, SystemInfo.getLocalTimeZoneAbbreviation());
    props.setProperty(Dimension.CARRIER, SystemInfo.getCarrierName());
    props.setProperty(Dimension.CARRIER_COUNTRY, SystemInfo.getCarrierCountry());
    props.setProperty(Dimension.NETWORK_NAME, SystemInfo.getCurrentNetworkName());
    props.setProperty(Dimension.NETWORK_COUNTRY, SystemInfo.getCurrentNetworkCountry());
    props.setProperty(Dimension.WIFI_IP, SystemInfo.getCurrentWifiIPAddress());
    props.setProperty(Dimension.CONNECTIVITY, NetworkUtils.getCurrentConnectivity().name());
    final BluetoothStateObserver bluetooth = libContext.getBluetoothObserver();
    if ( bluetooth != null ) {
        props.setProperty(Dimension.BLE_STATUS, bluetooth.getBluetoothStatus());
    }
    props.setProperty(Dimension.LOCATION_STATUS, SystemInfo.getLocationStatus());
    props.setProperty(Dimension.PUSH_STATUS, SystemInfo.getPushStatus());
    persistAutoProperties();
  }
}
