/*
 * Drives the same calendar view as CustomCalendar but chooses entry or exit handling from
 * activity.typeSelection, "in" or "out", and keeps the shown range mostly in the
 * RangeDayDecorator. The constructor moves the minimum date past the current hour and installs the
 * decorator, the listeners, the month title and a centred header title. setInitResevationDate and
 * setEndResevationDate load a stored booking. modeIn and modeExit clear the exit day and switch
 * the selection mode, and refreshCalendarView applies the activity's bounds and shows the month of
 * activity.calendarIn. Ranges reported by the widget only update dateOut, the markers and the
 * selection colour; nothing here calls back into the activity.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.views;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDateSelectionActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomCalendarOll implements OnDateSelectedListener, OnRangeSelectedListener {

    /**
     * Entry day; null until set by a tap in "in" mode or by one of the init methods.
     */
    public CalendarDay dateIn;
    /**
     * Exit day; resetCalendar sets it back to null.
     */
    public CalendarDay dateOut;
    public ParkimeterDateSelectionActivity activity;
    private MaterialCalendarView calendarView;
    private RangeDayDecorator decorator;
    /**
     * Colour used once a selected range spans more than one day.
     */
    private String colorselectiontramo;
    private Boolean modeIn;
    private Date outrangedate;


    public CustomCalendarOll(ParkimeterDateSelectionActivity base) {
        activity = base;

        calendarView = (MaterialCalendarView) activity.findViewById(R.id.calendarViewpk);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        colorselectiontramo = "#33009da8";

        Calendar calendar = Calendar.getInstance();
        Date fecha = calendar.getTime();
        Date fechaa = new Date();
        long fecha2 = fecha.getTime();
        int minuto = fechaa.getMinutes();
        tolog("CALENDAR ACTUAL MINUTES "+minuto);

        // Adds the minutes left in this hour plus one more hour, so the minimum date is the day of
        // the top of the hour after next. At 10:25 it adds 95 minutes to reach 12:00. At 22:40 it
        // adds 80 minutes to reach midnight, so the current day falls below the minimum.
        calendar.add(Calendar.MINUTE, 60 - minuto + 60); //Una hora más desde la siguiente hora
        calendarView.setCurrentDate(calendar);
        MaterialCalendarView.StateBuilder stateBuilder = calendarView.state().edit();
        stateBuilder.setMinimumDate(calendar);
        stateBuilder.setCalendarDisplayMode(CalendarMode.MONTHS);
        stateBuilder.commit();
        calendarView.setTitleAnimationOrientation(MaterialCalendarView.VERTICAL);
        calendarView.setLeftArrowMask(this.activity.getResources().getDrawable(R.drawable.arrow_left_light_1_5));
        calendarView.setArrowColor(this.activity.getResources().getColor(R.color.calendar_cell_text));

        calendarView.setRightArrowMask(this.activity.getResources().getDrawable(R.drawable.arrow_right_light_1_5));

        decorator = new RangeDayDecorator(this.activity);
        calendarView.addDecorator(decorator);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnRangeSelectedListener(this);
        tolog("CALENDAR ACTUAL time "+calendar.getTime());

        // Same month title as CustomCalendar: "LLLL yyyy" in the activity's language, Catalan
        // particles removed, then only the first letter upper-cased.
        calendarView.setTitleFormatter( new TitleFormatter() {
            public Locale myLocale = new Locale(activity.getlengua());
            public DateFormat dateFormat = new SimpleDateFormat("LLLL yyyy", myLocale );
            @Override
            public CharSequence format(CalendarDay calendarDay) {
                String date = dateFormat.format(calendarDay.getDate());

                if (activity.getlengua().contentEquals("ca")){
                    date = date.replace("de ","").replace("d´","");
                }


                String columnText = date.toUpperCase().charAt(0) + date.substring(1, date.length()).toLowerCase();
                tolog(" PK CALENDAR format "+columnText);
                return columnText;


            }
        });


        // The header is taken as the first child, with the title TextView at index 1, which is
        // centred with wrap_content width and full height.
        ViewGroup vclases = (ViewGroup) this.calendarView.getChildAt(0);
        activity.getPxfromDP(100);
        vclases.getChildAt(0);
        vclases.getChildAt(2);
        TextView vtitulo = (TextView)  vclases.getChildAt(1);
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        vtitulo.setLayoutParams(layoutParams);
        vtitulo.setGravity(Gravity.CENTER);
        tolog(" PK CALENDAR calendarView.getChildCount "+calendarView.getChildCount());

        ViewGroup vdays = (ViewGroup) calendarView.getChildAt(1);
        tolog(" PK CALENDAR vdays "+vdays.getChildCount());




    }



    private void tolog(String s) {
        Log.d("CUSTOM CALENDAR ",s);
    }

    /**
     * Marks the stored entry day as selected; call before setEndResevationDate, which uses dateIn
     * as the first day of the marked range.
     */
    public void setInitResevationDate(Date beginReservationDate) {


        dateIn = CalendarDay.from(beginReservationDate);
        calendarView.setDateSelected(dateIn,true);

    }

    /**
     * Marks the exit day, switches to the range colour and makes dateIn and dateOut the first and
     * last markers.
     */
    public void setEndResevationDate(Date dateOut) {


        this.dateOut = CalendarDay.from(dateOut);
        this.calendarView.setDateSelected(this.dateOut,true);
        calendarView.setSelectionColor(Color.parseColor(colorselectiontramo));
        this.decorator.addFirstAndLast(this.dateIn,this.dateOut);
    }

    /**
     * The reset runs before the mode switch, so its decorator changes are made while the old
     * selection mode is still set.
     */
    public void modeExit(){

        this.resetCalendar();
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
    }

    public void modeIn(){
        this.resetCalendar();
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
    }

    /**
     * Keeps dateIn as the first marker with no last day and unmarks the old exit day; dateOut is
     * set to null only after that, since the unselect needs its old value.
     */
    private void resetCalendar(){
        this.decorator.addFirstAndLast(this.dateIn,null);
        this.decorator.select(this.dateIn);
        this.decorator.unselect(this.dateOut);
        calendarView.invalidateDecorators();
        this.dateOut = null;
    }


    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {


        tolog("CALENDAR CHANGE data"+date.getDate());

        tolog("CALENDAR CHANGE selecteed"+selected);

        // typeSelection must equal "in" or "out"; any other value leaves both flags false, and the
        // tap changes no state.
        boolean modein = false;
        if((activity.typeSelection.contentEquals("in"))||(activity.typeSelection.contentEquals("in"))){
            modein = true;
        }

        boolean modeout = false;
        if((activity.typeSelection.contentEquals("out"))||(activity.typeSelection.contentEquals("out"))){
            modeout = true;
        }


        if (modein == true){
            tolog("CALENDAR CHANGE modein"+date.getDate());
            // "in" mode: a deselect clears dateIn and its mark, and a select makes the day both
            // ends of the marked range. Unlike CustomCalendar, the activity is not notified.
            if (!selected) {
                dateIn = null;
                this.decorator.unselect(date);
                calendarView.invalidateDecorators();

            } else {
                dateIn = date;
                tolog("_________________________________CALENDAR CHANGE DATE SELECTED IN OK"+dateIn);

                this.decorator.addFirstAndLast(date,date);
                this.decorator.select(date);
                calendarView.invalidateDecorators();
            }

        }

        if (modeout == true){
            tolog("CALENDAR CHANGE modeout"+date.getDate());

            // Deselecting in "out" mode clears dateOut, shrinks the marked range back to dateIn
            // alone and also unmarks dateIn.
            if (!selected) {
                tolog("CALENDAR CHANGE unselect dateout A");

                dateOut = null;
                decorator.unselect(dateOut);
                calendarView.invalidateDecorators();

                decorator.addFirstAndLast(dateIn,dateIn);
                decorator.unselect(dateIn);
                calendarView.invalidateDecorators();



            } else {
                // Selecting in "out" mode makes the tapped day the exit day and marks dateIn and
                // that day as the two ends.
                dateOut = date;
                this.decorator.addFirstAndLast(dateIn, date);
                this.decorator.select(dateIn);
                this.decorator.select(dateOut);
            }

        }


    }

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {

        tolog("CALENDAR CHANGE  onRangeSelected"+dates.toString());

        // The decorator gets the first and last reported days, and only a multi-day range sets
        // dateOut: for d1 to d4 it becomes d4.
        if(dates.size()>0) {
            outrangedate = dates.get(dates.size() - 1).getDate();
            this.decorator.addFirstAndLast(dates.get(0), dates.get(dates.size() - 1));
            if(dates.size()>1) {
                dateOut = dates.get(dates.size() - 1);
                calendarView.setSelectionColor(Color.parseColor(colorselectiontramo));

            } else {
                // A single-day range uses the agua_marina colour resource instead of the range
                // colour.
                calendarView.setSelectionColor(activity.getResources().getColor(R.color.agua_marina));
            }
            calendarView.invalidateDecorators();
        }

    }



    /**
     * Needs activity.calendarIn and activity.calendarOut. After applying them as bounds, the
     * visible month moves to activity.calendarIn.
     */
    public void refreshCalendarView() {
        MaterialCalendarView.StateBuilder stateBuilder = calendarView.state().edit();
        stateBuilder.setMinimumDate(activity.calendarIn);
        stateBuilder.setMaximumDate(CalendarDay.from(activity.calendarOut));
        stateBuilder.commit();
        calendarView.setCurrentDate(activity.calendarIn);
    }

    /**
     * Marks only the entry day and reapplies the bounds; dateOut keeps its previous value.
     */
    public void setInitDate(Date beginDate){
        tolog(" setInitDate"+beginDate);
        dateIn = CalendarDay.from(beginDate);
        calendarView.setDateSelected(dateIn,true);
        this.refreshCalendarView();
    }
}
