/*
 * Builds analytics events of many kinds (custom, campaign action, push, proximity, geolocation,
 * session, install, screen, tag, sync and beacon telemetry) as maps from Dimension to value, and
 * stores them. Most builders start from device properties fetched from the Instance, then add
 * location, application state or region data. Each map is wrapped with Event.create under a type
 * name such as "_action" or "_geo" and handed to track. track is the single sink: it persists the
 * event through StorageManager.addEventAsync, but only while the _isRunning flag set by start and
 * cleared by stop is true. Most builders catch any exception and return false, so a missing object
 * or bad input usually drops the event without any error reaching the caller.
 */
package com.dortaro.moca.trackers;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.MOCAAction;
import com.dortaro.moca.campaigns.action.Action;
import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.trigger.TriggerSource;
import com.dortaro.moca.core.ApplicationState;
import com.dortaro.moca.core.Dimension;
import com.dortaro.moca.core.Event;
import com.dortaro.moca.core.Instance;
import com.dortaro.moca.core.Region;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.core.User;
import com.dortaro.moca.core.Verb;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.jobs.EntitySyncTaskScheduler;
import com.dortaro.moca.location.GeoSource;
import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.BeaconState;
import com.dortaro.moca.proximity.MOCAProximity;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.RegionGroup;
import com.dortaro.moca.proximity.Zone;
import com.dortaro.moca.proximity.interfaces.MOCABeacon;
import com.dortaro.moca.proximity.interfaces.MOCAPlace;
import com.dortaro.moca.proximity.interfaces.MOCARegion;
import com.dortaro.moca.proximity.interfaces.MOCARegionGroup;
import com.dortaro.moca.proximity.interfaces.MOCAZone;
import com.dortaro.moca.utils.MathUtils;
import com.dortaro.moca.utils.geo.GeoHashUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Instances come only from the static getInstance factory, which builds a new object on each call,
 * so the running flag belongs to each object and is not shared between trackers.
 */
public class EventTracker {

    /**
     * Geohash length passed to GeoHashUtils.encode by most builders; the beacon, group, place and
     * zone proximity builders call the two-argument encode instead, so their precision is whatever
     * that overload uses.
     */
    private static final int GeoHashLength = 10;

    /**
     * Supplies the Instance (device properties and last known location), the StorageManager, the
     * Application and the current application state; it is read again on every call and nothing
     * from it is cached here.
     */
    private final MOCA.LibContext _libContext;
    /**
     * Starts false, so every track call returns false until start has been called; stop sets it
     * back to false.
     */
    private boolean _isRunning = false;

    private EventTracker(MOCA.LibContext context) {
        _libContext = context;
    }

    /**
     * Copies the last known location into the map as raw values, including altitude, with no
     * truncation; does nothing when there is no location. trackScreen and trackTag use this
     * variant.
     */
    private void addGeodataIfAvailable(Map<Dimension, Object> properties) {
        Instance instance = getInstance();
        Location location = instance.getLastLocation();

        if (location == null) { return; }

        // GEO_T is the time of the location fix, which can be older than the event being recorded.
        properties.put(Dimension.GEO_T, location.getTime());
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        properties.put(Dimension.GEO_LATITUDE, latitude);
        properties.put(Dimension.GEO_LONGITUDE, longitude);
        properties.put(Dimension.GEO_ACCURACY, location.getAccuracy());
        properties.put(Dimension.GEO_ALTITUDE, location.getAltitude());
        properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(latitude, longitude, GeoHashLength));
    }

    /**
     * Adds the group id, then walks down from the group's last known region. Does nothing when the
     * map is null or the object is not a RegionGroup, so callers may pass any bus event object.
     * Example: a beacon in a zone in a place yields BEACON, ZONE and PLACE; a zone yields ZONE and
     * PLACE; a place yields PLACE only.
     */
    private void addRegionTrackingInformation(Object event, Map<Dimension, Object> properties) {
        if (properties == null) { return; }

        if (!(event instanceof RegionGroup)) { return; }

        RegionGroup group = (RegionGroup) event;
        properties.put(Dimension.GROUP, group.getId());

        // If the group has no last known region, none of the instanceof checks match and only
        // GROUP is added.
        Region region = group.getLastKnownRegion();
        // region can be a beacon, a zone or a place
        if (region instanceof Beacon) {
            properties.put(Dimension.BEACON, region.getId());

            // A beacon's zone and a zone's place are both optional; the walk stops at the first
            // null, so it records only the ids it can reach.
            MOCAZone zone = ((Beacon)region).getZone();
            if (zone != null) {
                properties.put(Dimension.ZONE, zone.getId());
                MOCARegion place = zone.getPlace();
                if (place != null) {
                    properties.put(Dimension.PLACE, place.getId());
                }
            }
        }

        if (region instanceof Zone) {
            properties.put(Dimension.ZONE, region.getId());
            MOCARegion place = ((Zone)region).getPlace();
            if (place != null) {
                properties.put(Dimension.PLACE, place.getId());
            }
        }

        if (region instanceof Place) {
            properties.put(Dimension.PLACE, region.getId());
        }
    }

    /**
     * Unlike addGeodataIfAvailable, this variant passes latitude and longitude through
     * MathUtils.truncate with 6, and speed and accuracy with 2. It adds speed and leaves out
     * altitude. The geohash is encoded from the untruncated coordinates, so it does not depend on
     * the truncation.
     */
    private void appendLocationIfAvailable(Map<Dimension, Object> properties) {
        Instance instance = getInstance();
        Location location = instance.getLastLocation();

        if (location == null) { return; }

        properties.put(Dimension.GEO_T, location.getTime());

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        properties.put(Dimension.GEO_LATITUDE, MathUtils.truncate(latitude, 6));
        properties.put(Dimension.GEO_LONGITUDE, MathUtils.truncate(longitude, 6));
        properties.put(Dimension.GEO_SPEED, MathUtils.truncate(location.getSpeed(), 2));
        properties.put(Dimension.GEO_ACCURACY, MathUtils.truncate(location.getAccuracy(), 2));
        properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(latitude, longitude, GeoHashLength));
    }

    /**
     * Shared starting point for every trackCustom overload and for CustomTrackBuilder: a "_custom"
     * event with six device dimensions, the application state and the truncated location.
     */
    private Event createCustomEvent(String verb) {
        Instance instance = getInstance();

        // Retrieve device info that is generic.
        Dimension[] keys = new Dimension[] {
                // General device dimensions
                Dimension.COUNTRY,
                Dimension.LANG,
                Dimension.DEVICE_TYPE,
                Dimension.DEVICE_MODEL,
                Dimension.OS,
                Dimension.OS_VERSION
        };
        // The puts that follow require the returned map to be mutable; an immutable map would make
        // them throw.
        Map<Dimension, Object> params = instance.getPropertiesForKeys(keys);

        // Append application state
        params.put(Dimension.APP_STATE, _libContext.getApplicationState().ordinal());

        // Append location information.
        appendLocationIfAvailable(params);

        // Create event.
        Event e = Event.create("_custom", params);

        // The verb is set on the Event object itself, not stored as a VERB entry in the property
        // map.
        e.setVerb(verb);
        return e;
    }

    private void emitToEventBus(Event event) {
        event.getVerb();
    }

    /**
     * Private accessor that shares its name with the static factory getInstance(LibContext); the
     * two differ only by their parameters.
     */
    private Instance getInstance() {
        return _libContext.getInstance();
    }

    private StorageManager getStorage() {
        return _libContext.getStorageManager();
    }

    /**
     * Merges four device dimensions into a map that is already filled. The proximity builders call
     * it last; putAll would overwrite equal keys, but none of those builders set these four
     * dimensions earlier.
     */
    private void populateProximityEventProperties(Map<Dimension, Object> properties) {
        Instance instance = getInstance();
        // Retrieve constant device information
        Dimension[] keys = new Dimension[] {
                Dimension.COUNTRY,
                Dimension.LANG,
                Dimension.DEVICE_TYPE,
                Dimension.BIRTHDAY
        };
        Map<Dimension, Object> deviceProps = instance.getPropertiesForKeys(keys);
        properties.putAll(deviceProps);
    }

    /**
     * Used by CustomTrackBuilder.track. The builder's map is passed to setProperties after
     * createCustomEvent has filled the event, and the boolean from track is not returned.
     */
    private void trackCustomDimMap(String verb, Map<Dimension, Object> params) {
        Event event = createCustomEvent(verb);
        event.setProperties(params);
        track(event);
    }

    /**
     * Builds a "_push" event from nine device dimensions plus the application state, the action id
     * as NOTIFICATION_ID, and the reason via toString, where trackCampaignAction uses
     * getExportName. DISPLAYED is stored here as a boolean. There is no try block, so a null
     * action or reason throws to the caller instead of returning false.
     */
    private boolean trackRemotePush(Action action, String actionName, BusEvent busEvent,
                                 FireReason reason, boolean displayed) {
        Instance instance = getInstance();

        // Retrieve constant device information
        Dimension[] keys = new Dimension[] {
                Dimension.COUNTRY,
                Dimension.LANG,
                Dimension.DEVICE_TYPE,
                Dimension.DEVICE_MODEL,
                Dimension.OS,
                Dimension.OS_VERSION,
                Dimension.LOCATION_STATUS,
                Dimension.PUSH_STATUS,
                Dimension.BLE_STATUS
        };
        Map<Dimension, Object> properties = instance.getPropertiesForKeys(keys);

        // Append application state
        properties.put(Dimension.APP_STATE, _libContext.getApplicationState().ordinal());
        properties.put(Dimension.NOTIFICATION_ID, action.getActionId());


        properties.put(Dimension.FIRE_REASON, reason.toString());

        properties.put(Dimension.DISPLAYED, displayed);
        properties.put(Dimension.VERB, actionName);

        Event evt = Event.create("_push", properties);
        return this.track(evt);
    }


    /**
     * Returns a builder bound to this tracker and to the verb's name; chain addProperty calls and
     * finish with track.
     */
    public CustomTrackBuilder custom(Verb verb) {
        return new CustomTrackBuilder(this, verb);
    }

    public boolean isRunning() {
        return _isRunning;
    }

    /**
     * The flag is set before scheduling, so if creating or scheduling the upload task fails, the
     * warning is logged but the tracker still accepts events. Each call creates a new scheduler
     * and schedules the upload task again.
     */
    public void start() {
        try {
            _isRunning = true;
            EntitySyncTaskScheduler scheduller = new EntitySyncTaskScheduler(_libContext.getApplication());
            scheduller.scheduleUploadEventsSyncTask();
        } catch (Exception e) {
            MLog.w("Can't start EventTracker schedulers");
        }
    }

    /**
     * Only clears the flag; nothing here cancels the upload task scheduled by start.
     */
    public void stop() {
        _isRunning = false;
    }

    /**
     * Every builder ends here, so the running check gates all event types. Returns false when
     * stopped or on any exception; otherwise returns whatever addEventAsync reports.
     */
    public boolean track(Event event) {
        if (!_isRunning) { return false; }

        try {
            // Emit Event to listener.
            emitToEventBus(event);
            // Persist event.
            StorageManager storage = getStorage();
            // Storage is asynchronous, so true means the add call reported success, not that the
            // event has been written or uploaded.
            return storage.addEventAsync(event);
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Forwards to trackCampaignAction with no tag and displayed set to true, so DISPLAYED is
     * recorded as 1. Returns false without tracking when the action has no experience.
     */
    public boolean trackActionDisplayed(Action action, String verb, String item, BusEvent busEvent,
                                        FireReason reason, boolean displayed) {
        Experience experience = action.getExperience();
        return experience != null && trackCampaignAction(experience, verb, item, null, true, busEvent, reason);
        }

    /**
     * Same path as trackActionDisplayed, but the tag is recorded under VALUE and DISPLAYED is left
     * out.
     */
    public boolean trackActionWithTag(Action action, String verb, String item, String tag, BusEvent busEvent,
                                      FireReason reason) {
        Experience experience = action.getExperience();
        return experience != null && this.trackCampaignAction(experience, verb, item, tag, false, busEvent, reason);
        }

    /**
     * Builds an "_action" event. Region ids come from the experience's trigger source, with a
     * fallback to the bus event's region group. Any exception, including a null trigger, is caught
     * and turned into false.
     */
    public boolean trackCampaignAction(Experience experience, String actionName, String item, String tag,
                                       boolean displayed, BusEvent busEvent, FireReason reason) {

        if (experience == null) { return false; }

        try {
            Instance instance = getInstance();

            // Retrieve constant device information
            Dimension[] keys = new Dimension[] {
                    // common device attributes
                    Dimension.COUNTRY,
                    Dimension.LANG,
                    Dimension.DEVICE_TYPE,
                    Dimension.DEVICE_MODEL,
                    Dimension.OS,
                    Dimension.OS_VERSION,
                    // special device attributes
                    Dimension.LOCATION_STATUS,
                    Dimension.PUSH_STATUS,
                    Dimension.BLE_STATUS
            };
            Map<Dimension, Object> properties = instance.getPropertiesForKeys(keys);

            // These four ids are put into the map later whether or not they were found, so entries
            // may carry null values.
            String beaconId = null;
            String zoneId = null;
            String placeId = null;
            String groupId = null;

            // getTrigger() is dereferenced without a check; a null trigger throws, which the catch
            // turns into false.
            TriggerSource source = experience.getTrigger().getSource();
            if (source != null) {
                beaconId = source.getBeaconId();
                zoneId = source.getZoneId();
                placeId = source.getPlaceId();
                groupId = source.getRegionGroupId();
            }

            // Append campaign action related properties.
            if (actionName != null) {
                properties.put(Dimension.VERB, actionName);
            }

            if (item != null) {
                properties.put(Dimension.ITEM, item);
            }

            if (tag != null) {
                properties.put(Dimension.VALUE, tag);
            }

            // DISPLAYED is stored as the integer 1 only when true and is missing otherwise;
            // trackRemotePush stores it as a boolean instead.
            if (displayed) {
                properties.put(Dimension.DISPLAYED, 1);
            }

            if (reason != null) {
                // Uses the reason's export name, not toString as trackRemotePush does.
                properties.put(Dimension.FIRE_REASON, reason.getExportName());
            }

            properties.put(Dimension.CAMPAIGN, experience.getCampaignId());
            properties.put(Dimension.EXPERIENCE, experience.getId());

            // Append Region Information.
            properties.put(Dimension.BEACON, beaconId);
            properties.put(Dimension.ZONE, zoneId);
            properties.put(Dimension.PLACE, placeId);
            properties.put(Dimension.GROUP, groupId);

            // Append application state
            properties.put(Dimension.APP_STATE, _libContext.getApplicationState().ordinal());

            // The fallback is used only when the beacon, zone and place ids are all null; the
            // group id is not checked. Example: a source with only a group id, plus a bus event
            // carrying a RegionGroup whose last region is a beacon, has its GROUP overwritten and
            // gains BEACON, ZONE and PLACE from that group.
            if (beaconId == null && zoneId == null && placeId == null && busEvent != null)
                addRegionTrackingInformation(busEvent.getEventObject(), properties);

            // Append location information.
            appendLocationIfAvailable(properties);

            // Create event.
            Event evt = Event.create("_action", properties);

            // Publish.
            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Uses the verb's name and delegates to the string form.
     */
    public boolean trackCustom(Verb verb) {
        return trackCustom(verb.getName());
    }

    /**
     * Rejects a missing state, missing telemetry or data that is not valid before building
     * anything. Otherwise it builds a "_tlm" event with the beacon id, telemetry fields and raw
     * location. Returns true once the event has been handed to track; returns false for the early
     * rejections or when an exception is caught and logged.
     */
    public boolean trackEddystoneTLMData(String beaconID, BeaconState beaconState) {
        if(beaconState == null)
            return false;

        BeaconState.EddyStoneTLM tlm = beaconState.getEddystoneTlmData();

        if(tlm == null)
            return false;

        if(!tlm.isDataValid())
            return false;

        try {
            Instance instance = getInstance();
            Location location = instance.getLastLocation();

            // No device dimensions are requested, so the map starts with whatever
            // getPropertiesForKeys returns for an empty key list; only location, beacon and
            // telemetry values are added to it.
            Dimension[] dims = new Dimension[] {
            };

            Map<Dimension, Object> properties = instance.getPropertiesForKeys(dims);

            if (location != null) {
                properties.put(Dimension.GEO_T, location.getTime());
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                properties.put(Dimension.GEO_LATITUDE, latitude);
                properties.put(Dimension.GEO_LONGITUDE, longitude);
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(latitude, longitude, GeoHashLength));
                properties.put(Dimension.GEO_ACCURACY, location.getAccuracy());
                properties.put(Dimension.GEO_ALTITUDE, location.getAltitude());
            }

            properties.put(Dimension.BEACON, beaconID);

            properties.put(Dimension.TLM_VERSION, tlm.getVersion());
            properties.put(Dimension.TLM_PDU_COUNT, tlm.getPduCount());
            properties.put(Dimension.TLM_BATTERY_MVOLTS, tlm.getBatteryMilliVolts());

            double temp = tlm.getTempCelsius();
            // Values at or below absolute zero mean the temperature is unknown.
            if (temp > -274.0) {
                properties.put(Dimension.TLM_TEMP_CELSIUS, temp);
            }

            properties.put(Dimension.TLM_UPTIME_MS, tlm.getUptimeMs());

            Event evt = Event.create("_tlm", properties);
            this.track(evt);
        } catch (Exception e) {
            MLog.e("Couldn't track TLM Data. " + e);
            return false;
        }
        return true;
    }

    /**
     * Records verb "sighting" with no proximity context or distance. The dwell time is stored
     * through longValue, so 12.9 becomes 12.
     */
    public boolean trackEndProximitySighting(MOCABeacon beacon, double avgDwellTime) {
        return trackProximity("sighting", beacon, null, null, avgDwellTime);
    }

    /**
     * SESSION_LENGTH, CAMPAIGN and SOURCE are read from the Instance, not passed in, so they must
     * be set there before this call. No application state or location is added.
     */
    public boolean trackEndSession() {
        try {
            Instance instance = getInstance();

            Dimension[] keys = new Dimension[] {
                    Dimension.SESSION_LENGTH,
                    // common device attributes
                    Dimension.COUNTRY,
                    Dimension.LANG,
                    Dimension.DEVICE_TYPE,
                    Dimension.DEVICE_MODEL,
                    Dimension.CARRIER,
                    Dimension.OS,
                    Dimension.OS_VERSION,
                    // special device attributes
                    Dimension.LOCATION_STATUS,
                    Dimension.PUSH_STATUS,
                    // eventtags
                    Dimension.MOCA_VERSION,
                    Dimension.CAMPAIGN,
                    Dimension.SOURCE,
                    Dimension.DEVICE_NAME
            };
            Map<Dimension, Object> properties = instance.getPropertiesForKeys(keys);
            Event evt = Event.create("_session", properties);
            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Uses the location passed in, not the last known one. A null location or source throws inside
     * the try, and the method returns false.
     */
    public boolean trackGeoLocation(Location location, GeoSource source) {
        try {
            Instance instance = getInstance();

            // Retrieve constant device information
            Dimension[] deviceKeys = new Dimension[] {
                    Dimension.COUNTRY,
                    Dimension.LANG,
                    Dimension.DEVICE_TYPE
            };
            Map<Dimension, Object> properties = instance.getPropertiesForKeys(deviceKeys);

            // Compute attributes for event.
            properties.put(Dimension.GEO_T, location.getTime());

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            properties.put(Dimension.GEO_LATITUDE, latitude);
            properties.put(Dimension.GEO_LONGITUDE, longitude);
            properties.put(Dimension.GEO_ALTITUDE, location.getAltitude());
            // Accuracy, speed and bearing are floats on Location; the casts store them as doubles.
            properties.put(Dimension.GEO_ACCURACY, (double)location.getAccuracy());
            properties.put(Dimension.GEO_SPEED, (double)location.getSpeed());
            properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(latitude, longitude, GeoHashLength));

            properties.put(Dimension.GEO_SOURCE, source.getValue());

            properties.put(Dimension.GEO_BEARING, (double)location.getBearing());

            ApplicationState appState = _libContext.getApplicationState();

            // Stored as the enum ordinal, so the recorded number depends on the declaration order
            // of ApplicationState; reordering that enum changes what is recorded.
            properties.put(Dimension.APP_STATE, appState.ordinal());

            return this.track(Event.create("_geo", properties));
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The referrer is stored as given, including null.
     */
    public boolean trackInstall(String referrer) {
        try {
            Instance instance = getInstance();

            // Retrieve constant device information
            Dimension[] keys = new Dimension[] {
                    // common device attributes
                    Dimension.COUNTRY,
                    Dimension.LANG,
                    Dimension.DEVICE_TYPE,
                    Dimension.DEVICE_MODEL,
                    Dimension.CARRIER,
                    Dimension.OS,
                    Dimension.OS_VERSION,
                    // eventtags
                    Dimension.MOCA_VERSION,
                    Dimension.DEVICE_NAME
            };
            Map<Dimension, Object> properties = instance.getPropertiesForKeys(keys);

            // Append
            properties.put(Dimension.INSTALL_REFERRER, referrer);

            // Create event.
            Event evt = Event.create("_install", properties);
            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same as the three-argument form with printException set to true, so the error is also
     * logged.
     */
    public void trackInternalError(String errorVerb, String errorDetails) {
        trackInternalError(errorVerb, errorDetails, true);
    }

    /**
     * When remote is false, it records a "_push" event through trackRemotePush with displayed
     * false and ignores item. When remote is true, it records an "_action" event through
     * trackCampaignAction with no tag and displayed false, and returns false if the action has no
     * experience.
     */
    public boolean trackNotificationAction(Action action, String actionName, String item,
                                           BusEvent busEvent, FireReason reason, boolean remote) {

        if (!remote) {
            return trackRemotePush(action, actionName, busEvent, reason, false);
        }

        Experience experience = action.getExperience();

        return experience != null &&
                trackCampaignAction(experience, actionName, item, null, false, busEvent, reason);
    }

    /**
     * Starts from an empty HashMap rather than from device properties; those are merged at the
     * end. Casting to Beacon means any other MOCABeacon implementation throws and the method
     * returns false.
     */
    public boolean trackProximity(String proximityVerb,
                                  MOCABeacon beaconIn,
                                  MOCAProximity context,
                                  Double distance,
                                  Double avgDwellTime) {
        try {
            Beacon beacon = (Beacon) beaconIn;
            // The zone and place ids are optional and are only stored when present; the beacon id
            // and RSSI are always stored.
            String zoneId = beacon.getZoneId();
            String placeId = beacon.getPlaceId();

            Instance instance = getInstance();
            Location location = instance.getLastLocation();

            Map<Dimension, Object> properties = new HashMap<>();

            properties.put(Dimension.VERB, proximityVerb);

            // Get beacon information.
            String beaconId = beacon.getId();
            properties.put(Dimension.BEACON, beaconId);
            if (zoneId != null) {
                properties.put(Dimension.ZONE, zoneId);
            }
            if (placeId != null) {
                properties.put(Dimension.PLACE, placeId);
            }
            properties.put(Dimension.RSSI, beacon.getRssi());

            // Append location information.
            if (location != null) {
                properties.put(Dimension.GEO_T, location.getTime());
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                properties.put(Dimension.GEO_LATITUDE, latitude);
                properties.put(Dimension.GEO_LONGITUDE, longitude);
                // Uses the two-argument encode, not GeoHashLength. This builder adds no accuracy
                // or altitude.
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(latitude, longitude));
            }

            // Add context to event.
            if (context != null && context != MOCAProximity.Unknown) {
                properties.put(Dimension.PROXIMITY, context.ordinal());
            }

            // Add avg dwell time to event.
            if (avgDwellTime != null) {
                // longValue drops the fraction, so 7.8 is stored as 7.
                properties.put(Dimension.VISIT_DWELL_TIME, avgDwellTime.longValue());
            }

            // Complete proximity event properties
            populateProximityEventProperties(properties);

            Event evt = Event.create("_proximity", properties);
            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The application state comes from the caller instead of the lib context. PUSH_OPENED is
     * stored as 1 or 0, and the campaign argument is recorded under EXPERIENCE.
     */
    public boolean trackPush(boolean remote, String campaign, boolean callToAction,
                             ApplicationState appState) {

        try {
            Location location = getInstance().getLastLocation();

            // Retrieve constant device information
            Dimension[] keys = new Dimension[] {
                    Dimension.COUNTRY,
                    Dimension.LANG,
                    Dimension.DEVICE_TYPE
            };
            Map<Dimension, Object> properties = getInstance().getPropertiesForKeys(keys);

            properties.put(Dimension.APP_STATE, appState.ordinal());

            // Append location information if available.
            if (location != null) {
                properties.put(Dimension.GEO_T, location.getTime());
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                properties.put(Dimension.GEO_LATITUDE, latitude);
                properties.put(Dimension.GEO_LONGITUDE, longitude);
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(latitude, longitude, GeoHashLength));
            }

            // true is stored as "remote" and false as "local".
            String origin = remote ? "remote" : "local";
            properties.put(Dimension.PUSH_ORIGIN, origin);
            properties.put(Dimension.PUSH_OPENED, callToAction ? 1 : 0);

            if (campaign != null) {
                properties.put(Dimension.EXPERIENCE, campaign);
            }

            Event evt = Event.create("_push", properties);
            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns nothing: a failure is only logged, and the result of track is not kept. Location is
     * added raw, with altitude.
     */
    public void trackScreen(String screenName,
                            String screenTitle,
                            long totalTimeMs) {
        try {
            Instance instance = getInstance();

            // Retrieve constant device information
            Dimension[] keys = new Dimension[] {
                    Dimension.COUNTRY,
                    Dimension.LANG,
                    Dimension.DEVICE_TYPE,
                    Dimension.DEVICE_MODEL,
                    Dimension.OS,
                    Dimension.OS_VERSION,
            };
            Map<Dimension, Object> properties = instance.getPropertiesForKeys(keys);

            properties.put(Dimension.SCREEN_PROGRAMMATIC_NAME, screenName);
            properties.put(Dimension.SCREEN_PRETTY_NAME, screenTitle);
            properties.put(Dimension.SCREEN_TOTAL_TIME_MS, totalTimeMs);

            addGeodataIfAvailable(properties);

            // Create event.
            Event evt = Event.create("_screen", properties);
            this.track(evt);
        } catch (Exception e) {
            MLog.e("Unable to track screen event. ");
        }

    }

    /**
     * The event type is "session_start", separate from the "_session" type that trackEndSession
     * uses. The session value is stored under SESSION.
     */
    public boolean trackSessionStart(long session) {
        try {
            Instance instance = getInstance();

            // Retrieve constant device information
            Dimension[] keys = new Dimension[] {
                    Dimension.COUNTRY,
                    Dimension.LANG,
                    Dimension.DEVICE_TYPE,
                    Dimension.DEVICE_MODEL,
                    Dimension.CARRIER,
                    Dimension.OS,
                    Dimension.OS_VERSION,
                    Dimension.LOCATION_STATUS,
                    Dimension.PUSH_STATUS,
                    // eventtags
                    Dimension.MOCA_VERSION,
                    Dimension.CAMPAIGN,
                    Dimension.SOURCE,
                    Dimension.DEVICE_NAME
            };
            Map<Dimension, Object> properties = instance.getPropertiesForKeys(keys);

            properties.put(Dimension.SESSION, session);

            Event evt = Event.create("session_start", properties);
            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Records the digest together with the OS, SDK and app versions and the connectivity read from
     * the Instance.
     */
    public boolean trackSyncOk(String digest) {
        try {
            Instance instance = getInstance();

            Dimension[] keys = new Dimension[] {
                    // common device attributes
                    Dimension.OS,
                    Dimension.OS_VERSION,
                    // specific device attrs.
                    Dimension.MOCA_VERSION,
                    Dimension.APP_VERSION,
                    Dimension.CONNECTIVITY
            };
            Map<Dimension, Object> properties = instance.getPropertiesForKeys(keys);

            properties.put(Dimension.DIGEST, digest);

            Event evt = Event.create("_sync", properties);
            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Location is added raw before the tag fields. When an action is given, EXPERIENCE takes its
     * action id and CAMPAIGN its campaign id; with a null action both are left out.
     */
    public boolean trackTag(String tagName, MOCAAction action, double value, double delta) {
        try {
            Instance instance = getInstance();
            Dimension[] keys = new Dimension[] {
                    // common device attributes
                    Dimension.COUNTRY,
                    Dimension.LANG,
                    Dimension.DEVICE_TYPE,
                    Dimension.DEVICE_MODEL,
                    Dimension.OS,
                    Dimension.OS_VERSION
            };

            Map<Dimension, Object> properties = instance.getPropertiesForKeys(keys);

            addGeodataIfAvailable(properties);

            properties.put(Dimension.TAG_NAME, tagName);
            properties.put(Dimension.TAG_VALUE, value);
            properties.put(Dimension.TAG_DELTA, delta);

            ApplicationState appState = _libContext.getApplicationState();
            properties.put(Dimension.APP_STATE, appState.ordinal());

            if (action != null) {
                properties.put(Dimension.EXPERIENCE, action.getActionId());
                properties.put(Dimension.CAMPAIGN, action.getCampaignId());
            }

            Event evt = Event.create("_tag", properties);
            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Uses the one-argument Event.create, so no device or location properties are built here.
     */
    public boolean trackUserLogin(User user) {
        return this.track(Event.create("_login"));
    }

    /**
     * Returns a new tracker on each call; that tracker is not running until start is called on it.
     */
    public static EventTracker getInstance(MOCA.LibContext context) {
        return new EventTracker(context);
    }

    public boolean trackActive() {
        return true;
    }

    /**
     * The Verb overloads pass the verb's name to the matching string overload; parameters that are
     * not given become null, and null fields are skipped.
     */
    public boolean trackCustom(Verb verb, String product, String sku, Number value, Number value2) {
        return trackCustom(verb.getName(), product, sku, value, value2, null);
    }

    /**
     * The error becomes a custom event with verb "sdk-error": errorVerb is set as the event's
     * category and errorDetails as its item, through trackCustom(String, String, String).
     */
    public void trackInternalError(String errorVerb, String errorDetails, boolean printException) {
        if (printException) {
            MLog.e(errorVerb + ". Item: " + errorDetails);
        }

        this.trackCustom("sdk-error", errorVerb, errorDetails);
    }

    public boolean trackCustom(Verb verb, String product, String sku, Number value, Number value2, String currency) {
        return trackCustom(verb.getName(), product, sku, value, value2, currency);
    }

    public boolean trackCustom(Verb verb, String product, String sku, Number value) {
        return trackCustom(verb, product, sku, value, null);
    }

    public boolean trackCustom(Verb verb, String product, String sku) {
        return trackCustom(verb, product, sku, null, null);
    }

    public boolean trackCustom(Verb verb, String sku, Number value) {
        return trackCustom(verb, null, sku, value, null);
    }

    public boolean trackCustom(Verb verb, String sku) {
        return trackCustom(verb, null, sku, null, null);
    }

    /**
     * Custom event with only the shared device, application state and location data, plus the
     * verb.
     */
    public boolean trackCustom(String verb) {
        Event e = createCustomEvent(verb);

        return this.track(e);
    }

    /**
     * Each optional field is set only when it is not null, so absent values leave the event's own
     * defaults. Example: ("buy", null, "sku1", 9.99, null, null) sets item "sku1" and value 9.99,
     * with no category or currency.
     */
    public boolean trackCustom(String verb, String product, String sku, Number value, Number value2, String currency) {
        // Create event.
        Event e = createCustomEvent(verb);

        if (product != null) {
            e.setCategory(product);
        }

        if (sku != null) {
            e.setItem(sku);
        }

        if (value != null) {
            e.setValue(value);
        }

        if (value2 != null) {
            e.setValue2(value2);
        }

        if (currency != null) {
            e.setCurrency(currency);
        }

        return this.track(e);
    }

    public boolean trackCustom(String verb, String product, String sku, Number value, Number value2) {
        return trackCustom(verb, product, sku, value, value2, null);
    }

    public boolean trackCustom(String verb, String product, String sku, Number value) {
        return trackCustom(verb, product, sku, value, null, null);
    }

    public boolean trackCustom(String verb, String product, String sku) {
        return trackCustom(verb, product, sku, null, null, null);
    }

    public boolean trackCustom(String verb, String sku, Number value) {
        return trackCustom(verb, null, sku, value, null, null);
    }

    public boolean trackCustom(String verb, String sku) {
        return trackCustom(verb, null, sku, null, null, null);
    }

    /**
     * Value only: category, item, second value and currency are left unset.
     */
    public boolean trackCustom(String verb, Number value) {
        return trackCustom(verb, null, null, value, null, null);
    }

    public boolean trackUserLogout(User user, long duration) {
        return false;

    }

    /**
     * Region ids come only from addRegionTrackingInformation, so a group that is not a RegionGroup
     * records just the verb, the location and the device properties. Altitude is included, and the
     * geohash uses the two-argument encode.
     */
    public boolean trackProximity(String verb, MOCARegionGroup group) {

        try {
            // Retrieve device information
            Location location = getInstance().getLastLocation();

            Map<Dimension, Object> properties = new HashMap<>();

            properties.put(Dimension.VERB, verb);

            addRegionTrackingInformation(group, properties);

            // Append location information if available.
            if (location != null) {
                properties.put(Dimension.GEO_T, location.getTime());
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                double altitude = location.getAltitude();
                properties.put(Dimension.GEO_LATITUDE, latitude);
                properties.put(Dimension.GEO_LONGITUDE, longitude);
                properties.put(Dimension.GEO_ALTITUDE, altitude);
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(latitude, longitude));
            }

            populateProximityEventProperties(properties);
            Event evt = Event.create("_proximity", properties);

            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Uses the verb's name and delegates to the string form.
     */
    public boolean trackCustom(Verb verb, Map<String,Object> props) {
        return trackCustom(verb.getName(), props);
    }

    /**
     * Unlike the Dimension-keyed builder path, these properties are string-keyed and attached
     * through setCustomProperties.
     */
    public boolean trackCustom(String verb, Map<String,Object> props) {
        Event e = createCustomEvent(verb);
        e.setCustomProperties(props);
        return track(e);
    }

    /**
     * Sets the item array and the value on a plain custom event.
     */
    public boolean trackCustom(String verb, Object[] items, double value) {
        Event e = createCustomEvent(verb);
        e.setItems(items);
        e.setValue(value);
        return track(e);
    }

    /**
     * No distance or dwell time is passed, so only a context other than Unknown adds extra data.
     */
    public boolean trackProximity(String verb,
                                  MOCABeacon beaconIn,
                                  MOCAProximity context) {
        return trackProximity(verb, beaconIn, context, null, null);
    }

    public boolean trackProximity(String verb, MOCABeacon beaconIn) {
        return trackProximity(verb, beaconIn, null, null, null);
    }

    /**
     * A null place throws and the method returns false. From the location only the fix time and a
     * geohash are recorded; latitude and longitude are not.
     */
    public boolean trackProximity(String verb, MOCAPlace place) {

        try {
            // Retrieve device information
            Location location = getInstance().getLastLocation();

            Map<Dimension, Object> properties = new HashMap<>();

            properties.put(Dimension.VERB, verb);
            properties.put(Dimension.PLACE, place.getId());

            // Append location information if available.
            if (location != null) {
                properties.put(Dimension.GEO_T, location.getTime());
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(latitude, longitude));
            }

            populateProximityEventProperties(properties);

            Event evt = Event.create("_proximity", properties);
            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * zone.getPlace() must be non-null; otherwise the exception is caught and no event is
     * recorded. From the location it records only the fix time and the geohash.
     */
    public boolean trackProximity(String verb, MOCAZone zone) {

        try {
            // Retrieve device information
            Location location = getInstance().getLastLocation();

            Map<Dimension, Object> properties = new HashMap<>();

            properties.put(Dimension.VERB, verb);
            properties.put(Dimension.ZONE, zone.getId());
            properties.put(Dimension.PLACE, zone.getPlace().getId());

            // Append location information if available.
            if (location != null) {
                properties.put(Dimension.GEO_T, location.getTime());
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(latitude, longitude));
            }

            populateProximityEventProperties(properties);

            Event evt = Event.create("_proximity", properties);
            return this.track(evt);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Collects Dimension-keyed properties for one custom verb, then hands them to
     * trackCustomDimMap.
     */
    public static class CustomTrackBuilder {

        private final EventTracker tracker;
        private final String verb;
        private final Map<Dimension, Object> props;

        public CustomTrackBuilder(EventTracker tracker, Verb verb) {
            this.tracker = tracker;
            // The verb's name is read once here, so a null verb throws when the builder is
            // created.
            this.verb = verb.getName();
            this.props = new HashMap<>();
        }

        /**
         * Null values are skipped, and adding the same dimension again replaces its earlier value.
         */
        public CustomTrackBuilder addProperty(Dimension dim, Object value) {
            if (value != null)
                props.put(dim, value);
            return this;
        }

        /**
         * Returns nothing. Each call records another event from the current map, so calling it
         * twice records two events.
         */
        public void track() {
            tracker.trackCustomDimMap(verb, props);
        }
    }
}
