package com.dortaro.moca.proximity.indoor;

import com.dortaro.moca.proximity.interfaces.MOCAIndoorClient;

import java.util.Map;

/**
 * An indoor location engine (NAO's) behind the indoor manager.
 */
public interface IndoorLocationDriver {
    boolean isAvailable();

    void start();

    void close();

    MOCAIndoorClient createIndoorLocationClient(MOCAIndoorClient.Listener listener, Map<String, Object> arguments);
}
