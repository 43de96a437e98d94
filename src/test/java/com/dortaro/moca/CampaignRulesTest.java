/*
 * Checks, with the default time zone fixed to Europe/Madrid, how experience repeat rules compute
 * the next fire date, how cooldowns count calendar days, weeks and months, how campaign date
 * strings are parsed, and how a recurrence window limits a campaign by weekday and time of day.
 * Every expected value is built by the at helper in that default zone, so each test depends on the
 * zone being set before it and restored after it.
 */
package com.dortaro.moca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortaro.moca.campaigns.campaign.EventRecurrence;
import com.dortaro.moca.campaigns.campaign.ExperienceRepeat;
import com.dortaro.moca.utils.MOCAUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The frequency rules of experiences and the time rules of campaigns.
 */
public class CampaignRulesTest {

    private final TimeZone original = TimeZone.getDefault();

    @Before
    public void madridTime() {
        // TimeZone.setDefault is process-wide, and the day, week and month boundaries are local,
        // so fixing the zone keeps results the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(original);
    }

    /**
     * Months are 1-based here and 0-based in Calendar, hence month - 1. clear() zeroes the seconds
     * and milliseconds that getInstance() takes from the current time, which would otherwise make
     * the Date equality checks fail.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTime();
    }

    @Test
    public void repeatRulesGiveTheNextFireDateInTimeOrCalendarUnits() {
        // A fire late on a Thursday separates the rules. After1Hour adds 60 minutes and crosses
        // midnight to 00:50. After1Day, After1Week and After1Month instead land on the next
        // midnight, the next Monday's midnight and the first day of the next month, not on 24
        // hours, 7 days or a month later.
        Date firedAt = at(2024, 3, 14, 23, 50); // a Thursday
        assertNull(ExperienceRepeat.Never.nextFireDateIfFiredAt(firedAt));
        assertNull(ExperienceRepeat.After1Hour.nextFireDateIfFiredAt(null));
        assertEquals(at(2024, 3, 15, 0, 50), ExperienceRepeat.After1Hour.nextFireDateIfFiredAt(firedAt));
        assertEquals(at(2024, 3, 15, 0, 0), ExperienceRepeat.After1Day.nextFireDateIfFiredAt(firedAt));
        assertEquals(at(2024, 3, 18, 0, 0), ExperienceRepeat.After1Week.nextFireDateIfFiredAt(firedAt));
        assertEquals(at(2024, 4, 1, 0, 0), ExperienceRepeat.After1Month.nextFireDateIfFiredAt(firedAt));

        // Parsing ignores case and underscores, and it falls back to Never on unknown text or null
        // rather than throwing.
        assertEquals(ExperienceRepeat.After1Day, ExperienceRepeat.fromString("after_1_day"));
        assertEquals(ExperienceRepeat.After15Minutes, ExperienceRepeat.fromString("AFTER15MINUTES"));
        assertEquals(ExperienceRepeat.Never, ExperienceRepeat.fromString("every full moon"));
        assertEquals(ExperienceRepeat.Never, ExperienceRepeat.fromString(null));
    }

    @Test
    public void cooldownsCountCalendarDaysWeeksAndMonths() {
        // These are differences of calendar indexes, not elapsed time: two minutes across midnight
        // count one day, and nearly 24 hours within one day count zero.
        assertEquals(1, MOCAUtils.daysSinceEraBetween(at(2024, 3, 14, 23, 59), at(2024, 3, 15, 0, 1)));
        assertEquals(0, MOCAUtils.daysSinceEraBetween(at(2024, 3, 15, 0, 1), at(2024, 3, 15, 23, 59)));
        // Weeks begin on Monday: Monday 00:00 to Sunday 23:00 is 0 weeks, and Sunday 23:00 to
        // Monday 01:00 is 1. Months work the same way, so a last day to the next first day counts
        // 1, and a year plus one month counts 13.
        assertEquals(0, MOCAUtils.weeksSinceEraBetween(at(2024, 3, 11, 0, 0), at(2024, 3, 17, 23, 0)));
        assertEquals(1, MOCAUtils.weeksSinceEraBetween(at(2024, 3, 17, 23, 0), at(2024, 3, 18, 1, 0)));
        assertEquals(1, MOCAUtils.monthsSinceEraBetween(at(2024, 1, 31, 12, 0), at(2024, 2, 1, 12, 0)));
        assertEquals(13, MOCAUtils.monthsSinceEraBetween(at(2023, 12, 31, 12, 0), at(2025, 1, 1, 12, 0)));
    }

    @Test
    public void campaignDatesAcceptIsoAndMillisecondsAndRejectOtherText() {
        // Digit-only text is read as epoch milliseconds. ISO-8601 text honours its offset, so
        // midnight at +01:00 is 3600000 ms before midnight Z. Any other text, including "null",
        // gives null.
        assertEquals(new Date(1700000000000L), MOCAUtils.getDateFromStringTimestamp("1700000000000"));
        assertEquals(new Date(1704067200000L), MOCAUtils.getDateFromStringTimestamp("2024-01-01T00:00:00.000Z"));
        assertEquals(new Date(1704063600000L), MOCAUtils.getDateFromStringTimestamp("2024-01-01T00:00:00+01:00"));
        assertNull(MOCAUtils.getDateFromStringTimestamp("mañana"));
        assertNull(MOCAUtils.getDateFromStringTimestamp("null"));
    }

    @Test
    public void recurrenceLimitsACampaignToItsDaysAndHours() throws Exception {
        EventRecurrence weekdayMornings = EventRecurrence.fromJson(new JSONObject(
                "{\"daysOfWeek\": [1, 2, 3, 4, 5], \"startTime\": \"08:00\", \"endTime\": \"12:30\"}"));
        // A Friday is accepted. The start minute is inside the window and the end minute 12:30 is
        // not.
        assertTrue(weekdayMornings.accept(at(2024, 3, 15, 8, 0)));   // Friday
        assertFalse(weekdayMornings.accept(at(2024, 3, 15, 12, 30)));
        assertFalse(weekdayMornings.accept(at(2024, 3, 16, 9, 0)));  // Saturday

        // With no daysOfWeek every day qualifies. An end earlier than the start makes the window
        // wrap past midnight, so 23:30 and 05:59 are accepted and noon is not.
        EventRecurrence nights = EventRecurrence.fromJson(new JSONObject("{\"startTime\": \"22:00\", \"endTime\": \"06:00\"}"));
        assertTrue(nights.accept(at(2024, 3, 16, 23, 30)));
        assertTrue(nights.accept(at(2024, 3, 17, 5, 59)));
        assertFalse(nights.accept(at(2024, 3, 17, 12, 0)));
    }
}
