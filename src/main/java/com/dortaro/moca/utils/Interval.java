package com.dortaro.moca.utils;

/**
 * A span of time, in milliseconds since the epoch, start included and end excluded.
 */
public class Interval {

    private final long start;
    private final long end;

    public Interval(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
