/*
 * Highlights a single calendar day, today at first, with a circular background and a text color.
 * The calendar calls shouldDecorate for each visible day and applies decorate to the day that
 * matches. setDate moves the highlight to another day and picks white text when that day is
 * selected, black otherwise.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDateSelectionActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Date;

public class OneDayDecorator implements DayViewDecorator {

    private final Drawable drawable;
    public int colortext = Color.BLACK;
    /**
     * The only day that shouldDecorate matches, compared by CalendarDay equality.
     */
    private CalendarDay date;
    public ParkimeterDateSelectionActivity mainActivity;
    public MaterialCalendarView calendar;

    public OneDayDecorator(ParkimeterDateSelectionActivity main, MaterialCalendarView calendar) {
        mainActivity = main;
        drawable = mainActivity.getResources().getDrawable(R.drawable.calendar_cell_circle_pk);
        this.calendar = calendar;
        date = CalendarDay.today();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The same span and drawable are applied to whichever day currently matches.
        view.addSpan(new ForegroundColorSpan(colortext));
        view.setBackgroundDrawable(drawable);
    }

    /**
     * We're changing the dates to be highlighted as selected date and to change styling
     *
     * @param date dates to be highlighted as selected
     */
    public void setDate(Date date, boolean selected) {
        // Changing these fields does not repaint by itself. The calendar has to run its decorators
        // again before the new day and color show.
        this.date = CalendarDay.from(date);
        if (selected) {
            colortext = Color.WHITE;
        } else {
            colortext = Color.BLACK;
        }
    }
}
