/*
 * Location changes arrive through onLocationChanged, are copied with the current time, and then go
 * to the external listener and, while started, to a LocationReducer. Reduced locations return
 * through onLocation and are written to the event and profile trackers only while started. Errors,
 * warnings and sync completion go to the external listener unchanged whenever one is set. The
 * started flag, toggled by start and stop, gates the reducer and the trackers but never the
 * forwarding to the external listener.
 */
package com.dortaro.moca.location.indoortracker;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.location.GeoSource;
import com.dortaro.moca.location.MOCALocationListener;
import com.dortaro.moca.location.analytics.LocationReducer;
import com.dortaro.moca.proximity.interfaces.MOCAIndoorClient;

/**
 * Wraps the external listener to intercept Location Updates from an indoor client.
 * Then stores locations internally to be used for analytics purposes, while passing
 * locations to the original external listener.
 */
public class IndoorAnalyticsListener implements  MOCAIndoorClient.Listener, MOCALocationListener {

  private final MOCA.LibContext context;
  private MOCAIndoorClient.Listener originalListener;
  private LocationReducer locationReducer;
  /**
   * False until start() is called.
   */
  private boolean started;

  public IndoorAnalyticsListener(MOCA.LibContext context) {
    this.context = context;
    // This instance is passed to the reducer; onLocation below is its MOCALocationListener
    // callback.
    locationReducer = new LocationReducer(context.getApplication(), this);
  }

  public MOCAIndoorClient.Listener getExternalListener() {
    return originalListener;
  }

  @Override
  public void onError(MOCAIndoorClient.Error error, String errorDescription) {
    if (originalListener != null) {
      originalListener.onError(error, errorDescription);
    }
  }

  @Override
  public String getListenerId() {
    return "IndoorAnalyticsListener";
  }

  @Override
  public void onLocation(Location location, GeoSource source) {

    // Also drops tracker writes for any location delivered after stop().
    if (!started) {
      return;
    }

    context.getEventTracker().trackGeoLocation(location, source);
    context.getProfileTracker().trackGeoLocation(location);
  }

  @Override
  public void onLocationChanged(Location location) {
    // A copy is stamped so the caller's Location keeps its own time; both the reducer and the
    // external listener get the copy.
    Location locationWithTimestamp = new Location(location);
    locationWithTimestamp.setTime(System.currentTimeMillis()); // stamp with the current time for the location reducer

    // feed the location reducer
    if (started) {
      locationReducer.addLocation(locationWithTimestamp);
    }

    // original listener
    if (originalListener != null) {
      originalListener.onLocationChanged(locationWithTimestamp);
    }
  }

  @Override
  public void onSyncCompleted() {
    if (originalListener != null) {
      originalListener.onSyncCompleted();
    }
  }

  @Override
  public void onWarning(MOCAIndoorClient.Warning warning, String warningDescription) {
    if (originalListener != null) {
      originalListener.onWarning(warning, warningDescription);
    }
  }

  public void setExternalListener(MOCAIndoorClient.Listener listener) {
    this.originalListener = listener;
  }

  public void start() {
    started = true;
  }

  public void stop() {
    started = false;
  }
}
