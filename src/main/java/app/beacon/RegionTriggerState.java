package app.beacon;

import com.telmeno.helpers.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Region trigger-state helper.
 *
 * <p>Decides when an EXIT event should fire and marks expired areas as outside.
 *
 * <p>It reads state through a {@link RegionHost}, which is expected to be a {@link
 * BeaconAreaStore}.
 */
public class RegionTriggerState {

  /**
   * Marker type with no methods; every method below casts the host to BeaconAreaStore, so any
   * other implementation throws ClassCastException.
   */
  public interface RegionHost {}

  public final String tag = RegionTriggerState.class.getSimpleName();
  public final RegionHost host;

  public RegionTriggerState(RegionHost host) {
    this.host = host;
  }

  // ─── Trigger logic ─────────────────────────────────────────────────────────

  /** Checks if an Exit event should be triggered based on zone states. */
  public boolean shouldTriggerExit() {
    boolean triggerExit = true;
    // area states: 1 = inside, 2 = outside
    HashMap<String, ?> map = (HashMap<String, ?>) ((BeaconAreaStore) host).areaStatesPrefs.getAll();
    // Exit fires only when no area is inside, at least one is outside, and no exit is already
    // flagged; an empty state map never fires.
    if (!map.containsValue(1)
        && map.containsValue(2)
        && !((BeaconAreaStore) host).defaultPrefs.getBoolean("is_exit_trigged", false)) {
      Log.restricted(tag, "shouldTriggExitMonitoringRegion >> trigg Exit AREA");
      // The exit flag is stored before returning, so later calls return false until it is cleared.
      setExitTriggered(true);
      setEnterTriggered(false);
      return triggerExit;
    }
    return false;
  }

  public final void setEnterTriggered(boolean trigged) {
    ((BeaconAreaStore) host).defaultPrefs.edit().putBoolean("is_enter_trigged", trigged).apply();
  }

  public final void setExitTriggered(boolean trigged) {
    ((BeaconAreaStore) host).defaultPrefs.edit().putBoolean("is_exit_trigged", trigged).apply();
  }

  /** Marks as outside every area not seen for longer than the exit safe-time (seconds) */
  public boolean expireOldAreas() {
    // A missing key or a stored -1 falls back to 30 seconds; with 30, an area last seen 30000 ms
    // or more ago expires.
    int exitSafeTime = ((BeaconAreaStore) host).defaultPrefs.getInt("exit_area_time", -1);
    int safeTime = exitSafeTime == -1 ? 30 : exitSafeTime;
    long currentTimeMillis = System.currentTimeMillis();
    BeaconAreaStore store = (BeaconAreaStore) host;
    HashSet<String> expiredAreas = new HashSet<>();
    for (Map.Entry<String, ?> entry :
        ((HashMap<String, ?>) store.areaTimestampPrefs.getAll()).entrySet()) {
      // Every value in this store must be a Long, or the cast throws.
      long lastSeen = (Long) entry.getValue();
      // A last-seen time of zero or below never expires.
      if (lastSeen > 0L && 1000L * safeTime + lastSeen <= currentTimeMillis) {
        expiredAreas.add(entry.getKey());
      }
    }
    for (String area : expiredAreas) {
      ((BeaconAreaStore) host).areaStatesPrefs.edit().putInt(area, 2).apply();
    }
    // True when at least one area was marked outside.
    return expiredAreas.size() > 0;
  }
}
