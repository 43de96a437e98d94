/*
 * Models one proximity beacon as a region whose inside/outside state, proximity, accuracy and rssi
 * are driven by BeaconState readings passed to updateState. Each reading passes through telemetry
 * tracking and rssi threshold checks, then updates region state, proximity and accuracy in that
 * order. Enter and exit changes fan out to the event bus, the zone, every group and the listener,
 * and proximity changes start or end sightings. outOfRangeSignal and updateProximity share a
 * pending exit timeout. fromJson builds a beacon from configuration, and BeaconKey combines its
 * iBeacon and Eddystone data into lookup keys.
 */
package com.dortaro.moca.proximity;

import android.app.Application;
import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.core.MOCAContext;
import com.dortaro.moca.core.Region;
import com.dortaro.moca.eventbus.BusEventFactory;
import com.dortaro.moca.eventbus.MOCAEventBus;
import com.dortaro.moca.proximity.interfaces.MOCABeacon;
import com.dortaro.moca.proximity.interfaces.MOCAPlace;
import com.dortaro.moca.proximity.interfaces.MOCARegionGroup;
import com.dortaro.moca.proximity.interfaces.MOCAZone;
import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.JsonUtils;
import com.dortaro.moca.utils.Strings;
import com.dortaro.moca.utils.logger.MLog;


import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Beacon extends Region implements MOCABeacon {

  /**
   * Sixty seconds: while the beacon stays inside, a further enter event is emitted at most once
   * per this gap (see shouldReemmit).
   */
  public static final int MIN_SAME_STATE_EVENT_MS = 60 * 1000;
  /**
   * One day in milliseconds; Eddystone telemetry is sent at most once per this interval for each
   * beacon id.
   */
  private static final long INTERVAL_BETWEEN_TLM_MS = 1000 * 60 * 60 * 24;
  /**
   * Accuracy moves at or below this size are ignored, so going from 1.00 to 1.05 m reports no
   * change, while 1.00 to 1.20 m does.
   */
  private static final double MIN_ACCURACY_CHANGE_METERS = 0.1;

  // region state at model level
  private MOCARegionState _state = MOCARegionState.Unknown;

  /**
   * Proximity from the latest accepted reading; updateProximity shifts the old value into
   * _prevProximity before overwriting it.
   */
  private MOCAProximity _proximity = MOCAProximity.Unknown;

  private MOCAProximity _prevProximity = MOCAProximity.Unknown;

  /**
   * -1 means no accuracy reading yet; outOfRangeSignal also builds readings with -1 accuracy.
   */
  private double _accuracy = -1;

  private double _prevAccuracy = -1;

  private Zone _zone;

  private int _floor = 0;

  private String _name;

  private String _code;

  private Location _geoLocation;

  private String _provider;

  /**
   * A null threshold means no enter check is made; see preprocessNewBeaconState.
   */
  private Integer _enterRssi;

  private Integer _exitRssi;

  private BeaconSettings _settings;

  private int _rssi = -1;

  /**
   * Set again whenever region state, proximity or accuracy changes in updateState.
   */
  private Date _currentStateTime = new Date();

  /**
   * Filled by addedToGroup; enter and exit events are forwarded to each group in this set.
   */
  private Set<MOCARegionGroup> _groups = new HashSet<>();

  /**
   * Reloaded from shared preferences on every trackTLMIfAny call, so a persisted date replaces the
   * in-memory one.
   */
  private Date lastEddystoneTrack;

  /**
   * Time of the last enter event; null until the first enter, which lets the first one through
   * unthrottled.
   */
  private Date lastInsideEmitted;

  /**
   * Epoch milliseconds when proximity became Near or Immediate; null while not sighting.
   */
  private Long _sightingStartedAt;

  private ProximityEventListener _listener;

  private final MOCA.LibContext _libContext;

  private IBeaconData iBeaconData;

  private EddystoneData eddystoneData;

  private BeaconState.EddyStoneTLM eddystomeTLMData;

  private String description;

  /**
   * The listener is read once here, so later changes to the context's listener do not reach this
   * beacon.
   */
  public Beacon(MOCA.LibContext libContext) {
    _libContext = libContext;
    _listener = libContext.getInternalProximityListener();
  }

  @Override
  public double getAccuracy() {
    return this._accuracy;
  }

  public String getCode() {
    return this._code;
  }

  @Override
  public Date getCurrentStateTime(){
    return _currentStateTime;
  }

  public String getDescription(){
    return this.description;
  }

  /**
   * Dwell counts from the sighting start; a start 90,500 ms ago gives 90.5 seconds.
   */
  public double getDwellTimeSeconds() {
    if (!isSighting()) {
      return 0;
    }

    if (_sightingStartedAt == null) {
      return 0;
    }

    long now = System.currentTimeMillis();
    return (double)(now - _sightingStartedAt) / 1000;
  }

  @Override
  public String getEddystoneInstanceId() {
    return eddystoneData != null ? eddystoneData.getInstanceId() : null;
  }
  /**
   * Returns an empty string rather than null when there is no Eddystone data, unlike
   * getEddystoneInstanceId.
   */
  public String getEddystoneKey() {
    if (eddystoneData != null){
      return eddystoneData.getKey();
    }
    return "";
  }
  @Override
  public String getEddystoneNamespace() {
    return eddystoneData != null ? eddystoneData.getNamespace() : null;
  }

  public Integer getEnterRssi() {
    return this._enterRssi;
  }

  public Integer getExitRssi() {
    return this._exitRssi;
  }

  /**
   * Requires beaconKey, which is set only by setIBeaconData or setEddystoneData, as fromJson does.
   */
  public Collection<String> getFacades(){
    return this.beaconKey.getFacades();
  }

  @Override
  public int getFloor() {
    return this._floor;
  }

  @Override
  public Iterable<MOCARegionGroup> getGroups() {
    return this._groups;
  }

  public String getIBeaconKey(){
    if (iBeaconData != null){
      return iBeaconData.getKey();
    }
    return "";
  }

  @Override
  public String getId() {
    return this._id;
  }

  public String getKey(){
    return this.beaconKey.getKey();
  }

  @Override
  public Location getLocation() {
    return this._geoLocation;
  }

  @Override
  public int getMajor(){
    // -1 when the beacon has no iBeacon data; getMinor follows the same rule.
    return this.iBeaconData != null ? iBeaconData.getMajor() : -1;
  }

  @Override
  public int getMinor(){
    return this.iBeaconData != null ? iBeaconData.getMinor() : -1;
  }

  @Override
  public String getName() {
    return this._name;
  }

  public MOCAPlace getPlace() {
    if (_zone != null) {
      return _zone.getPlace();
    }

    return null;
  }

  public String getPlaceId() {
    if (_zone != null) {
      // Assumes the zone's place is a Place instance.
      return ((Place) _zone.getPlace()).getId();
    }

    return null;
  }

  @Override
  public double getPreviousAccuracy() {
    return _prevAccuracy;
  }

  @Override
  public MOCAProximity getPreviousProximity() {
    return this._prevProximity;
  }

  public BeaconType getProtocolType() {
    return beaconKey.getBeaconType();
  }

  public String getProvider() {
    return this._provider;
  }

  @Override
  public MOCAProximity getProximity() {
    return this._proximity;
  }

  @Override
  public UUID getProximityUUID() {
    return iBeaconData != null ? iBeaconData.getUuid() : null;
  }

  @Override
  public int getRssi() {
    return _rssi;
  }

  public BeaconSettings getSettings() {
    return _settings;
  }

  @Override
  public MOCARegionState getState() {
    return _state;
  }

  @Override
  public Type getType(){
    return Type.Beacon;
  }

  @Override
  public MOCAZone getZone() {
    return this._zone;
  }

  public String getZoneId() {
    if (_zone != null) {
      return _zone.getId();
    }

    return null;
  }

  public boolean isSighting(){
    // Far and Unknown do not count as a sighting.
    return _proximity == MOCAProximity.Immediate || _proximity == MOCAProximity.Near;
  }

  /**
   * Report that beacon seems to be out of range. Detection is not definitive
   * though. If more than 7 seconds pass, beacon will be marked as "outside".
   */
  public void outOfRangeSignal() {
    // Trace: the first signal at t0 starts the timer; a signal at t0+3s logs 4 seconds left and
    // keeps the beacon inside; a signal at t0+7s or later marks it outside.
    final MOCARegionState state = this._state;

    // If the beacon is not inside, then ignore signal.
    if (state != MOCARegionState.Inside) {
      return;
    }

    // Only the first signal of a run records the time, so the seven seconds are measured from that
    // first signal.
    if (_waitingOutOfRangeTimeout == false) {
      _waitingOutOfRangeTimeout = true;
      _outOfRangeTime = new Date();
    }

    Date nowCheck = new Date();
    Date timeoutDate = new Date(_outOfRangeTime.getTime() + TIMEOUT_UNTIL_EXIT_MS);
    long outSecDiff = (timeoutDate.getTime() - nowCheck.getTime()) / 1000;
    MLog.i(new StringBuilder("Beacon ").append(getName()).append(" seems to be out of range. Will go outside in ").append(outSecDiff).append(" seconds").toString());
    // Stays Inside with Unknown proximity and -1 rssi; updateProximity does not clear the timer
    // for Unknown, so the pending timeout survives.
    if (nowCheck.before(timeoutDate)) { // we have to still stay inside
      BeaconState newState = new BeaconState.Builder().
              regionState(MOCARegionState.Inside).
              proximity(MOCAProximity.Unknown).
              rssi(-1).
              accuracy(-1.0).
              build();
      // This re-enters updateState; with an exit threshold below -1, such as -90, the -1 rssi
      // passes preprocessing and does not call back here.
      updateState(newState);
      return;
    }

    // Only the region state is set in this reading.
    BeaconState newState = new BeaconState.Builder().
            regionState(MOCARegionState.Outside).
            build();
    updateState(newState);
    MLog.i("Beacon " + getName() + "marked as outside.");
    // The timer is reset after the Outside update, so a later run of signals starts a new seven
    // seconds.
    _waitingOutOfRangeTimeout = false;
    _outOfRangeTime = null;
  }


  public void print(PrintStream printStream) {
    print(printStream, 0);
  }

  public void print(PrintStream printStream, int indentLevel) {
    Strings.indent(printStream, indentLevel);
    printStream.println("Beacon " + _id + ", name: " + _name + ", code: " + _code);
  }

  public void setCode(String code) {
    _code = code;
  }

  public void setCreatedAt(long millis) {
    _createdAt = millis;
  }

  public void setCurrentProximity(MOCAProximity proximity) {
    this._proximity = proximity;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEnterRssi(Integer enterRssi) {
    this._enterRssi = enterRssi;
  }

  public void setExitRssi(Integer exitRssi) {
    this._exitRssi = exitRssi;
  }

  public void setFloor(int floor) {
    this._floor = floor;
  }

  public void setGeoLocation(Location location) {
    this._geoLocation = location;
  }

  public void setId(String id) {
    _id = id;
  }

  public void setName(String name) {
    _name = name;
  }

  public void setPreviousProximity(MOCAProximity proximity) {
    this._prevProximity = proximity;
  }

  public void setProvider(String provider) {
    this._provider = provider;
  }

  public void setSettings(BeaconSettings settings) {
    this._settings = settings;
  }

  public void setZone(Zone zone) {
    _zone = zone;
  }

  @Override
  public String toString() {
    return new StringBuilder("MOCABeacon {").append(getName()).append(", Code: ").append(_code).append("}").toString();
  }

  /**
   * Update current state of beacon. Whether this has any relevance as presenting the state to
   * programmer will depend on the sightings approach of judging beacon distance.
   *
   * This indicates that beacon state has been set as given and provides standard MOCA event
   * dispatching.
   *
   * @param newState the newly detected beacon state
   * @return true if the proximity or the accuracy changed
   */
  public boolean updateState(BeaconState newState) {
    // Telemetry is tracked before preprocessing, so it is recorded even for readings the rssi
    // thresholds reject.
    trackTLMIfAny(newState);
    // A rejected reading changes nothing here; when the exit threshold rejected it,
    // outOfRangeSignal has already applied its own state.
    if (!preprocessNewBeaconState(newState)) { return false; }

    // Region state goes first because updateProximity compares against _state; all three updates
    // run every time, with no short-circuit.
    boolean updated1 = updateRegionState(newState);
    boolean updated2 = updateProximity(newState);
    boolean updated3 = updateAccuracy(newState);
    updateRssi(newState);
    if (updated1 || updated2 || updated3) {
      _currentStateTime = new Date();
    }
    // A proximity change returns true whatever the accuracy did; a region-only change with no
    // proximity or accuracy change returns false.
    if (updated2) {
      MOCAProximity previousProximity = this.getPreviousProximity();
      MOCAProximity currentProximity = this.getProximity();
      transitionProximityFrom(previousProximity, currentProximity);
      return true;
    }

    return updated3;
  }

  private String getTlmKey() {
    // One preference key per beacon id, so each beacon has its own telemetry date.
    return new StringBuilder("com.mocaplatform.experience.tlm.").append(_id).toString();
  }

  private void loadLastTLMDateIfAny(Application application) {
    String tlmKey = getTlmKey();
    // A stored 0 (the default) means telemetry was never sent, and the in-memory date is left as
    // it is.
    long timeInMillis = AndroidUtils.getSharedLongPreference(application, tlmKey, 0L);
    if (timeInMillis <= 0) return;

    Date date = new Date(timeInMillis);
    lastEddystoneTrack = date;
  }

  /**
   * Example: with exitRssi -90, an Inside reading at -95 is routed to outOfRangeSignal; with
   * enterRssi -70, an outside beacon ignores an Inside reading at -75, but once inside it accepts
   * -75.
   */
  private boolean preprocessNewBeaconState(BeaconState newState) {
    // Pre-process the new state
      /* Workaround for the following: new state is inside, but rssi is below exit threshold. In this case
         instead of making the beacon inside, we need to outside-signal it. */
    MOCARegionState newRegionState = newState.getRegionState();
    int newStateRssi = newState.getRssi();

    if (newRegionState == MOCARegionState.Inside) {
      if (_exitRssi != null && newStateRssi < _exitRssi) {
        outOfRangeSignal();
        return false; // because this will set a different state.
      }

      // If we previously not inside, then check if sign. strength exceeds enter
      // rssi of beacon (if any).
      if (_state != MOCARegionState.Inside) {
        if (_enterRssi != null) {
          if (newStateRssi < _enterRssi) {
            // There is defined rssi threshold for enter event, so ignore this state
            // and do not trigger enter.
            return false;
          }
        }
      }
    }
    return true;
  }

  private static EddystoneData readEddystoneData(JSONObject beaconConfig, String name) {
    // Returns null when there is no eddystone object; missing namespace or instanceId become empty
    // strings through optString.
    JSONObject eddType = beaconConfig.optJSONObject("eddystone");
    if (eddType == null) {
      return null;
    }

    String namespace = eddType.optString("namespace");
    String instance = eddType.optString("instanceId");
    return new EddystoneData.Builder().namespace(namespace).instanceId(instance).build(name);
  }

  private static IBeaconData readIbeaconData(JSONObject jsonConfig) {
    // Any one of the three keys is enough; missing major or minor default to -1, and a missing
    // uuid becomes an empty string.
    if (!jsonConfig.has("uuid") && !jsonConfig.has("major") && !jsonConfig.has("minor")) {
      return null;
    }
    String uuid = jsonConfig.optString("uuid");
    int major = jsonConfig.optInt("major", -1);
    int minor = jsonConfig.optInt("minor", -1);

    return new IBeaconData.Builder().uuid(uuid).major(major).minor(minor).build();
  }

  private void setEddystoneData(EddystoneData eddystoneData) {
    this.eddystoneData = eddystoneData;
    // The key is rebuilt from both current data objects each time, so the final key does not
    // depend on which setter runs last.
    this.beaconKey = new BeaconKey(iBeaconData, eddystoneData);
  }

  private void setIBeaconData(IBeaconData iBeaconData){
    this.iBeaconData = iBeaconData;
    this.beaconKey = new BeaconKey(iBeaconData, eddystoneData);
  }

  // Whether the enter event should be emitted again, at most once every MIN_SAME_STATE_EVENT_MS.
  private boolean shouldReemmit(Date lastTimeEnterEmitted) {
    // Example: last enter at 12:00:00 gives 12:01:00; a call at 12:00:30 returns false and one at
    // 12:01:05 returns true; null always returns true.
    boolean emit = true;
    if (lastTimeEnterEmitted != null) {
      Date nextEmitDate = new Date(lastTimeEnterEmitted.getTime() + MIN_SAME_STATE_EVENT_MS);
      if (nextEmitDate.before(new Date())) {
        emit = true;
      } else {
        emit = false;
      }
      MLog.e(new StringBuilder("Should Re Emit ?  ").append(emit ? "YES " : "NO ").append("\n Next emit date: ").append(nextEmitDate).toString());
    }

    return emit;
  }

  private void trackTLMIfAny(BeaconState newState) {
    MOCAContext libContext = MOCA.getLibContext();
    // Without a library context, nothing is tracked and the TLM field is not refreshed.
    if (libContext == null) return;
    loadLastTLMDateIfAny(libContext.getApplication());

    eddystomeTLMData = newState.getEddystoneTlmData();
    if (eddystomeTLMData == null) return;

    Date currentDate = new Date();
    // Sends when no date is known or when now is at or past the last date plus one day.
    if (lastEddystoneTrack == null || !currentDate.before(new Date(lastEddystoneTrack.getTime() + INTERVAL_BETWEEN_TLM_MS))) {
      lastEddystoneTrack = currentDate;
      MLog.v(new StringBuilder("Telemetry for beacon ").append(_name).append("(").append(_id).append("): \n")
              .append(eddystomeTLMData.toString()).toString());
      // The preference is written only on success; a failed send is retried on the next reading if
      // an older date was stored, otherwise the in-memory date holds it back a day.
      if(libContext.getEventTracker().trackEddystoneTLMData(_id, newState)) {
        AndroidUtils.putSharedPreference(libContext.getApplication(),
                getTlmKey(), lastEddystoneTrack.getTime());
      }
    }
  }


  @Override
  public void addedToGroup(RegionGroup group) {
    _groups.add(group);
  }

  /**
   * Called when the accuracy changed by more than MIN_ACCURACY_CHANGE_METERS. Currently does nothing.
   *
   * @param proximity current proximity
   * @param previousAccuracy accuracy before the change
   * @param currentAccuracy accuracy after the change
   */
  private void transitionAccuracy(MOCAProximity proximity, double previousAccuracy, double currentAccuracy) {
  }

  /**
   * Far or Unknown to Near or Immediate starts a sighting, while Near to Immediate keeps the
   * original start. Any move to Far or Unknown ends it and reports dwell seconds. The event bus is
   * skipped when the new proximity is Unknown.
   */
  private void transitionProximityFrom(MOCAProximity prevProximity, MOCAProximity newProximity) {

    if (newProximity == MOCAProximity.Near || newProximity == MOCAProximity.Immediate) {
      if (prevProximity == MOCAProximity.Unknown || prevProximity == MOCAProximity.Far) {
        this._sightingStartedAt = System.currentTimeMillis();
        if (_listener != null) {
          _listener.didBeginSighting(this);
        }
      }
    } else {
      if (_sightingStartedAt != null && _listener != null) {
        _listener.didEndSighting(this, (double)(System.currentTimeMillis() - _sightingStartedAt) / 1000);
      }
      _sightingStartedAt = null;
    }

    if (newProximity != MOCAProximity.Unknown) {
      didBeaconRangeChanged(prevProximity, newProximity);
    }
  }

  private boolean updateAccuracy(BeaconState newState) {
    // Skips the holding readings from outOfRangeSignal (Inside with Unknown proximity), so their
    // -1 accuracy does not overwrite the last real value.
    if (newState.getRegionState() == MOCARegionState.Inside && newState.getProximity() == MOCAProximity.Unknown) {
      return false;
    }

    _prevAccuracy = _accuracy;
    _accuracy = newState.getAccuracy();
    // Example: 2.0 m to 2.3 m gives a difference of 0.3, above 0.1, so the change is reported.
    double accuracyDiff = Math.abs(_accuracy - _prevAccuracy);
    if (accuracyDiff > MIN_ACCURACY_CHANGE_METERS) {
      transitionAccuracy(_proximity, _prevAccuracy, _accuracy);
      return true;
    }
    return false;
  }

  /**
   * Update proximity data.
   *
   * CAUTION! Before calling this method, region state must be updated.
   *
   * @param newState the newly detected beacon state
   */
  private boolean updateProximity(BeaconState newState) {
    MOCAProximity proximity = newState.getProximity();
    MOCARegionState regionState = newState.getRegionState();

    // Unchanged only when both proximity and region state match the current values.
    if (proximity == this._proximity && regionState == this._state) {
      return false;
    }

    _prevProximity = this._proximity;
    _proximity = proximity;

    // A known proximity means the beacon was heard again, so any pending out-of-range timeout is
    // cancelled.
    if (proximity != MOCAProximity.Unknown) {
      _waitingOutOfRangeTimeout = false;
      _outOfRangeTime = null;
    }

    return true;
  }

  // Dispatching Region Events
  // ---------------------------------------------------------------------------

  /**
   * Update region state (inside/outside) with the new state (if
   * changed).
   *
   * @param newState the newly detected beacon state
   * @return true if the region state changed or the enter event may be emitted again
   */
  private boolean updateRegionState(BeaconState newState) {
    boolean changed = false;
    MOCARegionState regionState = newState.getRegionState();
    // Worked out before the comparison, so a same-state reading counts as a change once sixty
    // seconds have passed since the last enter.
    boolean shouldEmitBecauseOfNewStateEvent = shouldReemmit(lastInsideEmitted);
    if (_state != regionState) {

      changed = true;
    } else if (shouldEmitBecauseOfNewStateEvent) {
      changed = true;
    }

    if (changed) {
      boolean emitBeaconStillInRangeEvent = regionState == MOCARegionState.Inside && shouldEmitBecauseOfNewStateEvent;
      if (emitBeaconStillInRangeEvent) {
        MLog.d("Beacon still in range. Re emitting 'OnEnter' event");
      }
      /**
       *  Enter when coming from a state other than Inside, or when re-emitting;
       *  exit when going from Inside to Outside.
       */
      if (this._state != MOCARegionState.Inside && regionState == MOCARegionState.Inside || emitBeaconStillInRangeEvent) {
        this._state = regionState;
        didEnterRange(newState.getProximity());
        lastInsideEmitted = new Date();
        MLog.e(new StringBuilder("Beacon ON Enter emitted on ").append(lastInsideEmitted).toString());
      } else if (this._state == MOCARegionState.Inside && regionState == MOCARegionState.Outside) {
        this._state = regionState;
        didExitBeaconRange();
      }
    }

    return changed;
  }

  private void updateRssi(BeaconState newState) {
    this._rssi = newState.getRssi();
  }

  /**
   * Publishes the beacon itself; the from and to proximities are not used.
   */
  private void didBeaconRangeChanged(MOCAProximity fromProximity, MOCAProximity toProximity) {
    MOCAEventBus.publish(this);
  }

  /**
   * Notifies the event bus first, then the zone, each group, and the listener with the proximity
   * at entry.
   */
  private void didEnterRange(MOCAProximity initialProximityOnEnter) {
    MLog.v(new StringBuilder(" Beacon").append(getName()).append(" did ENTER range. (publishing event)").toString());
    MOCAEventBus.publish(BusEventFactory.fromRegion(this));
    if (_zone != null) {
      _zone.didEnterBeacon();
    }

    // Dispatch the event to all groups this beacon belongs to.
    for (MOCARegionGroup group : _groups) {
      ((RegionGroup) group).didEnterGroup(this);
    }

    if (_listener != null) {
      _listener.didEnterRange(this, initialProximityOnEnter);
    }
  }

  private void didExitBeaconRange() {
    MLog.v(new StringBuilder(" Beacon").append(getName()).append(" did EXIT range. (publishing event)").toString());
    MOCAEventBus.publish(BusEventFactory.fromRegion(this));
    if (_zone != null) {
      _zone.didExitBeacon();
    }

    // Dispatch the event to all groups this beacon belongs to.
    for (MOCARegionGroup group : _groups) {
      ((RegionGroup) group).didExitGroup(this);
    }

    if (_listener != null) {
      _listener.didExitRange(this);
    }
  }

  @Override
  public boolean isRegionDataValid() {
    // A missing or empty provider makes the region invalid without asking the driver manager.
    if (_provider == null || _provider.isEmpty()) {
      return false;
    }

    // Check if proximity provider for the beacon is running or nor. If running,
    // then monitor this beacon.
    String lowerName = _provider.toLowerCase();
    // Every provider name other than "naomicro", ignoring case, is checked against the iBeacon
    // driver.
    RegionProviders provider = RegionProviders.IBEACON;

    if (lowerName.equals("naomicro")) {
      provider = RegionProviders.NAOMICRO;
    }

    boolean proxDriverRunning = _libContext.getProximityDriverManager().isProximityDriverRunningForRegion(this,
            provider.toString());

    return proxDriverRunning;
  }

  public boolean isIBeaconCompatible() {
    return !isNaoBeacon();
  }

  public boolean isNaoBeacon() {
    // The match ignores case, so "naomicro" and "NAOMICRO" both count.
    return (_provider != null && _provider.equalsIgnoreCase("NAOMICRO"));
  }

  /**
   * Missing beaconId, createdAt, config or config name throws JSONException; every other field is
   * optional.
   */
  public static Beacon fromJson(JSONObject beaconJson, MOCA.LibContext libContext)
          throws JSONException {
    MOCADataStore dataStore = libContext.getDataStore();
    Beacon beacon = new Beacon(libContext);
    String beaconId = beaconJson.getString("beaconId");
    beacon.setId(beaconId);

    long beaconCreatedAt = beaconJson.getLong("createdAt");
    beacon.setCreatedAt(beaconCreatedAt);
    JSONObject beaconConfig = beaconJson.getJSONObject("config");
    String beaconName = beaconConfig.getString("name");
    beacon.setName(beaconName);
    String beaconCode = beaconConfig.optString("code");
    beacon.setCode(beaconCode);
    beacon.setIBeaconData(readIbeaconData(beaconConfig));
    beacon.setEddystoneData(readEddystoneData(beaconConfig, beaconName));
    String description = beaconConfig.optString("description", "");
    beacon.setDescription(description);

    // A missing geoCoordinate object throws inside this block and is swallowed, leaving no
    // location and floor 0.
    try {
      JSONObject geoLocation = beaconJson.getJSONObject("geoCoordinate");
      String geoCoordProvider = beaconConfig.optString("provider");
      Location location = new Location(geoCoordProvider);
      location.setLatitude(geoLocation.optDouble("latitude", 0));
      location.setLongitude(geoLocation.optDouble("longitude", 0));
      location.setAltitude(geoLocation.optDouble("altitude", 0));
      // The accuracy is read as a long, so 4.7 becomes 4.
      location.setAccuracy(geoLocation.optLong("accuracy", 0));
      // Only set the geolocation of the beacon if both longitude and Latitude are
      // set to a non-zero numerical value
      if (location.getLongitude() != 0 && location.getLatitude() != 0) {
        beacon.setGeoLocation(location);
      }

      int floor = geoLocation.optInt("floor", 0);
      beacon.setFloor(floor);
    } catch (JSONException e) {}

    String provider = beaconConfig.optString("provider");
    beacon.setProvider(provider);

    Integer enterRssi = JsonUtils.parseInteger(beaconConfig, "enterRssi", null);
    beacon.setEnterRssi(enterRssi);
    Integer exitRssi = JsonUtils.parseInteger(beaconConfig, "exitRssi", null);
    beacon.setExitRssi(exitRssi);

    JSONObject beaconSettingsJson = beaconJson.optJSONObject("settings");
    if (beaconSettingsJson != null) {
      BeaconSettings settings = BeaconSettings.fromJson(beaconSettingsJson);
      beacon.setSettings(settings);
    }

    String zoneId = beaconJson.optString("zoneId");
    // optString gives an empty string for a missing key, which is still looked up; only the
    // literal text "null" is skipped.
    if (zoneId != null && !zoneId.equals("null")) {
      Zone zone = dataStore.getZoneById(zoneId);
      if (zone != null) {
        // The beacon is attached through the zone's addBeacon; when the zone is not found, the
        // beacon has no zone.
        zone.addBeacon(beacon);
      }
    }
    /**
     * Fill custom properties
     */
    JSONObject propertiesJsonObject = beaconConfig.optJSONObject("properties");
    if (propertiesJsonObject != null) {
      // Custom properties are copied into the region's own map.
      beacon.putAll(JsonUtils.jsonToMap(propertiesJsonObject));
    }

    return beacon;
  }

  @Override
  public int hashCode() {
    return _key != null ? _key.hashCode() : 0;
  }

  @Override
  public boolean equals(Object object) {
    // Equality is by id alone: two beacons are equal when their ids are equal or both null.
    if (this == object) {
      return true;
    }
    if (!(object instanceof Beacon)) {
      return false;
    }
    boolean valR = true;
    Beacon beacon = (Beacon) object;
    String itKey = this._id;
    String compKey = beacon.getId();
    if (itKey != null) {
      valR = itKey.equals(compKey);
    } else if (compKey != null) {
      valR = false;
    }
    return valR;
  }

  private BeaconKey beaconKey;

  private Date _outOfRangeTime;

  private String _key;

  private long _createdAt;

  private boolean _waitingOutOfRangeTimeout = false;

  // Timeout for beacon state transition (milliseconds) until it is considered as "out-of-region".
  private static final long TIMEOUT_UNTIL_EXIT_MS = 7 * 1000;
  private static final long DELAY_AFTER_BEACON_IS_UNKNOWN = 10 * 1000;

  /**
   * Beacons can have various types of facades. For instance, iBeacons or Eddystones.
   * This enum is used to check which type of recognition protocol will be used.
   *
   */
  public enum BeaconType{
    IBEACON,
    EDDYSTONE,
    IBEACON_EDDYSTONE,
    OTHER
  }
  /**
   * A key identifying a beacon, built from its iBeacon and Eddystone data.
   */

  public static class BeaconKey{
    /**
     * Holds the iBeacon key first, then the Eddystone key, for each kind of data that is present.
     */
    private final List<String> facades = new ArrayList<>();
    private final IBeaconData iBeaconData;
    private final EddystoneData eddystoneData;

    private String key;

    public BeaconKey(IBeaconData iBeaconData, EddystoneData eddystoneData){
      this.iBeaconData = iBeaconData;
      this.eddystoneData = eddystoneData;
      createFacadesAndKey();
    }

    private void createFacadesAndKey(){

      // Only logs; the facades stay empty and the key still builds as ";".
      if (iBeaconData == null && eddystoneData == null){
        MLog.e("Both iBeacon and Eddystone data are null!");
      }

      if (iBeaconData != null){
        facades.add(iBeaconData.getKey());
      }

      if (eddystoneData != null){
        facades.add(eddystoneData.getKey());
      }

    }

    /**
     * This takes a BeaconKey rather than Object, so it overloads equals; it is true when the other
     * key's composite key matches any of this key's keys.
     */
    public boolean equals(BeaconKey key){
      return key != null && matchesKey(key.getKey());
    }

    public BeaconType getBeaconType(){
      boolean eddystone = eddystoneData != null;
      boolean iBeacon = iBeaconData != null;

      // Having both kinds of data outranks having either one alone.
      if (eddystone && iBeacon){
        return BeaconType.IBEACON_EDDYSTONE;
      }else if (eddystone){
        return BeaconType.EDDYSTONE;
      }else if (iBeacon){
        return BeaconType.IBEACON;
      }
      MLog.e("Beacon key does not have eddystone or iBeacon data.");
      return BeaconType.OTHER;
    }

    public Collection<String> getFacades(){
      return this.facades;
    }

    /**
     * Built once and cached. Example: iBeacon key A and Eddystone key E give "A;;E"; iBeacon only
     * gives "A;;"; Eddystone only gives ";E".
     */
    public String getKey(){
      if (key != null){
        return key;
      }

      String eddyKey = eddystoneData != null ? eddystoneData.getKey() : "";
      String iBeaconKey = iBeaconData != null ? iBeaconData.getKey()+";" : "";
      this.key = iBeaconKey + ";" + eddyKey;
      return this.key;
    }

    /**
     * Null or empty keys never match; otherwise either single facade key or the composite key
     * matches.
     */
    public boolean matchesKey(String key){
      return key != null && !key.equals("")
              && ((iBeaconData != null && key.equals(iBeaconData.getKey()))
              || (eddystoneData != null && key.equals(eddystoneData.getKey()))
              || key.equals(this.getKey())  );
    }
  }
}
