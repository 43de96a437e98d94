/*
 * Accumulates per-place counters (enters, exits, visits, proximity actions, geo actions, summed
 * visit lengths) plus first and last timestamps in epoch milliseconds. Each event method bumps one
 * counter and refreshes lastSeenAt. aggregateWith merges another place's numbers into this one,
 * keeping the earliest first time and latest last time. serialize and the PropertyContainer
 * constructor share nine keys so a history round-trips through a container, and equality and
 * hashing depend on placeId alone.
 */
package com.dortaro.moca.core.history;

import com.dortaro.moca.core.PropertyContainer;

/**
 * History of place.
 */
public class PlaceHistory {

    /**
     * Raised by geoActionFired; kept apart from pxActions, which proximityActionFired raises.
     */
    private long geoActions;
    private long enters;
    private long exits;
    /**
     * Set once at creation and only lowered by aggregateWith or replaced by setFirstSeenAt.
     */
    private long firstSeenAt;
    private long lastSeenAt;
    private String placeId;
    private long pxActions;
    private long sumLengths;
    private long visits;

    /**
     * Leaves placeId null and all numbers zero; setPlaceId must run before equals or hashCode,
     * which both dereference placeId.
     */
    public PlaceHistory() {
        // for deserialzation
    }

    public static PlaceHistory newHistory(final String placeId) {
        return new PlaceHistory(placeId);
    }

    /**
     * Create new place history.
     * @param placeId Place identifier.
     */
    public PlaceHistory(final String placeId) {
        this.placeId = placeId;
        // One clock read feeds both timestamps, so they start equal.
        this.lastSeenAt = this.firstSeenAt = System.currentTimeMillis();
    }

    /**
     * Records a whole visit in one call. Example: addVisit(30) then addVisit(45) give visits 2 and
     * sumLengths 75, in the caller's unit.
     */
    public void addVisit(final long length) {
        visits++;
        sumLengths += length;
        lastSeenAt = System.currentTimeMillis();
    }

    /**
     * Does not touch placeId. Example: this has first 200 and last 900, other has first 300 and
     * last 1000; the result keeps first 200 and takes last 1000, with each counter summed.
     */
    public void aggregateWith(final PlaceHistory other) {

        if (other.firstSeenAt < this.firstSeenAt) {
            firstSeenAt = other.firstSeenAt;
        }
        if (other.lastSeenAt > this.lastSeenAt) {
            lastSeenAt = other.lastSeenAt;
        }

        visits += other.visits;
        enters += other.enters;
        exits += other.exits;
        pxActions += other.pxActions;
        geoActions += other.geoActions;
        sumLengths += other.sumLengths;
    }

    public void enterRange() {
        enters++;
        lastSeenAt = System.currentTimeMillis();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaceHistory)) return false;

        final PlaceHistory that = (PlaceHistory) o;

        // Only the id is compared, so two histories of one place with different counts are equal.
        if (!placeId.equals(that.placeId)) return false;

        return true;
    }

    public void exitRange() {
        exits++;
        lastSeenAt = System.currentTimeMillis();
    }

    public void geoActionFired() {
        geoActions++;
        lastSeenAt = System.currentTimeMillis();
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

    public long getGeoActions() {
        return geoActions;
    }

    public long getLastSeenAt() {
        return lastSeenAt;
    }

    public String getPlaceId() {
        return placeId;
    }

    public long getPxActions() {
        return pxActions;
    }

    public long getSumLengths() {
        return sumLengths;
    }

    public long getVisits() {
        return visits;
    }

    @Override
    public int hashCode() {
        return placeId.hashCode();
    }

    /**
     * Counted in pxActions, separately from geo actions.
     */
    public void proximityActionFired() {
        pxActions++;
        lastSeenAt = System.currentTimeMillis();
    }

    /** Converts to a property container */
    public PropertyContainer serialize() {
        // Keys must stay in step with the PropertyContainer constructor below.
        final PropertyContainer container = new PropertyContainer();
        container.setProperty("id", placeId);
        container.setProperty("firstSeenAt", firstSeenAt);
        container.setProperty("lastSeenAt", lastSeenAt);
        container.setProperty("enters", enters);
        container.setProperty("exits", exits);
        container.setProperty("visits", visits);
        container.setProperty("sumLengths", sumLengths);
        container.setProperty("pxActions", pxActions);
        container.setProperty("geoActions", geoActions);
        return container;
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

    public void setGeoActions(final long geoActions) {
        this.geoActions = geoActions;
    }

    public void setLastSeenAt(final long lastSeenAt) {
        this.lastSeenAt = lastSeenAt;
    }

    public void setPlaceId(final String placeId) {
        this.placeId = placeId;
    }

    public void setPxActions(final long pxActions) {
        this.pxActions = pxActions;
    }

    public void setSumLengths(final long sumLengths) {
        this.sumLengths = sumLengths;
    }

    public void setVisits(final long visits) {
        this.visits = visits;
    }

    /**
     * Reads back the keys written by serialize; the container is expected to hold all nine.
     */
    public PlaceHistory(final PropertyContainer container) {

        this.placeId = container.getStringProperty("id");
        this.firstSeenAt = container.getLongProperty("firstSeenAt");
        this.lastSeenAt = container.getLongProperty("lastSeenAt");
        this.enters = container.getLongProperty("enters");
        this.exits = container.getLongProperty("exits");
        this.visits = container.getLongProperty("visits");
        this.sumLengths = container.getLongProperty("sumLengths");
        this.pxActions = container.getLongProperty("pxActions");
        this.geoActions = container.getLongProperty("geoActions");
    }


}
