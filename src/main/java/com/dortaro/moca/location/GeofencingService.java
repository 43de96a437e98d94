package com.dortaro.moca.location;

import com.dortaro.moca.common.observer.IObserverHandler;
import com.dortaro.moca.debug.DebugListener;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.interfaces.MOCAGeoFence;

import java.util.Set;

public interface GeofencingService {

    void registerListener(Listener l);

    void setDebugListener(DebugListener debugListener);

    void start();

    void startMonitoringGeofence(MOCAGeofenceMonitoringRequest geofenceRequest);

    void stop();

    void unregisterListener(Listener l);

    /**
     * Replaces the monitored places and re-evaluates them against the service's last known
     * location.
     */
    void update(Set<Place> places);

    /**
     *  Developers must implement this interface to be able to receive enter/exit geofences notifications
     *  from the MOCA SDK.
     */
    interface Listener extends IObserverHandler.ObserverId {
        void onEnterGeofence(MOCAGeoFence geofence);
        void onExitGeofence(MOCAGeoFence geofence);
    }

}
