package com.dortaro.moca.proximity;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.Region;
import com.dortaro.moca.eventbus.BusEventFactory;
import com.dortaro.moca.eventbus.MOCAEventBus;
import com.dortaro.moca.proximity.interfaces.MOCABeacon;
import com.dortaro.moca.proximity.interfaces.MOCAPlace;
import com.dortaro.moca.proximity.interfaces.MOCARegionGroup;
import com.dortaro.moca.proximity.interfaces.MOCAZone;
import com.dortaro.moca.utils.JsonUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A zone inside a place, backed by beacons. It is Inside as soon as any beacon is inside and
 * Outside once none is. Transitions are forwarded to the place, to the groups the zone belongs to,
 * and to the listener.
 */
public class Zone extends Region implements MOCAZone {
    private static final String MOCA_ZONE_ID_KEY = "zoneId";
    private static final String MOCA_ZONE_CONFIG_KEY = "config";
    private static final String MOCA_ZONE_SHAPE = "shapeJson";

    private static final String MOCA_ZONE_NAME_KEY = "name";
    private static final String MOCA_ZONE_FLOOR_NUMBER = "floorNumber";
    private static final String MOCA_ZONE_CATEGORY_KEY = "category";
    private static final String MOCA_ZONE_PROVIDER = "provider";
    private static final String MOCA_ZONE_PROPERTIES_KEY = "properties";
    private static final String MOCA_ZONE_ENABLED_KEY = "enabled";

    private String _id;
    // Place for this zone
    private Place _place;
    private String _name;
    private int _floorNumber = 0;
    private String _category;
    private String _provider;

    private MOCARegionState _previousState;
    private MOCARegionState _currentState;
    private Date _currentStateTime;
    private List<MOCABeacon> _beacons;
    private Set<MOCARegionGroup> _groups;


    // Listener the zone sends its events to.
    private ProximityEventListener _listener;

    private final MOCA.LibContext libContext;

    // Shape of the zone, if one is configured
    private JSONObject _shape;

    /**
     * libContext must be non-null. The listener is taken from it once, here, and both states start
     * as Unknown.
     */
    public Zone(final MOCA.LibContext libContext) {
        this.libContext = libContext;
        _beacons = new LinkedList<MOCABeacon>();
        _groups = new HashSet<>();
        _currentState = _previousState = MOCARegionState.Unknown;
        this._listener = libContext.getInternalProximityListener();
    }

    /**
     * This runs after updateState has already stored the new state, so every receiver sees the
     * zone as Inside. The order is the bus first, then the place, then the groups, and the
     * listener last.
     */
    private void didEnterZone() {
        // Event bus notification
        MOCAEventBus.publish(BusEventFactory.fromRegion(this));

        // let place know
        if (_place != null) {
            _place.didEnterZone(this);
        }
        // let groups know
        for (final MOCARegionGroup rg : _groups) {
            ((RegionGroup) rg).didEnterGroup(this);
        }

        // Handle listener triggers
        if (_listener != null) {
            _listener.didEnterZone(this);
        }
    }

    /**
     * This runs after the state is already Outside and notifies in the same order as didEnterZone.
     */
    private void didExitZone() {
        // Event bus notification
        MOCAEventBus.publish(BusEventFactory.fromRegion(this));

        // let place know
        if (_place != null) {
            _place.didExitZone(this);
        }
        // let groups know
        for (final MOCARegionGroup rg : _groups) {
            ((RegionGroup) rg).didExitGroup(this);
        }

        // Handle listener triggers
        if (_listener != null) {
            _listener.didExitZone(this);
        }
    }

    /**
     * Generates a MOCAZone object from a json representation.
     * <p/>
     * <pre>
     * { "zoneId": "ZO-0000",
     * "config": {
     *	"name": "my first zone",
     *	"floorNumber": 2,
     *	"category":"hot dog"
     *  }
     * }
     * </pre>
     *
     * @param json A JSONObject with the fields from above
     * @return A well formed MOCAZone.
     * @throws JSONException with an invalid JSON representation
     */
    public static Zone fromJson(final JSONObject json, final Place place, final MOCA.LibContext libContext) throws JSONException {
        // zoneId must be present and not blank; a whitespace-only id is rejected. config and
        // config.name are required. floorNumber defaults to 0, and category and provider default
        // to null.
        final Zone zone = new Zone(libContext);
        final String zId = json.getString(MOCA_ZONE_ID_KEY);
        if ((zId == null) || (zId.trim().length() == 0)) {
            throw new JSONException("invalid zone id");
        } else {
            zone.setId(zId);
        }
        // get config block
        final JSONObject config = json.getJSONObject(MOCA_ZONE_CONFIG_KEY);
        if (config != null) {
            zone.setName(config.getString(MOCA_ZONE_NAME_KEY));
            zone.setPlace(place);
            zone.setFloorNumber(config.optInt(MOCA_ZONE_FLOOR_NUMBER, 0));
            zone.setCategory(config.optString(MOCA_ZONE_CATEGORY_KEY, null));
            zone.setProvider(config.optString(MOCA_ZONE_PROVIDER, null));
            // shapeJson holds JSON as a string, and a malformed value throws JSONException.
            final String shape = config.optString(MOCA_ZONE_SHAPE, null);
            if (shape != null && shape.length() > 0) {
                zone.setShape(new JSONObject(shape));
            }
            // The stamp records load time, while the state is still Unknown.
            zone.setCurrentStateTime(new Date());

            // load properties.
            final JSONObject props = config.optJSONObject(MOCA_ZONE_PROPERTIES_KEY);
            if (props != null) {
                // Properties are merged into the given place, not kept on the zone, so place must
                // be non-null whenever config carries properties.
                place.putAll(JsonUtils.jsonToMap(props));
            }

        } else {
            throw new JSONException("invalid zone config");
        }

        return zone;
    }

    /**
     * A null beacon returns false. A beacon already assigned to an equal zone returns true without
     * being added again. Any other beacon is reassigned to this zone and appended.
     */
    public boolean addBeacon(final Beacon beacon) {
        if (beacon == null)
            return false;
        if (beacon.getZone() != null && beacon.getZone().equals(this))
            return true;
        beacon.setZone(this);
        _beacons.add(beacon);
        return true;
    }

    @Override
    public void addedToGroup(RegionGroup group) {
        _groups.add(group);
    }

    /**
     * This method is called when one of the beacons in the zone
     * sends a didEnter message. We then inform the calling MOCAPlace
     * object that this Zone is indeed InRange.
     */
    public void didEnterBeacon() {
        // One beacon entering is enough. updateState ignores a repeated Inside.
        updateState(MOCARegionState.Inside);
    }

    /**
     * This is called when one of the beacons in the zone sends a
     * didExit message. We then check to see if there are still any beacons
     * in range. If no beacons in range, then we inform the calling MOCAPlace
     * object that this Zone is OutOfRange.
     */
    public void didExitBeacon() {
        // The zone goes Outside only when no beacon reports Inside, and an empty beacon list also
        // yields Outside.
        boolean theresABeaconInRange = false;
        // check all beacons to see if they are in range
        for (final MOCABeacon beacon : _beacons) {
            if (beacon.getState() == MOCARegionState.Inside) {
                theresABeaconInRange = true;
            }
        }

        // no beacons in range, so update our currentState with the calling Place.
        if (!theresABeaconInRange) {
            updateState(MOCARegionState.Outside);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Zone other = (Zone) obj;
        // Equality is by id alone, and null ids are equal. This matches hashCode.
        if (_id == null) {
            if (other._id != null)
                return false;
        } else if (!_id.equals(other._id))
            return false;
        return true;
    }


    @Override
    public List<MOCABeacon> getBeacons() {
        return _beacons;
    }

    public int getBeaconsInRange() {
        int count = 0;
        for (final MOCABeacon beacon : _beacons) {
            if (beacon.getState() == MOCARegionState.Inside) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String getCategory() {
        return _category;
    }

    @Override
    public Date getCurrentStateTime() {
        return _currentStateTime;
    }

    @Override
    public int getFloorNumber() {
        return _floorNumber;
    }

    @Override
    public Iterable<MOCARegionGroup> getGroups() {
        return _groups;
    }

    @Override
    public String getId() {
        return _id;
    }

    public ProximityEventListener getListener() {
        return _listener;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public MOCAPlace getPlace() {
        return _place;
    }

    @Override
    public MOCARegionState getPreviousState() {
        return _previousState;
    }

    @Override
    public String getProvider() {
        return _provider;
    }

    @Override
    public JSONObject getShape() {
        return _shape;
    }

    @Override
    public MOCARegionState getState() {
        return _currentState;
    }

    @Override
    public Type getType() {
        return Type.Zone;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id hashes to 31.
        result = prime * result + ((_id == null) ? 0 : _id.hashCode());
        return result;
    }

    /**
     * Validity is delegated to the driver manager with this zone's provider, which may be null.
     */
    @Override
    public boolean isRegionDataValid() {

        // A zone is valid if the proximity driver is running
        // for this zone.
        return libContext.getProximityDriverManager()
                .isProximityDriverRunningForRegion(this, _provider);
    }

    public void setBeacons(final List<MOCABeacon> beacons) {
        this._beacons = beacons;
    }

    public void setCategory(final String category) {
        this._category = category;
    }

    /**
     * This bypasses updateState, so it sends no notifications and leaves the previous state and
     * the timestamp unchanged.
     */
    public void setCurrentState(MOCARegionState currentInRange) {
        this._currentState = currentInRange;
    }

    public void setCurrentStateTime(final Date currentStateTime) {
        this._currentStateTime = currentStateTime;
    }

    public void setFloorNumber(final int floorNumber) {
        this._floorNumber = floorNumber;
    }

    public void setId(final String id) {
        this._id = id;
    }

    public void setName(final String name) {
        this._name = name;
    }

    public void setPlace(final Place place) {
        this._place = place;
    }

    public void setPreviousState(MOCARegionState previousState) {
        this._previousState = previousState;
    }

    public void setProvider(final String provider) {
        this._provider = provider;
    }

    public void setShape(final JSONObject shape) {
        this._shape = shape;
    }

    /**
     * Updates the state of this Zone and sends out notifications.
     *
     * @param state the new state of the zone
     * @return true if the state changed
     */
    public boolean updateState(MOCARegionState state) {
        // The previous state is overwritten on every call, even without a change. A second Inside
        // call leaves previous and current both Inside and returns false.
        this._previousState = this._currentState;
        boolean res = false;
        // A change to a state other than Inside or Outside, such as Unknown, updates the state and
        // time and returns true but notifies no one.
        if (state != _previousState) {
            this._currentStateTime = new Date();
            this._currentState = state;
            if (state == MOCARegionState.Inside) {
                didEnterZone();
            } else if (state == MOCARegionState.Outside) {
                didExitZone();
            }
            res = true;
        }
        return res;
    }
}
