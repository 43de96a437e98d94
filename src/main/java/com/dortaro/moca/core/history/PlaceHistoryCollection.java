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
 * Holds at most one PlaceHistory per place id and builds an all-places summary from them.
 */
public class PlaceHistoryCollection {

    /**
     * Adding a history whose id is already present replaces the stored one.
     */
    private Map<String, PlaceHistory> _map = new HashMap<>();

    /** Creates a new empty collection of place histories */
    public static PlaceHistoryCollection newCollection() {
        return new PlaceHistoryCollection();
    }

    /** Adds history to collection.  */
    public void add(final PlaceHistory history) {
        _map.put(history.getPlaceId(), history);
    }

    /** Adds several histories to collection. */
    public void addAll(final Collection<PlaceHistory> histories) {
        for (PlaceHistory history : histories) {
            _map.put(history.getPlaceId(), history);
        }
    }

    /** Gets all histories as collection */
    public Collection<PlaceHistory> allPlaces() {
        // Returns the map's live values view, so later adds and removals show through it.
        return _map.values();
    }

    /** Converts history collection to value map  */
    public Map<String, Value> asValueMap() {
        final PropertyContainer container = new PropertyContainer(_map.size());

        for (PlaceHistory history : _map.values()) {
            container.setProperty(history.getPlaceId(), history.serialize().asValueMap());
        }

        final PlaceHistory allPlaces = getAllSummary();
        // The summary is written last under the key "all", so it takes the place of any place
        // entry with that id.
        container.setProperty(allPlaces.getPlaceId(), allPlaces.serialize().asValueMap());

        return container.asValueMap();
    }

    /** True if we know the history for this place */
    public boolean containsHistory(String placeId) {
        return _map.containsKey(placeId);
    }

    /** Gets cumulative history of all places */
    public PlaceHistory getAllSummary() {
        // The summary starts from a fresh history. With no places it has zero counters and both
        // timestamps set to now. lastSeenAt is never earlier than this call.
        PlaceHistory allPlaces = new PlaceHistory("all");

        for(PlaceHistory history : _map.values()) {
            allPlaces.aggregateWith(history);
        }

        return allPlaces;
    }

    /** Returns a single history for place. Returns null if not found */
    public PlaceHistory getHistoryById(String placeId) {
        return _map.get(placeId);
    }

    public PlaceHistory getOrCreateHistoryById(final String placeId) {
        // Creates and stores the history on first request. Later changes to the returned history
        // are seen through the map.
        PlaceHistory history = _map.get(placeId);

        if (history == null) {
            history = PlaceHistory.newHistory(placeId);
            _map.put(placeId, history);
        }

        return history;
    }

    /**
     * Sorts a copy of the histories by number of visits.
     * @param n How many place histories to return
     * @return always null
     */
    public Collection<PlaceHistory> getTopPlaces(final int n) {
        final List<PlaceHistory> vals = new ArrayList<PlaceHistory>(_map.values());

        Collections.sort(vals, new Comparator<PlaceHistory>() {
            @Override
            public int compare(final PlaceHistory p1, final PlaceHistory p2) {
                return (int) (p2.getVisits() - p1.getVisits());
            }
        });

        // todo: return list with only N items
        return null;
    }

    /** Get total number of enters from all places. For passers by detection. */
    public long getTotalPassersBy() {
        // Recomputed on each call. An empty collection gives 0.
        long total = 0;
        for (PlaceHistory history : _map.values()) {
            total += history.getEnters();
        }
        return total;
    }

    public int size() {
        return _map.size();
    }

}
