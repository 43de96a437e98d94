/*
 * Receives date selections from the calendar view and passes the chosen day to the owning fragment
 * after a short delay.
 */
package app.ui.fragments;

import android.os.Handler;

import com.dalvonex.appmovil.plataformaServicios.fragments.CalendarFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

public final class CalendarDateSelectedListener implements OnDateSelectedListener {
    // parameters

    public final CalendarFragment fragment;


    public CalendarDateSelectedListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Handle the selected day after a short delay
        Handler h = new Handler();
        // postDelayed takes milliseconds, so the fragment is called 150 ms after the event, on the
        // thread whose looper the Handler was created on. The selected flag is ignored, so
        // deselections are passed on too.
        h.postDelayed(() -> fragment.onDaySelected(date), 150);
    }

}
