package com.dortaro.moca.campaigns.campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * When, within a campaign's dates, the campaign is live: on some days of the week and between a
 * daily start and end time (local time).
 *
 * <pre>{"daysOfWeek": [1, 2, 3, 4, 5], "startTime": "09:00", "endTime": "18:30"}</pre>
 * Days are 1 (Monday) to 7 (Sunday); no list means every day and no time means all day. An end
 * before the start spans midnight.
 */
public class EventRecurrence {

    private final Set<Integer> daysOfWeek;
    private final int startMinute;
    private final int endMinute;

    private EventRecurrence(Set<Integer> daysOfWeek, int startMinute, int endMinute) {
        this.daysOfWeek = daysOfWeek;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
    }

    public static EventRecurrence fromJson(JSONObject json) {
        Set<Integer> days = new HashSet<>();
        JSONArray array = json.optJSONArray("daysOfWeek");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                days.add(array.optInt(i));
            }
        }
        return new EventRecurrence(days, minutes(json.optString("startTime", null), 0),
                minutes(json.optString("endTime", null), 24 * 60));
    }

    private static int minutes(String hhmm, int defaultValue) {
        if (hhmm == null || !hhmm.matches("\\d{1,2}:\\d{2}")) {
            return defaultValue;
        }
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    public boolean accept(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        if (!daysOfWeek.isEmpty() && !daysOfWeek.contains(day)) {
            return false;
        }
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        if (startMinute <= endMinute) {
            return minute >= startMinute && minute < endMinute;
        }
        return minute >= startMinute || minute < endMinute;
    }
}
