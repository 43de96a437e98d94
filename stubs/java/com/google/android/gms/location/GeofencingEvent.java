/*
 * Stand-in for Play services' GeofencingEvent (see LocationServices). Play services would send
 * geofence transitions; here none arrive, and an intent is read through the extras "error",
 * "transition" and "geofences" (the ids).
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return intent.hasExtra("error");
    }

    public int getErrorCode() {
        return intent.getIntExtra("error", -1);
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra("transition", -1);
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra("geofences");
        if (ids != null) {
            for (String id : ids) geofences.add(() -> id);
        }
        return geofences;
    }
}
