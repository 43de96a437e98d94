/*
 * Collects location fixes into a run (a shape) and mirrors each fix into a private
 * SharedPreferences file, so the run survives a restart. Each addLocation first checks the new fix
 * against the run. If the fix is more than 15 minutes after the run's first fix, or before it, or
 * more than 200 m from the last fix, the listener's reduce gets the current run. Storage and
 * memory are then cleared, and the new fix starts the next run. The constructor reloads any stored
 * run in time order.
 */
package com.dortaro.moca.location.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.dortaro.moca.utils.logger.MLog;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstracts Location shape management and storage.
 */
public class LocationShape {

    private static final String LOCATION_SHAPE_IDENTIFIER = "com.mocaplatform.sdk.locationShape";
    /**
     * Measured from the shape's first fix, not from the previous fix.
     */
    private static final long MAX_TIME_BETWEEN_LOCATIONS_IN_MILLIS = 900000; // 15 Minutes
    private static final double MAX_DISTANCE_BETWEEN_LOCATIONS_IN_METERS = 200;
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String TIMESTAMP = "timestamp";
    private static final String ELAPSED_TIME = "elapsed_time";
    private static final String BEARING = "bearing";
    private ArrayList<Location> mShape = new ArrayList<>();
    private Context mContext;
    private long mInitialTimeStamp;
    private long mElapsedTime;
    private LocationShapeStatusListener mStatusListener;

    /**
     * loadShape runs here, so a shape left in storage is restored before any new location arrives.
     */
    public LocationShape(Context context, LocationShapeStatusListener statusListener) {
        mContext = context;
        mStatusListener = statusListener;
        loadShape();
    }

    private void clearPersistedShape() {
        SharedPreferences.Editor editor = mContext.
                getSharedPreferences(LOCATION_SHAPE_IDENTIFIER, Context.MODE_PRIVATE).edit();
        editor.clear().apply();
        mShape.clear();
    }

    private void debugPrint() {
        MLog.e("LocationReducer Points: " + mShape.size());
    }

    /**
     * Must run before mShape.add, because it tests whether the list is empty. It sets the start
     * time that locationTimeExceeded measures from.
     */
    private void initShapeIfFirstLocation(Location location) {
        // Initial location

        if (mShape.isEmpty()) {
            mInitialTimeStamp = locationTimeInMillis(location);
        }
    }

    /**
     * On an empty shape getLastLocation returns a blank Location at zero coordinates. The distance
     * is then taken to that point, so the listener can be called with an empty list.
     */
    private boolean locationDistanceExceeded(Location location) {
        return location.distanceTo(getLastLocation()) > MAX_DISTANCE_BETWEEN_LOCATIONS_IN_METERS;
    }

    /**
     * Example: a first fix at 1,000,000 ms and a new fix at 1,900,001 ms give 900,001 > 900,000,
     * so the shape is reduced. A fix dated before the first one gives a negative difference and
     * also triggers reduction.
     */
    private boolean locationTimeExceeded(Location location) {
        double currentLocationTimeDifference = locationTimeInMillis(location) - mInitialTimeStamp;
        return currentLocationTimeDifference > MAX_TIME_BETWEEN_LOCATIONS_IN_MILLIS
                || currentLocationTimeDifference < 0;
    }

    private long locationTimeInMillis(Location location) {
        return location.getTime();
    }

    /**
     * Each fix is stored as its own JSON string under a random 130-bit key written in base 32, so
     * stored entries carry no order.
     */
    private void persistLocation(Location location) {
        SharedPreferences.Editor editor = mContext.
                getSharedPreferences(LOCATION_SHAPE_IDENTIFIER, Context.MODE_PRIVATE).edit();
        JSONObject json = new JSONObject();

        try {
            json.put(LATITUDE, location.getLatitude());
            json.put(LONGITUDE, location.getLongitude());
            json.put(TIMESTAMP, location.getTime());
            json.put(ELAPSED_TIME, location.getElapsedRealtimeNanos());
            json.put(BEARING, location.getBearing());

            Random random = new Random();
            editor.putString(new BigInteger(130, random).toString(32), json.toString());
            editor.apply();
        }
        catch (JSONException e) {
            MLog.e("Cannot persist location " + e.getMessage());
        }
    }

    /**
     * The listener receives the live mShape list, which is emptied right after reduce returns. The
     * listener must finish with it, or copy it, before returning.
     */
    private void reduceShapeIfNeeded(Location location) {
        // Reduce the current shape when the new location is too far away in time or distance.
        if (locationTimeExceeded(location) || locationDistanceExceeded(location)) {
            mStatusListener.reduce(mShape);
            clearPersistedShape();
        }
    }

    /**
     * The check runs before the add, so the fix that breaks the run is left out of the reduced
     * shape. It is persisted after the clear, so it survives as the first entry of the new run.
     */
    public void addLocation(Location location) {
        reduceShapeIfNeeded(location);

        // Persist the location
        persistLocation(location);

        // Initialize the shape if it is the first location
        initShapeIfFirstLocation(location);

        mShape.add(location);
    }

    /**
     * Does not return null: an empty shape or a null last element yields a blank Location.
     */
    public Location getLastLocation() {
        if (mShape.isEmpty()) {
            return new Location("");
        }

        Location lastLocation = mShape.get(mShape.size() - 1);
        return lastLocation != null ? lastLocation : new Location("");
    }

    /**
     * Rebuilds the shape from every entry in the preferences file. Map order is unspecified, so
     * the list is sorted by fix time afterwards.
     */
    public void loadShape() {
        SharedPreferences prefs = mContext.getSharedPreferences(LOCATION_SHAPE_IDENTIFIER,
                Context.MODE_PRIVATE);
        Map<String, ?> keys = prefs.getAll();
        mShape = new ArrayList<>();
        JSONObject json;

        // The catch sits outside the loop, so a malformed entry stops loading, while entries read
        // before it are kept and still sorted. A missing elapsed-time field loads as 0 through
        // optLong.
        try {
            for(Map.Entry<String,?> entry : keys.entrySet()){
                json = new JSONObject((String) entry.getValue());
                Location location = new Location("");
                location.setLatitude(json.getDouble(LATITUDE));
                location.setLongitude(json.getDouble(LONGITUDE));
                location.setTime(json.getLong(TIMESTAMP));
                location.setElapsedRealtimeNanos(json.optLong(ELAPSED_TIME));
                mShape.add(location);
            }
        }
        catch (JSONException e) {
            MLog.e("Cannot load shape from persistent storage");
        }

        Collections.sort(mShape, new Comparator<Location>() {
            @Override
            public int compare(Location a, Location b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
        // A restored shape needs its start time set here, because initShapeIfFirstLocation only
        // sets it when the list is empty.
        if (!mShape.isEmpty()) {
            mInitialTimeStamp = locationTimeInMillis(mShape.get(0));
        }
    }

    /**
     * Receives a finished run, synchronously, from inside addLocation.
     */
    public interface LocationShapeStatusListener  {
        public void reduce(ArrayList<Location> locations);
    }
}
