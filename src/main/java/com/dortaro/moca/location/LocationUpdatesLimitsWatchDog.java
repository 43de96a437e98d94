package com.dortaro.moca.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.util.Pair;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.core.MOCAContext;
import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.UUIDs;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible of checking and enforcing all rules regarding how many location updates
 * are accepted from the device (no matter who they are provided by). In case the limits are exceeded,
 * it starts throttling and schedules an unthrottling alarm.
 */
public class LocationUpdatesLimitsWatchDog {
    private static final int DEFAULT_MAX_LOCATIONS_PER_TIME_UNIT = 6;
    private static final long DEFAULT_TIME_DELTA_MINUTES = 30;
    private static final String THROTTLING_ACTIVE_DATE_KEY = "throttling_active_date";
    private static final int THROTTLING_ALARM_REQUEST_CODE = 1999;
    private static final String TIME_DELTA_RULE_NAME = "time_delta_rule";
    private int maxLocationsPerTimeUnit;
    private long locationLimitsTimeIntervalMs;
    /**
     * Each pair holds the wall-clock receive time and the location. Only the newest entries are kept.
     */
    private List<Pair<Long, Location>> lastLocationList = new ArrayList<>();
    private boolean isLocationThrottlingActive = false;
    private long throttlingEndsAt = 0;
    private MOCAContext libContext;
    private UUID currentThrottlingId;

    public LocationUpdatesLimitsWatchDog(MOCAContext libContext) {
        this.libContext = libContext;
        this.loadThrottlingStatusFromDisk();
        this.loadConfiguration();
        MLog.d("Starting Location Stats Limits Enforcer with the " +
                "following rules: \n\t Rule 1: Maximum " +
                this.maxLocationsPerTimeUnit
                + " per every "
                + TimeUnit.MILLISECONDS.toMinutes(this.locationLimitsTimeIntervalMs)
                + " minutes");
    }

    /**
     * Precondition: the list holds at least maxLocationsPerTimeUnit entries, otherwise
     * startingIndex is negative. The list is sorted in place and the result is a view of its
     * newest entries. With 8 entries and a maximum of 6, indices 2 to 7 are returned.
     */
    private List<Pair<Long, Location>> getLastSortedElements(final List<Pair<Long, Location>> list) {
        int listSize = list.size();
        final int startingIndex = listSize - this.maxLocationsPerTimeUnit;
        // Sort all locations date-wise
        Collections.sort(list, new Comparator<Pair<Long, Location>>() {
            @Override
            public int compare(Pair<Long, Location> lhs, Pair<Long, Location> rhs) {
                long result = lhs.first - rhs.first;
                return Long.compare(result, 0);
            }
        });
        return list.subList(startingIndex, listSize);
    }

    /**
     * Stores the end time of throttling; 0 means no throttling.
     */
    private void persistThrottlingStatusData(long timestamp) {
        AndroidUtils.putSharedPreference(this.libContext.getApplication(),
                THROTTLING_ACTIVE_DATE_KEY, timestamp);
    }

    /**
     * Schedules an alarm at a given time interval. This alarm will be used to wake up the system
     * for retrying location requests after throttling.
     * @param alarmContext Context of the current application.
     * @param millisecondsUntilTriggering Milliseconds to wait before trigger the alarm.
     */
    private static void scheduleAlarmWithTimeInterval(Context alarmContext,
                                                      long millisecondsUntilTriggering) {
        AlarmManager alarmManager = (AlarmManager)(alarmContext.getSystemService( Context.ALARM_SERVICE ));
        if (alarmManager == null) {
            MLog.e("\u274c Failed to schedule an alarm needed to unthrottle location services");
            return;
        }
        // Explicit broadcast intent delivered to the core receiver.
        Intent intent = new Intent(MOCACoreReceiver.ACTION_UNTHROTTLING);
        intent.setClass(alarmContext, MOCACoreReceiver.class);
        // FLAG_CANCEL_CURRENT with a fixed request code replaces any earlier unthrottling alarm,
        // so at most one is pending.
        PendingIntent locationTrackingUnthrottlingAlarmIntent = PendingIntent.getBroadcast(alarmContext, THROTTLING_ALARM_REQUEST_CODE,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Truncated to whole minutes, so 90 seconds logs as 1.0.
        String message = "Throttle alarm scheduled in " + (double) TimeUnit.MILLISECONDS.toMinutes(millisecondsUntilTriggering) + " minutes.";
        MLog.v(message);
        MLog.locPush(null, message);

        // Make the deadline relative to the last boot.
        long elapsedRealTime = SystemClock.elapsedRealtime();
        // Set the target time to the elapsed time for the waiting period.
        long elapsedRealTimeAtTarget = elapsedRealTime + millisecondsUntilTriggering;

        // On API 23 and above, this variant can fire while the device is in Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    elapsedRealTimeAtTarget, locationTrackingUnthrottlingAlarmIntent);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    elapsedRealTimeAtTarget, locationTrackingUnthrottlingAlarmIntent);
        }
    }

    private void stopThrottling() {
        isLocationThrottlingActive = false;
        throttlingEndsAt = 0;

        // In-memory state is always cleared, but tracking and persisting happen only once a
        // throttling id exists.
        if (this.currentThrottlingId == null) {
            return;
        }

        MOCA.track("location_throttled_stop", TIME_DELTA_RULE_NAME,
                this.currentThrottlingId.toString());
        // Persist information on disk
        this.persistThrottlingStatusData(0);
        this.currentThrottlingId = null;
    }

    /**
     * With the defaults, throttling starts when the 6 newest receive times span less than 30
     * minutes. A later span of at least 30 minutes ends an active throttling.
     */
    public void calculateStatsAndLimits() {
        int currentLocationsCount = lastLocationList.size();

        if (currentLocationsCount < maxLocationsPerTimeUnit) {
            return;
        }

        List<Pair<Long, Location>> locationsSortedAgeFirst = this.getLastSortedElements(lastLocationList);

        // Location age at the index 0 is the oldest location from the last maxLocation items, while
        // the last one is the newest.
        Pair<Long, Location> oldestLocation = locationsSortedAgeFirst.get(0);
        Pair<Long, Location> mostRecentLocation = locationsSortedAgeFirst.get(
                locationsSortedAgeFirst.size() - 1);
        long locationsReceiveInterval = mostRecentLocation.first - oldestLocation.first;

        if (locationsReceiveInterval < locationLimitsTimeIntervalMs) {
            // Too many locations!! Throttle it.
            startThrottling(locationsReceiveInterval);
        }
        else if (this.isLocationThrottlingActive) {
            // Unthrottle because requirements are met again.
            this.stopThrottling();
        }
    }

    /**
     * Retrieves the date when the current location throttling ends.
     * @return System time in milliseconds.
     */
    public long getUnthrottlingTimestamp() {
        return throttlingEndsAt;
    }

    public void handleUnthrottlingIntent(Intent intent) {
        long currentTime = System.currentTimeMillis();
        // An alarm that arrives before the stored end time changes nothing.
        if (currentTime < this.throttlingEndsAt) {
            String warningMessage = new StringBuilder()
                    .append("Received an unthrottling alarm from system. However throttling is still active for ")
                    .append(TimeUnit.MILLISECONDS.toMinutes(this.throttlingEndsAt - currentTime))
                    .append(" more minutes")
                    .toString();
            MLog.e(warningMessage);
            MLog.locPush(null, warningMessage);
            return;
        }
        this.throttlingEndsAt = 0;
        isLocationThrottlingActive = false;
        MLog.locPush(null, "Location throttling finished. MOCA Location services working as usual.");
    }

    public boolean isLocationThrottlingActive() {
        // Throttling is off whenever no end time is stored, so stopThrottling also runs on every
        // call made while not throttling.
        if (System.currentTimeMillis() > this.throttlingEndsAt) {
            // Throttling period is over
            this.stopThrottling();
        }
        return isLocationThrottlingActive;
    }

    public void loadConfiguration() {
        // Read limits from the SDK configuration
        maxLocationsPerTimeUnit = MOCA.getConfig().getInt("locationLimits.maxLocationsCount", DEFAULT_MAX_LOCATIONS_PER_TIME_UNIT);
        long deltaMinutes = MOCA.getConfig().getLong("locationLimits.timeDeltaMinutes", DEFAULT_TIME_DELTA_MINUTES);
        // Minutes from configuration become milliseconds, for example 30 becomes 1,800,000.
        locationLimitsTimeIntervalMs = TimeUnit.MINUTES.toMillis(deltaMinutes);
    }

    public void loadThrottlingStatusFromDisk() {
        long throttlingActiveTimestamp = AndroidUtils.getSharedLongPreference(
                this.libContext.getApplication(),
                THROTTLING_ACTIVE_DATE_KEY,
                0);
        // A persisted end time in the future restores throttling after a process restart. Zero or
        // past values leave throttling off.
        if (throttlingActiveTimestamp > System.currentTimeMillis()) {
            // Throttling is still active
            throttlingEndsAt = throttlingActiveTimestamp;
            isLocationThrottlingActive = true;
        }
    }

    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        // This is the wall-clock receive time, not the location's own timestamp; limits count
        // deliveries.
        long locationAge = System.currentTimeMillis();
        Pair<Long, Location> locationReceivedAtTime = new Pair<>(locationAge, location);
        // Add this new location to the list
        lastLocationList.add(locationReceivedAtTime);
        this.calculateStatsAndLimits();
        int excess = lastLocationList.size() - this.maxLocationsPerTimeUnit;
        if (excess > 0) {
            lastLocationList.subList(0, excess).clear();
        }
    }

    public void startThrottling(long locationAge) {
        if (isLocationThrottlingActive) {
            MLog.w("Location throttling is already active.");
            return;
        }

        isLocationThrottlingActive = true;
        // locationAge is the time span covered by the newest locations, not an age. With a 30 min
        // limit and a 20 min span, the unthrottling alarm fires in 10 min.
        long unthrottlingDelay = this.locationLimitsTimeIntervalMs - locationAge;
        throttlingEndsAt = System.currentTimeMillis() + unthrottlingDelay;
        this.currentThrottlingId = UUIDs.newUUID();
        scheduleAlarmWithTimeInterval(this.libContext.getApplication(), unthrottlingDelay);
        this.persistThrottlingStatusData(throttlingEndsAt);
        MOCA.track("location_throttled_start", TIME_DELTA_RULE_NAME,
                "num_locations", locationAge, locationLimitsTimeIntervalMs);
        MLog.locPush(null, "Too many locations received. Location throttling started." +
                            " This may affect the geofence detection times.");
    }
}
