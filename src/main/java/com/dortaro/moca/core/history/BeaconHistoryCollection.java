package com.dortaro.moca.core.history;

import com.dortaro.moca.core.PropertyContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.type.Value;

/**
 * Collection of beacon histories.
 */
public class BeaconHistoryCollection {

    /**
     * Keyed by beacon id, so there is at most one history per beacon. Adding another history with
     * the same id replaces the old one.
     */
    private Map<String, BeaconHistory> _map = new HashMap<String, BeaconHistory>();

    /** Create new collection of beacons */
    public static BeaconHistoryCollection newCollection() {
        return new BeaconHistoryCollection();
    }

    /** Put beacon history in collection. Replaces an already existing history for given beacon */
    public void add(final BeaconHistory history) {
        _map.put(history.getBeaconId(), history);
    }

    /** Add several histories */
    public void addAll(final Collection<BeaconHistory> histories) {
        for (BeaconHistory history : histories) {
            _map.put(history.getBeaconId(), history);
        }
    }

    /** Get all histories */
    public Collection<BeaconHistory> allBeacons() {
        // Returns the map's live values view. Later adds show through it, and removing from it
        // removes the history from the collection.
        return _map.values();
    }

    /** Converts to a map {beaconId: {data}, beaconId2: {data2}, all: {summary}} */
    public Map<String, Value> asValueMap() {
        final PropertyContainer container = new PropertyContainer(_map.size());

        for (BeaconHistory history : _map.values()) {
            container.setProperty(history.getBeaconId(), history.serialize().asValueMap());
        }

        // The summary is written last under the key "all", so it takes the place of any beacon
        // entry with that id.
        final BeaconHistory allBeacons = getAllSummary();
        container.setProperty(allBeacons.getBeaconId(), allBeacons.serialize().asValueMap());

        return container.asValueMap();
    }

    public boolean containsHistory(String beaconId) {
        return _map.containsKey(beaconId);
    }

    /** Returns a single beacon history with data of all collections */
    public BeaconHistory getAllSummary() {
        // The summary starts from a fresh history. With no beacons it has zero counters and both
        // timestamps set to now. Otherwise lastSeenAt is never earlier than this call.
        BeaconHistory all = new BeaconHistory("all");

        for(BeaconHistory history : _map.values()) {
            all.aggregateWith(history);
        }

        return all;
    }

    /** Gets a history for given beacon. Returns null if beacon was not seen yet. */
    public BeaconHistory getHistoryById(String beaconId) {
        return _map.get(beaconId);
    }

    /** Get existing or start a new history. */
    public BeaconHistory getOrCreateHistoryById(final String beaconId) {
        // Creates and stores the history on first request. Changes to the returned object are then
        // seen through the collection.
        BeaconHistory history = _map.get(beaconId);

        if (history == null) {
            history = BeaconHistory.newHistory(beaconId);
            _map.put(beaconId, history);
        }

        return history;
    }

    /**
     * Sorts a copy of the histories by number of visits.
     * @param n How many beacons to return
     * @return always null
     */
    public Collection<BeaconHistory> getTopBeacons(final int n) {
        final List<BeaconHistory> vals = new ArrayList<BeaconHistory>(_map.values());

        Collections.sort(vals, new Comparator<BeaconHistory>() {
            @Override public int compare(BeaconHistory b1, BeaconHistory b2) {
                return (int) (b2.getVisits() - b1.getVisits());
            }
        });


        // todo: return list with only N items

        return null;
    }

    /** Returns how many actions were sent for all beacons */
    public long getTotalActionsSent() {
        // Totals are recomputed on every call by walking all histories. An empty collection gives
        // 0.
        long total = 0;
        for (BeaconHistory history : _map.values()) {
            total += history.getActions();
        }
        return total;
    }

    /** Returns how many enters were recorded for all beacons */
    public long getTotalPassersBy() {
        long total = 0;
        for (BeaconHistory history : _map.values()) {
            total += history.getEnters();
        }
        return total;
    }

    /** Returns how many sightings were recorded for all beacons */
    public long getTotalSightings() {
        long total = 0;
        for (BeaconHistory history : _map.values()) {
            total += history.getSightings();
        }
        return total;
    }

    public int size() {
        return _map.size();
    }

}
