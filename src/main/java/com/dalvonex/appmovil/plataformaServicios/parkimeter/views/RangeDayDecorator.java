/*
 * Marks the start and end days of a range on a calendar with a circle background and a text
 * colour. The days to decorate are stored by addFirstAndLast, and shouldDecorate answers by
 * checking set membership. shouldDecorate also picks the text colour that decorate applies. select
 * and unselect record a day and its colour, then call shouldDecorate directly.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDateSelectionActivity;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.HashSet;

/**
 * Decorates the first and last day of a range with a circle background
 */
public class RangeDayDecorator implements DayViewDecorator {

    private final Drawable drawable;
    public CalendarDay dayselect;
    public CalendarDay dayunselect;
    public CalendarDay first;
    public CalendarDay last;
    /**
     * Holds at most the two end days; when first equals last, the set keeps one entry.
     */
    private final HashSet<CalendarDay> list = new HashSet<>();
    /**
     * Counts calls to shouldDecorate, including those made by select and unselect, for logging
     * only.
     */
    public int pos=0;
    public boolean select=false;
    public ParkimeterDateSelectionActivity context;
    public int colortextactive;
    public int textselectColor;
    public int textunselectColor;

    public RangeDayDecorator(ParkimeterDateSelectionActivity context) {
        drawable=context.getResources().getDrawable( R.drawable.calendar_cell_circle_pk);
        this.context=context;
        textselectColor=Color.WHITE;
        textunselectColor=Color.BLACK;
        colortextactive=Color.BLACK;
    }

    /**
     * Updates the shared colortextactive before answering. Later checks win: a day equal to first
     * or last is given the selected colour even after it matched dayunselect.
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        pos++;
        if(day==dayselect) {
            TrackableActivity.tolog( " DECORATOR shouldDecorate dayselect" + day);

            colortextactive=textselectColor;
        }
        if(day==dayunselect) {
            TrackableActivity.tolog( " DECORATOR shouldDecorate dayunselect" + day);
            colortextactive=textunselectColor;
        }

        if(day==first || day==last) {
            TrackableActivity.tolog( " DECORATOR shouldDecorate days select" + day);
            colortextactive=textselectColor;
        }
        list.contains(day);

        return list.contains(day);
    }

    /**
     * Uses whatever colortextactive the latest shouldDecorate or select/unselect call left behind.
     */
    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
        TrackableActivity.tolog( " DECORATOR decorate POS " + pos);
        view.addSpan(new RelativeSizeSpan(1.f));
        view.addSpan(new ForegroundColorSpan(colortextactive));

        TrackableActivity.tolog( " DECORATOR decorate colortextactive " + colortextactive);
    }

    /**
     * Replaces any earlier range, so only the latest two end days get decorated.
     */
    public void addFirstAndLast(CalendarDay fir,CalendarDay la) {
        first=fir;
        last=la;
        list.clear();
        list.add(first);
        list.add(last);
    }

    public void clear() {

        list.clear();
    }

    public void select(CalendarDay o) {
        TrackableActivity.tolog( " DECORATOR select " + o);
        dayselect=o;
        colortextactive=textselectColor;
        shouldDecorate(o);

    }
    /**
     * Empties the set, so no day is decorated until addFirstAndLast is called again.
     */
    public void unselect(CalendarDay o) {
        TrackableActivity.tolog( " DECORATOR unselect " + o);
        list.clear();

        dayunselect=o;
        colortextactive=textunselectColor;
        shouldDecorate(o);
    }
}
