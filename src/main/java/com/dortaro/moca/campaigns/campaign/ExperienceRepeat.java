package com.dortaro.moca.campaigns.campaign;

import java.util.Calendar;
import java.util.Date;

/**
 * How often an experience may fire again: never, after a fixed time, or after a number of
 * calendar days, weeks or months.
 */
public enum ExperienceRepeat {
    Never(0, 0), Immediately(Calendar.SECOND, 1),
    After1Minute(Calendar.SECOND, 60), After3Minutes(Calendar.SECOND, 180), After5Minutes(Calendar.SECOND, 300),
    After15Minutes(Calendar.SECOND, 900), After30Minutes(Calendar.SECOND, 1800), After1Hour(Calendar.SECOND, 3600),
    After2Hours(Calendar.SECOND, 7200), After4Hours(Calendar.SECOND, 14400), After8Hours(Calendar.SECOND, 28800),
    After12Hours(Calendar.SECOND, 43200), After24Hours(Calendar.SECOND, 86400),
    After1Day(Calendar.DAY_OF_MONTH, 1), After2Days(Calendar.DAY_OF_MONTH, 2), After3Days(Calendar.DAY_OF_MONTH, 3),
    After5Days(Calendar.DAY_OF_MONTH, 5), After1Week(Calendar.WEEK_OF_YEAR, 1), After2Weeks(Calendar.WEEK_OF_YEAR, 2),
    After1Month(Calendar.MONTH, 1), After2Months(Calendar.MONTH, 2);

    private final int unit;
    private final int amount;

    ExperienceRepeat(int unit, int amount) {
        this.unit = unit;
        this.amount = amount;
    }

    /**
     * Matches the constant name ignoring case and any separators ("after_1_day" is After1Day).
     * Null or unknown text gives Never, so an experience fires at most once.
     */
    public static ExperienceRepeat fromString(String text) {
        if (text != null) {
            String plain = text.replaceAll("[^A-Za-z0-9]", "");
            for (ExperienceRepeat r : values()) {
                if (r.name().equalsIgnoreCase(plain)) {
                    return r;
                }
            }
        }
        return Never;
    }

    /**
     * The first moment the experience may fire again after firing at the given date: null for
     * Never or when it never fired. Day, week and month repeats count calendar units, so they start
     * at local midnight (weeks on Monday, months on the 1st).
     */
    public Date nextFireDateIfFiredAt(Date firedAt) {
        if (firedAt == null || this == Never) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(firedAt);
        if (unit != Calendar.SECOND) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (unit == Calendar.WEEK_OF_YEAR) {
                int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                c.add(Calendar.DAY_OF_MONTH, -back);
            } else if (unit == Calendar.MONTH) {
                c.set(Calendar.DAY_OF_MONTH, 1);
            }
        }
        c.add(unit, amount);
        return c.getTime();
    }
}
