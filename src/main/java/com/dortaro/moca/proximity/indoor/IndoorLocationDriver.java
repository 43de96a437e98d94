package com.dortaro.moca.proximity.indoor;

import com.dortaro.moca.proximity.ProximityEventListener;
import com.dortaro.moca.proximity.interfaces.MOCAIndoorClient;

import java.util.Map;

/**
 * An indoor location engine (NAO's) behind the indoor manager; it hears the places the device
 * enters and leaves, to run inside those whose location is indoor.
 */
public interface IndoorLocationDriver extends ProximityEventListener {
    boolean isAvailable();

    void start();

    void close();

    MOCAIndoorClient createIndoorLocationClient(MOCAIndoorClient.Listener listener, Map<String, Object> arguments);
}
