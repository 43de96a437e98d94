/*
 * Models one block of opening hours: a list of day codes such as L or X, and the time ranges that
 * apply on those days, both decoded by Gson. The static helpers chain together:
 * getOpeningHoursRangesList picks the ranges for nowTime's weekday, getOpeningHoursCurrentRange
 * picks the first of those not yet finished, and getStateForOpeningHoursRange classifies that
 * range. timeStringToLong places every "HH:mm" text on the device's current date, so nowTime must
 * fall on that date for the comparisons to line up. The instance methods build display text
 * through Android string resources.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ByDPoiOpeningHours {

    /**
     * 30 × 60 × 1000 ms. This is the window that turns CLOSED into OPEN_SOON before opening, and
     * OPEN into CLOSED_SOON before closing.
     */
    private static final long HALF_HOUR_IN_MILLIS = 1800000;

    /**
     * DO_NOT_CLOSE marks a range whose start and finish texts are equal, which the code treats as
     * having no closing time.
     */
    public enum State {CLOSED, OPEN_SOON, OPEN, CLOSED_SOON, DO_NOT_CLOSE}

    public static final String DAY_MONDAY_ID    = "L";
    public static final String DAY_TUESDAY_ID   = "M";
    public static final String DAY_WEDNESDAY_ID = "X";
    public static final String DAY_THURSDAY_ID  = "J";
    public static final String DAY_FRIDAY_ID    = "V";
    public static final String DAY_SATURDAY_ID  = "S";
    public static final String DAY_SUNDAY_ID    = "D";
    /**
     * Monday to Sunday written twice, so a run that wraps past Sunday, such as S, D, L, is still a
     * contiguous sublist that consecutiveDays can match without modulo arithmetic.
     */
    private static final List<String> doubleWeek = Arrays.asList(DAY_MONDAY_ID, DAY_TUESDAY_ID, DAY_WEDNESDAY_ID, DAY_THURSDAY_ID, DAY_FRIDAY_ID, DAY_SATURDAY_ID, DAY_SUNDAY_ID,
            DAY_MONDAY_ID, DAY_TUESDAY_ID, DAY_WEDNESDAY_ID, DAY_THURSDAY_ID, DAY_FRIDAY_ID, DAY_SATURDAY_ID, DAY_SUNDAY_ID);

    @SerializedName("dias")
    private List<String> daysIds;

    @SerializedName("horas")
    private List<ByDPoiOpeningHoursRange> openingHours;


    public ByDPoiOpeningHours(List<String> daysIds, List<ByDPoiOpeningHoursRange> openingHours) {
        this.daysIds = daysIds;
        this.openingHours = openingHours;
    }


    /**
     * Maps a day code to its localized name. Returns null for a null code, a null context, or any
     * code other than the seven constants, such as a lower-case "l".
     */
    public static String getDayString(Context context, String dayId) {
        String returnString;

        if (dayId == null || context == null)
            return null;

        switch (dayId) {
            case DAY_MONDAY_ID:
                returnString = context.getString(R.string.date_monday);
                break;
            case DAY_TUESDAY_ID:
                returnString = context.getString(R.string.date_tuesday);
                break;
            case DAY_WEDNESDAY_ID:
                returnString = context.getString(R.string.date_wednesday);
                break;
            case DAY_THURSDAY_ID:
                returnString = context.getString(R.string.date_thursday);
                break;
            case DAY_FRIDAY_ID:
                returnString = context.getString(R.string.date_friday);
                break;
            case DAY_SATURDAY_ID:
                returnString = context.getString(R.string.date_saturday);
                break;
            case DAY_SUNDAY_ID:
                returnString = context.getString(R.string.date_sunday);
                break;
            default:
                returnString = null;
        }
        return returnString;
    }

    /**
     * Walks the ranges in list order and returns the first one that either has no closing time or
     * finishes after nowTime; the start is not checked. For example, with 09:00–14:00 and
     * 17:00–20:00 at 15:00, 14:00 has passed and 20:00 has not, so 17:00–20:00 is returned. At
     * 21:00 the result is null.
     */
    public static ByDPoiOpeningHoursRange getOpeningHoursCurrentRange(Date nowTime, List<ByDPoiOpeningHoursRange> openingHoursRanges) {
        if (openingHoursRanges == null)
            return null;

        long nowMillis = nowTime.getTime();
        long finishMillis;
        for (ByDPoiOpeningHoursRange range : openingHoursRanges) {
            // Start and finish must be non-null here, because equalsIgnoreCase is called on the
            // start.
            if (range.getStartHour().equalsIgnoreCase(range.getFinishHour())) {
                return range;
            }
            // The finish is placed on the device's current date (or the next day when it is not
            // after the start), not on nowTime's date.
            finishMillis = finishTimeToLong(range);
            if (nowMillis < finishMillis)
                return range;
        }
        return null;
    }


    /**
     * Returns the ranges of the first entry whose day codes contain nowTime's weekday, formatted
     * in the Spanish locale. An entry matches only when that text equals a stored code. Returns
     * null when nothing matches or the list is null. Each entry's daysIds must be non-null.
     */
    public static List<ByDPoiOpeningHoursRange> getOpeningHoursRangesList(Date nowTime, List<ByDPoiOpeningHours> openingHoursInformations) {
        if (openingHoursInformations == null)
            return null;

        SimpleDateFormat sdf = new SimpleDateFormat("EEEEE", new Locale("es"));
        String todayString = sdf.format(nowTime);

        for (ByDPoiOpeningHours poiOpeningHours : openingHoursInformations) {
            if (poiOpeningHours.daysIds.contains(todayString)) {
                return poiOpeningHours.getOpeningHours();
            }
        }
        return null;
    }


    /**
     * Example for 09:00–14:00: at 08:00 the state is CLOSED, at 08:45 OPEN_SOON, at 12:00 OPEN, at
     * 13:40 CLOSED_SOON and at 14:10 CLOSED. A null range is CLOSED.
     */
    public static State getStateForOpeningHoursRange(Date nowTime, ByDPoiOpeningHoursRange hoursRange) {
        if (hoursRange == null)
            return State.CLOSED;

        State state;
        long nowTimeL = nowTime.getTime();
        //mostramos el tiempo abierto (no tiene hora de cierre)
        if (hoursRange.getStartHour().equalsIgnoreCase(hoursRange.getFinishHour())) {
            state = State.DO_NOT_CLOSE;
        } else {
            // A negative diff means nowTime is before today's opening time. For example, 08:45
            // against 09:00 gives −900000 ms, which is inside the half-hour window.
            long diff = nowTimeL - timeStringToLong(hoursRange.getStartHour());
            // Both bounds are strict, so exactly 30 minutes before opening is still CLOSED.
            if ((diff > (-1 * HALF_HOUR_IN_MILLIS)) && (diff < 0)) {
                //queda menos de media hora para abrir
                state = State.OPEN_SOON;
            } else if (diff < 0) {
                //queda más de media hora para abrir
                state = State.CLOSED;
            } else {
                // Measured against the finish, which finishTimeToLong moves to the next day for
                // overnight ranges. For 22:00–02:00 at 23:00, the finish is 02:00 tomorrow and
                // diff is −3 h, so the state is OPEN.
                diff = nowTimeL - finishTimeToLong(hoursRange);
                // Exactly 30 minutes before closing is not below the bound, so it already counts
                // as CLOSED_SOON.
                if (diff < (-1 * HALF_HOUR_IN_MILLIS)) {
                    //queda más de media hora para cerrar
                    state = State.OPEN;
                } else if (diff < 0) {
                    //queda menos de media hora para cerrar
                    state = State.CLOSED_SOON;
                } else {
                    state = State.CLOSED;
                }
            }
        }
        return state;
    }

    /**
     * Adds one day when the finish is not after the start, so 22:00–02:00 ends at 02:00 tomorrow.
     * Equal times would also gain a day, but both callers return earlier when the strings are
     * equal.
     */
    private static long finishTimeToLong(ByDPoiOpeningHoursRange range) {
        long finish = timeStringToLong(range.getFinishHour());
        if (finish <= timeStringToLong(range.getStartHour())) {
            finish += TimeUnit.DAYS.toMillis(1);
        }
        return finish;
    }

    /**
     * Starts from the current instant and overwrites only the hour, minute and second parts that
     * are exactly two digits. At 08:45:37.123, "09:00" gives today at 09:00:37.123, while "9:00"
     * leaves the hour at 08 and gives 08:00:37.123.
     */
    public static long timeStringToLong(String dateString) {
        String[] values = dateString.split(":");

        Calendar calendar = Calendar.getInstance();

        if (values.length > 0) {
            if (values[0].matches("\\d\\d")) {
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(values[0]));
            }
        }
        if (values.length > 1) {
            if (values[1].matches("\\d\\d")) {
                calendar.set(Calendar.MINUTE, Integer.valueOf(values[1]));
            }
        }
        if (values.length > 2) {
            if (values[2].matches("\\d\\d")) {
                calendar.set(Calendar.SECOND, Integer.valueOf(values[2]));
            }
        }
        return calendar.getTimeInMillis();
    }


    /**
     * True only for 2 to 7 known codes in weekday order with no gaps. L, M, X equals
     * doubleWeek[0..3), so it is true; L, X is compared with L, M, so it is false; V, S, D, L
     * equals doubleWeek[4..8), so it is true. An unknown first code gives index −1 and false.
     */
    public boolean consecutiveDays(List<String> daysToCompare) {
        if (daysToCompare == null || daysToCompare.isEmpty() || daysToCompare.size() < 2 || daysToCompare.size() > 7) {
            return false;
        } else {
            int indexFirstDay = doubleWeek.indexOf(daysToCompare.get(0));
            int indexLastDay = indexFirstDay + daysToCompare.size();
            if (indexFirstDay > -1 && indexLastDay < doubleWeek.size()) {
                return Arrays.equals(daysToCompare.toArray(), doubleWeek.subList(indexFirstDay, indexLastDay).toArray());
            } else {
                return false;
            }
        }
    }

    public List<String> getDaysIds() {
        return daysIds;
    }

    public List<ByDPoiOpeningHoursRange> getOpeningHours() {
        return openingHours;
    }

    /**
     * For a consecutive run, returns the first and last day names joined by " - "; otherwise
     * returns every day name joined by ", ". Returns null when there are no day codes.
     */
    public String getOpeningHoursDaysString(Context context) {
        String returnString = null;
        if (daysIds == null || daysIds.isEmpty()) {
            return returnString;
        } else if (this.consecutiveDays(daysIds)) {
            returnString = getDayString(context, daysIds.get(0)) + " - " + getDayString(context, daysIds.get(daysIds.size() - 1));
        } else {
            StringBuilder sb = new StringBuilder();
            for (String dayId : daysIds) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(getDayString(context, dayId));
            }
            if (!sb.toString().isEmpty()) {
                returnString = sb.toString();
            }
        }
        return returnString;
    }



    /**
     * A null list gives the opening_hours_undefined text and an empty list gives the
     * opening_hours_closed text, so the context must be non-null in those cases. For 09:00–14:00
     * and 17:00–20:00, the result is "09:00 - 14:00", then a space, the R.string.y text, a space,
     * and "17:00 - 20:00". With a null context, the R.string.y word is left out.
     */
    public String getOpeningHoursString(Context context) {
        if (openingHours == null)
            return context.getString(R.string.opening_hours_undefined);

        if (openingHours.isEmpty())
            return context.getString(R.string.opening_hours_closed);

        String returnString = null;
        ByDPoiOpeningHoursRange openingHoursRange;

        int size = openingHours.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            openingHoursRange = openingHours.get(i);
            if (i > 0) {
                sb.append(" ");
            }

            sb.append(openingHoursRange.toFormattedString());

            if (i < (size - 2)) {
                //if next one is not the last one
                sb.append(", ");
            } else if (i < (size - 1)) {
                // if next one is the last one
                if (context != null) {
                    sb.append(" ");
                    sb.append(context.getString(R.string.y));
                }
            }
        }
        if (!sb.toString().isEmpty()) {
            returnString = sb.toString();
        }
        return returnString;
    }

    public void setDaysIds(List<String> daysIds) {
        this.daysIds = daysIds;
    }

    public void setOpeningHours(List<ByDPoiOpeningHoursRange> openingHours) {
        this.openingHours = openingHours;
    }

    /**
     * Joins the two labels as "days : hours". Returns null when either label is null or empty, for
     * example when daysIds is empty.
     */
    public String toFormattedString(Context context) {
        StringBuilder sb = new StringBuilder();
        String labelDays = getOpeningHoursDaysString(context);
        String labelHours = getOpeningHoursString(context);

        if (labelDays == null || labelDays.isEmpty() || labelHours == null || labelHours.isEmpty()) {
            return null;
        }
        sb.append(labelDays).append(" : ").append(labelHours);
        return sb.toString();
    }


    @Override
    public String toString() {
        return "ByDPoiOpeningHours{" +
                "daysIds=" + daysIds +
                ", openingHours=" + openingHours +
                '}';
    }

}
