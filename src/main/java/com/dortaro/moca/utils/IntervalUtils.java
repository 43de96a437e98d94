/*
 * Maps an interval name and a current time in milliseconds to an Interval, using the device's
 * default time zone and calendar. today and yesterday are cut at local midnight. Any other name
 * must match the last pattern or an IllegalArgumentException is thrown, and the start is now
 * stepped back by the count in the named unit.
 */
package com.dortaro.moca.utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an interval name of a segment expression into a span of time ending now:
 * today, yesterday, or last&lt;N&gt;&lt;unit&gt; with unit minutes, hours, days, weeks or months
 * (e.g. last7days).
 */
public final class IntervalUtils {

    /**
     * The digits are optional and a trailing s is allowed, so last, lastday and last1days all mean
     * one day; the whole name must match.
     */
    private static final Pattern LAST = Pattern.compile("last(\\d*)(minute|hour|day|week|month)s?");

    private IntervalUtils() { }

    public static Interval evaluate(long now, String name) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        if ("today".equals(name) || "yesterday".equals(name)) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long midnight = c.getTimeInMillis();
            if ("today".equals(name)) {
                return new Interval(midnight, now);
            }
            // c still holds today's midnight, so stepping back one calendar day gives yesterday's
            // midnight, even when a clock change makes that day 23 or 25 hours long.
            c.add(Calendar.DAY_OF_MONTH, -1);
            return new Interval(c.getTimeInMillis(), midnight);
        }
        Matcher m = LAST.matcher(name == null ? "" : name);
        if (!m.matches()) {
            throw new IllegalArgumentException("Unknown interval: " + name);
        }
        // An empty digit group counts as one: last7days gives 7 and lastweek gives 1; a digit run
        // too large for int makes parseInt throw NumberFormatException.
        int count = m.group(1).isEmpty() ? 1 : Integer.parseInt(m.group(1));
        switch (m.group(2)) {
            case "minute": c.add(Calendar.MINUTE, -count); break;
            case "hour": c.add(Calendar.HOUR_OF_DAY, -count); break;
            case "day": c.add(Calendar.DAY_OF_MONTH, -count); break;
            case "week": c.add(Calendar.WEEK_OF_YEAR, -count); break;
            // Only month can reach here because the pattern allows five units; calendar month
            // arithmetic clamps the day, so a 31st stepped back one month lands on the last day of
            // a shorter month.
            default: c.add(Calendar.MONTH, -count); break;
        }
        return new Interval(c.getTimeInMillis(), now);
    }
}
