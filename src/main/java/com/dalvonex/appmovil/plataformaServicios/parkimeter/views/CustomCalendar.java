/*
 * Wraps the activity's MaterialCalendarView so the user can pick an entry day and then an exit
 * day. The constructor sets today as the minimum date, month display, arrow drawables, a
 * RangeDayDecorator, a month title in the activity's language and a centred title view. Taps
 * arrive in onDateSelected, which reads activity.isExit. In entry mode it records dateIn and
 * passes it to activity.onDateSelected. In exit mode it asks the widget to select the range from
 * dateIn to the tapped day, and ranges the widget reports arrive in onRangeSelected, which
 * rewrites dateIn and dateOut and passes them to activity.onRangeSelected.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class CustomCalendar implements OnDateSelectedListener, OnRangeSelectedListener {

    /**
     * Entry day; null until a day is picked in entry mode or set by setInitDate, and set back to
     * null when the entry day is deselected in entry mode.
     */
    public CalendarDay dateIn;
    /**
     * Exit day; equal to dateIn when the chosen range covers a single day.
     */
    public CalendarDay dateOut;
    public MaterialCalendarView calendarView;
    public ParkimeterDateSelectionActivity activity;
    /**
     * Holds the first and last markers and the marked days; its state is changed here and only
     * redrawn when calendarView.invalidateDecorators() is called.
     */
    private final RangeDayDecorator decorator;
    private Boolean modeIn;
    /**
     * Date of the last day of the most recent range reported to onRangeSelected.
     */
    private Date outrangedate;
    private final String colorselectiontramo;

    public CustomCalendar(ParkimeterDateSelectionActivity base) {
        activity = base;

        calendarView = (MaterialCalendarView) activity.findViewById(R.id.calendarViewpk);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        // Colour applied to the selection once a range spans more than one day.
        colorselectiontramo = "#33009da8";

        Calendar calendar = Calendar.getInstance();
        Date fecha = new Date();
        int minuto = fecha.getMinutes();
        tolog("CALENDAR ACTUAL MINUTES "+minuto);
        tolog("CALENDAR ACTUAL date "+calendar.getTime());

        // The current day is the minimum until refreshCalendarView replaces it with
        // activity.calendarIn.
        calendarView.setCurrentDate(calendar);
        MaterialCalendarView.StateBuilder stateBuilder = calendarView.state().edit();
        stateBuilder.setMinimumDate(calendar);
        stateBuilder.setCalendarDisplayMode(CalendarMode.MONTHS);
        stateBuilder.commit();
        calendarView.setTitleAnimationOrientation(MaterialCalendarView.VERTICAL);

        Drawable leftMask = this.activity.getResources().getDrawable(R.drawable.arrow_left_light_1_5);
        calendarView.setLeftArrowMask(leftMask);
        calendarView.setArrowColor(this.activity.getResources().getColor(R.color.calendar_cell_text));

        Drawable rigthMask = this.activity.getResources().getDrawable(R.drawable.arrow_right_light_1_5);
        calendarView.setRightArrowMask(rigthMask);


        decorator = new RangeDayDecorator(activity);

        calendarView.addDecorator(decorator);

        calendarView.setOnDateChangedListener(this);
        calendarView.setOnRangeSelectedListener(this);
        tolog("CALENDAR ACTUAL time "+calendar.getTime());

        // Formats the month header with the standalone month pattern "LLLL yyyy" in the activity's
        // language.
        TitleFormatter titleformat = new TitleFormatter() {
            public final Locale myLocale = new Locale(activity.getlengua());
            public final DateFormat dateFormat = new SimpleDateFormat("LLLL yyyy", myLocale );
            @Override
            public CharSequence format(CalendarDay calendarDay) {
                String date = dateFormat.format(calendarDay.getDate());

                // For Catalan, the particles "de " and "d´" are removed from the month text before
                // it is capitalised.
                if (activity.getlengua().contentEquals("ca")){
                    date = date.replace("de ","").replace("d´","");
                }


                // Only the first character is upper-cased and the rest lower-cased, so a month
                // text of "MARÇ" becomes "Març"; the year digits are unchanged.
                String columnText = date.toUpperCase().charAt(0) + date.substring(1, date.length()).toLowerCase();
                tolog(" PK CALENDAR format "+columnText);
                return columnText;
            }
        };

        calendarView.setTitleFormatter(titleformat);

        // The calendar's first child is cast to the header row and that row's child at index 1 to
        // the title TextView, so a different child layout would fail these casts.
        ViewGroup vclases = (ViewGroup) calendarView.getChildAt(0);
        activity.getPxfromDP(100);

        vclases.getChildAt(0);
        vclases.getChildAt(2);

        TextView vtitulo = (TextView)  vclases.getChildAt(1);

        // The title gets wrap_content width and full height, centred in the header row, and its
        // own text is centred as well.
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
     * Switches to range selection before resetting, so the one-day range at dateIn is selected
     * under the new mode.
     */
    public void modeExit(){

        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        this.resetCalendar();
    }

    /**
     * Switches back to single selection, then reselects dateIn and reapplies the activity's
     * bounds.
     */
    public void modeIn(){
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        this.resetCalendar();
    }

    private void resetCalendar(){
        // The calendar library served here (1.4.3) throws on a null range end, so there is no
        // range to collapse before the entry day is known.
        if (dateIn != null) calendarView.selectRange(dateIn,dateIn);
        // The minimum and maximum dates from the activity are reapplied after every reset.
        this.refreshCalendarView();

    }


    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {


        tolog("CALENDAR CHANGE data"+date.getDate());

        tolog("CALENDAR CHANGE selecteed"+selected);



        // Entry mode: a deselect clears dateIn and its mark. A select stores the day, makes it
        // both the first and last marker and passes its Date to the activity.
        if (activity.isExit == false){
            tolog("CALENDAR CHANGE modein"+date.getDate());
            if (!selected) {
                dateIn = null;
                this.decorator.unselect(date);
                calendarView.invalidateDecorators();

            } else {
                dateIn = date;
                tolog("_________________________________CALENDAR CHANGE DATE SELECTED IN OK"+dateIn);

                this.decorator.addFirstAndLast(date, date);
                this.decorator.select(date);
                calendarView.invalidateDecorators();
                activity.onDateSelected(dateIn.getDate());
            }

        }

        // isExit is read again instead of using an else, so if activity.onDateSelected above sets
        // it, the exit branch also runs for the same tap.
        if (activity.isExit == true){
            tolog("CALENDAR CHANGE modeout"+date.getDate());

            if (!selected) {

                // Deseleccionar el día de entrada no cambia la selección
                if(date.equals(dateIn)){
                    return;
                }

                tolog("CALENDAR CHANGE unselect dateout A");
                // Deselecting any day other than dateIn collapses the selection to the entry day
                // alone, so a range ending on a later day shrinks to one day.
                dateOut = dateIn;

                calendarView.selectRange(dateIn, dateOut);

            } else {
                // The tapped day becomes the exit day, and the widget is asked to select every day
                // from dateIn to it.
                dateOut = date;
                calendarView.selectRange(dateIn, dateOut);
                tolog("_______________________________CALENDAR CHANGE DATE SELECTED OUT OK"+dateOut);
            }

        }


    }

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {

        tolog("CALENDAR CHANGE  onRangeSelected"+dates.toString());

        // An empty list leaves the fields and markers as they are, but the activity is still
        // notified below if both ends are already set.
        if(dates.size()>0) {
            outrangedate = dates.get(dates.size() - 1).getDate();
            this.decorator.addFirstAndLast(dates.get(0), dates.get(dates.size() - 1));
            // With three days d1, d2, d3 reported, dateIn becomes d1, dateOut becomes d3, and the
            // decorator marks d1 and d3 as the ends.
            if(dates.size()>1) {
                dateIn = dates.get(0);
                dateOut = dates.get(dates.size() - 1);
                calendarView.setSelectionColor(Color.parseColor(colorselectiontramo));

            } else {
                // A one-day range leaves dateIn and dateOut unchanged and only marks the entry day
                // as selected again, in the widget and in the decorator.
                calendarView.setDateSelected(dateIn,true);
                this.decorator.select(dateIn);
            }
            calendarView.invalidateDecorators();
        }

        // The activity hears of a range only once both ends are known; both ends may be the same
        // day.
        if ((dateIn!=null)&&(dateOut!=null)) {
            activity.onRangeSelected(dateIn.getDate(),dateOut.getDate());
        }
    }



    /**
     * Requires activity.calendarIn and activity.calendarOut to be set, since they become the
     * widget's minimum and maximum dates.
     */
    public void refreshCalendarView() {
        tolog(" refreshCalendarView ");

        MaterialCalendarView.StateBuilder stateBuilder = calendarView.state().edit();
        stateBuilder.setMinimumDate(activity.calendarIn);
        stateBuilder.setMaximumDate(CalendarDay.from(activity.calendarOut));
        stateBuilder.commit();

        tolog(" refreshCalendarView setInitDate post");


    }

    /**
     * Sets both ends to the given day, selects that one-day range and applies the activity's
     * bounds.
     */
    public void setInitDate(Date beginDate){
        tolog(" setInitDate"+beginDate);
        dateIn = CalendarDay.from(beginDate);
        dateOut = CalendarDay.from(beginDate);
        calendarView.selectRange(dateIn,dateIn);
        this.refreshCalendarView();
    }
}
