/*
 * Accumulates per-beacon counters (sightings, visits, enters, exits, actions, summed durations)
 * plus first and last timestamps in epoch milliseconds from System.currentTimeMillis. Each event
 * method bumps one counter and refreshes lastSeenAt, which shouldSave measures idle time from.
 * aggregateWith folds another history into this one, keeping the earliest first time and latest
 * last time and summing every counter. serialize and the PropertyContainer constructor share the
 * same nine keys, so a history round-trips through a container. Equality and hashing depend on
 * beaconId alone.
 */
package com.dortaro.moca.core.history;

import com.dortaro.moca.core.PropertyContainer;

/**
 * Beacon history tracks perceived information about beacons.
 */
public class BeaconHistory {

    private long actions;
    private String beaconId;
    private long enters;
    private long exits;
    /** When the beacon was first seen */
    private long firstSeenAt;
    /**
     * Refreshed by every event method, so it marks the last activity of any kind, not only
     * sightings.
     */
    private long lastSeenAt;
    private long sightings;
    /**
     * Total of the durations passed to endSighting, in whatever unit the caller uses.
     */
    private long sumLengths;
    /**
     * Counts endSighting calls, while sightings counts beginSighting calls, so a sighting still in
     * progress shows in sightings but not yet in visits.
     */
    private long visits;

    /**
     * @param beaconId Beacon identifier.
     */
    public BeaconHistory(final String beaconId) {
        this.beaconId = beaconId;
        // One clock read feeds both fields, so a new history starts with firstSeenAt equal to
        // lastSeenAt.
        this.lastSeenAt = this.firstSeenAt = System.currentTimeMillis();
    }

    /**
     * Leaves beaconId null and all numbers zero; setBeaconId must run before equals, hashCode or
     * use as a map key, since both dereference beaconId.
     */
    public BeaconHistory() {
        // for serializer
    }

    /** Creates a new history for given beacon */
    public static BeaconHistory newHistory(final String beaconId) {
        return new BeaconHistory(beaconId);
    }

    public void actionFired() {
        actions++;
        lastSeenAt = System.currentTimeMillis();
    }

    /**
     * The beaconId of this history is kept. Example: this has first 100 and last 500, other has
     * first 50 and last 400; the result has first 50 and last 500, with counters added.
     */
    public void aggregateWith(final BeaconHistory other) {
        if (other.firstSeenAt < this.firstSeenAt) {
            firstSeenAt = other.firstSeenAt;
        }
        if (other.lastSeenAt > this.lastSeenAt) {
            lastSeenAt = other.lastSeenAt;
        }
        sightings += other.sightings;
        visits += other.visits;
        enters += other.enters;
        exits += other.exits;
        actions += other.actions;
        sumLengths += other.sumLengths;
    }

    public void beginSighting() {
        sightings++;
        lastSeenAt = System.currentTimeMillis();
    }

    /**
     * Closes a sighting: one more visit and its duration added to sumLengths.
     */
    public void endSighting(final long duration) {
        visits++;
        sumLengths += duration;
        lastSeenAt = System.currentTimeMillis();
    }

    public void enterRange() {
        enters++;
        lastSeenAt = System.currentTimeMillis();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof BeaconHistory)) return false;

        final BeaconHistory that = (BeaconHistory) o;

        // Only the id is compared, so two histories of one beacon with different counts are equal.
        if (!beaconId.equals(that.beaconId)) return false;

        return true;
    }

    public void exitRange() {
        exits++;
        lastSeenAt = System.currentTimeMillis();
    }

    public long getActions() {
        return actions;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public long getEnters() {
        return enters;
    }

    public long getExits() {
        return exits;
    }

    public long getFirstSeenAt() {
        return firstSeenAt;
    }

    public long getLastSeenAt() {
        return lastSeenAt;
    }

    public long getSightings() {
        return sightings;
    }

    public long getSumLengths() {
        return sumLengths;
    }

    public long getVisits() {
        return visits;
    }

    @Override
    public int hashCode() {
        return beaconId.hashCode();
    }

    /** Converts to a property container */
    public PropertyContainer serialize() {
        // Keys here must stay in step with those read by the PropertyContainer constructor.
        final PropertyContainer container = new PropertyContainer();
        container.setProperty("id", beaconId);
        container.setProperty("firstSeenAt", firstSeenAt);
        container.setProperty("lastSeenAt", lastSeenAt);
        container.setProperty("enters", enters);
        container.setProperty("exits", exits);
        container.setProperty("sightings", sightings);
        container.setProperty("visits", visits);
        container.setProperty("sumLengths", sumLengths);
        container.setProperty("actions", actions);
        return container;
    }

    public void setActions(final long actions) {
        this.actions = actions;
    }

    public void setBeaconId(final String beaconId) {
        this.beaconId = beaconId;
    }

    public void setEnters(final long enters) {
        this.enters = enters;
    }

    public void setExits(final long exits) {
        this.exits = exits;
    }

    public void setFirstSeenAt(final long firstSeenAt) {
        this.firstSeenAt = firstSeenAt;
    }

    public void setLastSeenAt(final long lastSeenAt) {
        this.lastSeenAt = lastSeenAt;
    }

    public void setSightings(final long sightings) {
        this.sightings = sightings;
    }

    public void setSumLengths(final long sumLengths) {
        this.sumLengths = sumLengths;
    }

    public void setVisits(final long visits) {
        this.visits = visits;
    }

    /**
     * The limit is 1 * 60 * 1000 = 60000 ms and the test is strict: exactly 60000 ms since
     * lastSeenAt gives false, 60001 gives true.
     */
    public boolean shouldSave() {
        // Save once the history was last touched over a minute ago.
        return System.currentTimeMillis() - lastSeenAt > 1 * 60 * 1000;
    }

    /**
     * Reads back the keys written by serialize; the container is expected to hold all nine.
     */
    public BeaconHistory(final PropertyContainer container) {
        this.beaconId = container.getStringProperty("id");
        this.firstSeenAt = container.getLongProperty("firstSeenAt");
        this.lastSeenAt = container.getLongProperty("lastSeenAt");
        this.enters = container.getLongProperty("enters");
        this.exits = container.getLongProperty("exits");
        this.sightings = container.getLongProperty("sightings");
        this.visits = container.getLongProperty("visits");
        this.sumLengths = container.getLongProperty("sumLengths");
        this.actions = container.getLongProperty("actions");
    }

}
