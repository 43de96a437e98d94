/*
 * Tracks, for one event name, how many emissions in a row arrived less than 100 ms after the
 * previous one. count must be called for each emission before shouldThrottle. It increments the
 * counter after a short gap and resets it to zero after any gap of 100 ms or more. shouldThrottle
 * becomes true once the run passes 100, at the 101st short gap in a row, and stays true until a
 * long gap resets the counter.
 */
package com.dortaro.moca.eventbus;

import com.dortaro.moca.utils.logger.MLog;

/**
 * Counts rapid consecutive emissions of an event to decide whether it should be throttled.
 */
public class ThrottlingInfo {

    private static final int MAX_RAPID_EVENTS_COUNT = 100;
    private static final int TOO_FREQUENT_EVENT_ALERT_INTERVAL_MS = 100;

    private String eventName;
    /**
     * This starts at construction time, so a count made right after creation sees a gap near zero
     * and sets the counter to 1.
     */
    private long mostRecentEmitDate = System.currentTimeMillis();
    private int counter = 0;

    public ThrottlingInfo(final BusEvent busEvent) {
        this.eventName = busEvent.getEventName();
    }

    private void logIfNecessary() {
        // Warnings are logged while the counter is between 61 and 99.
        final int logEventCountThreshold = MAX_RAPID_EVENTS_COUNT - 40;
        if (counter > logEventCountThreshold && counter < MAX_RAPID_EVENTS_COUNT) {
            MLog.e("Event " + eventName + " is emitting too frequently. Will throttle if does not stop...");
        }
    }

    public void count() {
        final long now = System.currentTimeMillis();
        final long dateDiff = now - mostRecentEmitDate;

        // Emissions closer than the alert interval are counted, otherwise the counter resets.
        if (dateDiff < TOO_FREQUENT_EVENT_ALERT_INTERVAL_MS) {
            counter++;
            logIfNecessary();
        } else {
            counter = 0;
        }

        mostRecentEmitDate = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThrottlingInfo that = (ThrottlingInfo) o;

        // Two instances are equal when they track the same event name.
        return eventName.equals(that.eventName);

    }

    @Override
    public int hashCode() {
        return eventName.hashCode();
    }

    public boolean shouldThrottle() {
        return counter > MAX_RAPID_EVENTS_COUNT;
    }

}
