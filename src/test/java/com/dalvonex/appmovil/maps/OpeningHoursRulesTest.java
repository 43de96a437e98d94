/*
 * Checks the static helpers of ByDPoiOpeningHours on times built for today.
 * getStateForOpeningHoursRange maps a time and one range to a State, with half-hour margins before
 * opening and before closing. getOpeningHoursCurrentRange picks the range from today's list that
 * applies now. getOpeningHoursRangesList picks today's list from week entries keyed by day ids,
 * and the second test chains the three as the panel does: the day's ranges, then the current
 * range, then its state.
 */
package com.dalvonex.appmovil.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiOpeningHours;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiOpeningHours.State;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiOpeningHoursRange;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Open or closed now, as the POI panel of a service area shows it. */
public class OpeningHoursRulesTest {

    /**
     * Today's date at the given hour and minute; seconds and milliseconds are left as they are
     * now.
     */
    private static Date today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    @Test
    public void stateFollowsTheRangeAndTheHalfHourAroundItsEnds() {
        ByDPoiOpeningHoursRange morning = new ByDPoiOpeningHoursRange("09:00", "14:00");
        // 7:10 is more than half an hour before 09:00 and stays CLOSED, while 8:45, 15 minutes
        // before, is OPEN_SOON; likewise 13:40, 20 minutes before 14:00, is CLOSED_SOON.
        assertEquals(State.CLOSED, ByDPoiOpeningHours.getStateForOpeningHoursRange(today(7, 10), morning));
        assertEquals(State.OPEN_SOON, ByDPoiOpeningHours.getStateForOpeningHoursRange(today(8, 45), morning));
        assertEquals(State.OPEN, ByDPoiOpeningHours.getStateForOpeningHoursRange(today(12, 0), morning));
        assertEquals(State.CLOSED_SOON, ByDPoiOpeningHours.getStateForOpeningHoursRange(today(13, 40), morning));
        assertEquals(State.CLOSED, ByDPoiOpeningHours.getStateForOpeningHoursRange(today(14, 10), morning));
        // A range from 00:00 to 00:00 is open all day, giving DO_NOT_CLOSE, while a null range is
        // CLOSED.
        assertEquals(State.DO_NOT_CLOSE, ByDPoiOpeningHours.getStateForOpeningHoursRange(today(3, 0), new ByDPoiOpeningHoursRange("00:00", "00:00")));
        assertEquals(State.CLOSED, ByDPoiOpeningHours.getStateForOpeningHoursRange(today(12, 0), null));
        // a range that closes at midnight ends at the end of the day
        assertEquals(State.OPEN, ByDPoiOpeningHours.getStateForOpeningHoursRange(today(12, 0), new ByDPoiOpeningHoursRange("09:00", "00:00")));
    }

    @Test
    public void currentRangeIsTheFirstThatHasNotEndedOnTodaysDays() {
        List<ByDPoiOpeningHoursRange> split = Arrays.asList(new ByDPoiOpeningHoursRange("09:00", "14:00"), new ByDPoiOpeningHoursRange("17:00", "21:00"));
        // At 10:00 the morning range applies; at 15:00 the first range not yet ended is the
        // afternoon one; at 22:00 none is left, so the result is null.
        assertEquals("09:00", ByDPoiOpeningHours.getOpeningHoursCurrentRange(today(10, 0), split).getStartHour());
        assertEquals("17:00", ByDPoiOpeningHours.getOpeningHoursCurrentRange(today(15, 0), split).getStartHour());
        assertNull(ByDPoiOpeningHours.getOpeningHoursCurrentRange(today(22, 0), split));
        // between the two ranges the shop is closed until 17:00
        assertEquals(State.CLOSED, ByDPoiOpeningHours.getStateForOpeningHoursRange(today(15, 0),
                ByDPoiOpeningHours.getOpeningHoursCurrentRange(today(15, 0), split)));

        // EEEEE gives the narrow day name in Spanish, the form the day ids take, and otherId is
        // any id other than today's.
        String todayId = new SimpleDateFormat("EEEEE", new Locale("es")).format(new Date());
        String otherId = "L".equals(todayId) ? "M" : "L";
        List<ByDPoiOpeningHours> week = Arrays.asList(
                new ByDPoiOpeningHours(Collections.singletonList(otherId), Collections.emptyList()),
                new ByDPoiOpeningHours(Collections.singletonList(todayId), split));
        assertEquals(split, ByDPoiOpeningHours.getOpeningHoursRangesList(new Date(), week));
        // With only the other day's entry there is no list for today, and the result is null.
        assertNull(ByDPoiOpeningHours.getOpeningHoursRangesList(new Date(), week.subList(0, 1)));
    }
}
