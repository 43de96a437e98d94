package com.dortaro.moca.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers for campaign data and repeat rules.
 */
public final class MOCAUtils {

    private static final String[] FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"
    };

    private MOCAUtils() { }

    /**
     * Milliseconds since the epoch, or an ISO-8601 date-time (UTC when it has no offset).
     * Null when the text is neither.
     */
    public static Date getDateFromStringTimestamp(String text) {
        if (text == null || text.isEmpty() || "null".equals(text)) {
            return null;
        }
        try {
            return new Date(Long.parseLong(text));
        } catch (NumberFormatException ignored) {
        }
        for (String format : FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            parser.setLenient(false);
            try {
                return parser.parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static Calendar local(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /** Local calendar day number since 1970-01-01. */
    private static long daysSinceEra(Date date) {
        long ms = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
        return Math.floorDiv(ms, 24L * 60 * 60 * 1000);
    }

    /** Calendar days from the first date to the second: 23:59 to 00:01 the next day is one day. */
    public static long daysSinceEraBetween(Date from, Date to) {
        return daysSinceEra(to) - daysSinceEra(from);
    }

    /** Calendar weeks (starting on Monday) from the first date to the second. */
    public static long weeksSinceEraBetween(Date from, Date to) {
        // 1970-01-01 was a Thursday: shifting by 3 days makes weeks start on Monday.
        return Math.floorDiv(daysSinceEra(to) + 3, 7) - Math.floorDiv(daysSinceEra(from) + 3, 7);
    }

    /** Calendar months from the first date to the second: 31 January to 1 February is one month. */
    public static long monthsSinceEraBetween(Date from, Date to) {
        Calendar a = local(from);
        Calendar b = local(to);
        return (b.get(Calendar.YEAR) * 12L + b.get(Calendar.MONTH)) - (a.get(Calendar.YEAR) * 12L + a.get(Calendar.MONTH));
    }
}
