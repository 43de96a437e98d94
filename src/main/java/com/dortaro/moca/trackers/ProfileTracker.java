/*
 * Forwards analytics events to the current library Instance or to that instance's
 * AnonymousProfile. Events covered are tags, beacon actions and sightings, entering and leaving
 * beacons, groups, places and zones, location updates and push notification steps. Every method
 * fetches the instance from the context again on each call, does nothing when it is null, and
 * swallows any exception, so a tracking failure never reaches the caller. The static getInstance
 * creates a new tracker on every call, so trackers hold no state of their own apart from the
 * shared context.
 */
package com.dortaro.moca.trackers;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.AnonymousProfile;
import com.dortaro.moca.core.Instance;

public class ProfileTracker {

    /**
     * The only state; every lookup goes through it, so events land on whichever instance the
     * context holds at the time of the call.
     */
    private final MOCA.LibContext _ctx;

    private Instance getInstance() {
        return _ctx.getInstance();
    }

    /**
     * Returns null when there is no instance yet, and callers treat that as "drop the event".
     */
    private AnonymousProfile getInstanceProfile() {
        Instance instance = _ctx.getInstance();
        if (instance != null)
            return instance.getProfile();

        return null;
    }

    private ProfileTracker(MOCA.LibContext context) {
        _ctx = context;
    }


    /**
     * Tags are recorded on the Instance itself rather than on its profile, so only an instance is
     * needed here.
     */
    public void trackAddTag(String tag, String origin) {
        try {
            Instance instance = getInstance();
            // Any exception, including one thrown by addTag, is caught below and discarded, so a
            // lost tag leaves no trace.
            if (instance != null) instance.addTag(tag, origin);
        } catch (Exception e) {
            //NOOP
        }
    }
    public void trackBeaconAction(String actionId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null) profile.didFiredAction(actionId);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackBeginBeaconSighting(String beaconId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null) profile.didBeginSighting(beaconId);
        } catch (Exception e) {
            //NOOP
        }
    }

    /**
     * The distance is passed through unchanged; nothing here checks its range or units.
     */
    public void trackEndBeaconSighting(String beaconId, double distance) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null) profile.didEndSighting(beaconId, distance);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackEnterBeacon(String beaconId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null) profile.didEnterBeacon(beaconId);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackEnterGroup(String groupId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null) profile.didEnterGroup(groupId);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackEnterPlace(String placeId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null) profile.didEnterPlace(placeId);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackEnterZone(String zoneId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null)
                profile.didEnterZone(zoneId);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackExitBeacon(String beaconId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null)
                profile.didExitBeacon(beaconId);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackExitGroup(String groupId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null)
                profile.didExitGroup(groupId);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackExitPlace(String placeId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null)
                profile.didExitPlace(placeId);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackExitZone(String zoneId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null)
                profile.didExitZone(zoneId);
        } catch (Exception e) {
            //NOOP
        }
    }

    /**
     * The location is stored as the instance's last location rather than sent to the profile, so
     * each call replaces the previous value.
     */
    public void trackGeoLocation(Location location) {
        try {
            Instance instance = getInstance();
            if (instance != null)
                instance.setLastLocation(location);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackPushDisplayed(String pushId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null)
                profile.didDisplayedPush(pushId);
        } catch (Exception e) {
            //NOOP
        }
    }

    public void trackPushOpened(String pushId) {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null)
                profile.didOpenedPush(pushId);
        } catch (Exception e) {
            //NOOP
        }
    }

    /**
     * Carries no push id, unlike the displayed and opened calls, so the profile can only count
     * receipts.
     */
    public void trackPushReceived() {
        try {
            AnonymousProfile profile = getInstanceProfile();
            if (profile != null)
                profile.didReceivedPush();
        } catch (Exception e) {
            //NOOP
        }
    }

    /**
     * Always returns a new tracker, because the constructor is private and nothing is cached; two
     * calls give two objects that share the same context.
     */
    public static ProfileTracker getInstance(MOCA.LibContext __ctx) {
        return new ProfileTracker(__ctx);
    }

}
