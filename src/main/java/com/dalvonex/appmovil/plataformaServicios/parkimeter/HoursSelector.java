/*
 * Drives a horizontal hour picker for parking meter entry and exit times, filling a RecyclerView
 * through PKDatesAdapter with dates spaced by the service interval. setDatesService must run
 * first, because the loaders read the service start, end and interval that it stores.
 * setDateSelected fills the list with entry hours for a day, and setDateSelectedOut fills it with
 * exit hours based on the entry time already chosen in the activity. Each call replaces the
 * adapter's list and then calls the activity's OnHoursLoaded. getDateSelected reads back the hour
 * whose view spans the screen's horizontal center.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters.PKDatesAdapter;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingDatesResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HoursSelector {
    private final PKDatesAdapter adapter;
    private final CustomLayoutManager layoutManager;
    public ParkimeterDateSelectionActivity activity;
    public Date dateminService, datemaxService;
    private int xmiddle;
    private ParkingDatesResponse parkingDatesResponse;
    private List<Date> pkHorasAll;
    private List<Date> pkHorasIn;
    private List<Date> pkHorasOut;
    private Double intervalo;
    private final RecyclerView recyclerView;

    public HoursSelector(ParkimeterDateSelectionActivity ppk) {
        activity = ppk;
        pkHorasAll = new ArrayList<>();


        recyclerView = activity.findViewById(R.id.recycler_pk_hours);
        adapter = new PKDatesAdapter(activity, pkHorasAll);
        recyclerView.setAdapter(adapter);

        // Holds the full display width in pixels, not half of it; it is passed as the parent width
        // to CustomLayoutManager, whose padding then centers items 150 px wide.
        xmiddle = activity.getWindowManager().getDefaultDisplay().getWidth();
        layoutManager = new CustomLayoutManager(activity, xmiddle, 150);

        recyclerView.setLayoutManager(layoutManager);
        tolog(" INIT");
    }


    /**
     * Returns true when both dates share day of month and month in the default time zone; the year
     * is not compared, so the same calendar day a year apart also matches.
     */
    private boolean difDay(Date date, Date datefin) {

        Calendar calendarIni = Calendar.getInstance();
        calendarIni.setTime(date);

        Calendar calendarFin = Calendar.getInstance();
        calendarFin.setTime(datefin);


        int diday = calendarIni.get(Calendar.DAY_OF_MONTH);
        int difinday = calendarFin.get(Calendar.DAY_OF_MONTH);
        int dimes = calendarIni.get(Calendar.MONTH);
        int difinmes = calendarFin.get(Calendar.MONTH);

        if (diday == difinday && dimes == difinmes) {
            tolog(" CALENDAR difDay date " + date);
            tolog(" CALENDAR difDay datefin " + datefin);
            tolog(" CALENDAR difDay d/d " + diday + " " + difinday);
            tolog(" CALENDAR difDay M/M " + dimes + " " + difinmes);
            return true;

        } else {
            return false;
        }


    }

    private int getDifHorasInterval(Date startDate, Date endDate) {


        tolog(" CALENDAR lgetDifHorasInterval i/F " + startDate + " " + endDate);

        Date maxDate = startDate;
        Date minDate = endDate;
        // Ordering the two dates makes the result non-negative in either argument order.
        if (startDate.getTime() > endDate.getTime()) {
            maxDate = startDate;
            minDate = endDate;
        } else {
            maxDate = endDate;
            minDate = startDate;
        }

        tolog(" CALENDAR lgetDifHorasInterval min/max " + minDate + " " + maxDate);

        Calendar calendarMin = Calendar.getInstance();
        calendarMin.setTime(minDate);

        Calendar calendarMax = Calendar.getInstance();
        calendarMax.setTime(maxDate);

        long milis1 = calendarMin.getTimeInMillis();
        long milis2 = calendarMax.getTimeInMillis();

// Calcular diferencia de fechas
        long diff = milis2 - milis1;

// Descomponer la diferencia en segundos, minutos, horas y días
        int diffSeconds = (int) (diff / 1000) % 60;
        int diffMinutes = (int) (diff / (60 * 1000) % 60);
        int diffHours = (int) (diff / (60 * 60 * 1000) % 24);
        int diffDays = (int) (diff / (24 * 60 * 60 * 1000));

        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, diffSeconds);
        c.set(Calendar.MINUTE, diffMinutes);
        c.set(Calendar.HOUR_OF_DAY, diffHours);

        tolog(" CALENDAR lgetDifHorasInterval d/H" + diffDays + " " + diffHours);

        // Counts whole hours and drops leftover minutes: 09:00 to 10:45 the next day is 25 h 45
        // min, so diffDays is 1 and diffHours is 1, giving 1*24+1 = 25.
        return diffDays * 24 + diffHours;


    }

    // Genera las fechas desde dateini, separadas por el intervalo del servicio, sin pasar de dateend
    private List<Date> getHours(Date dateini, Date dateend) {

        // intervalo must be set through setDatesService first. intValue truncates, so 30.5 becomes
        // 30. With 60 from 00:00 to 23:59 the list has 24 entries; with 30 it has 48.
        List<Date> horas = new ArrayList<>();

        Calendar calendarA = Calendar.getInstance();
        calendarA.setTime(dateini);
        // The first entry is a clone, so the list never shares dateini; later entries are new
        // Dates from calendarA.
        Date dateTemp = (Date) dateini.clone();

        // The loop always makes 1440 passes and keeps only dates no later than dateend, so a
        // 1-minute interval still covers a full day; an interval that truncates to 0 never
        // advances, and the same instant is added on every pass.
        for (int i = 0; i < 24 * 60; i++) {
            if (dateTemp.getTime() <= dateend.getTime()) {
                horas.add(dateTemp);
            }

            calendarA.add(Calendar.MINUTE, intervalo.intValue());
            dateTemp = calendarA.getTime();
        }
        return horas;

    }

    /**
     * Returns the index whose date matches currentdate to the millisecond; with no match it
     * returns the last index, and 0 for an empty list.
     */
    private int getPositionFromDate(Date currentdate) {
        int xpos = 0;

        if (layoutManager == null || adapter == null) return xpos;


        List<Date> horas = adapter.getHoras();

        for (int i = 0; i < horas.size(); i++) {
            Date dateTemp = horas.get(i);

            tolog(" ON DATE SELECT POSITION " + i + "    " + dateTemp);

            if (currentdate.getTime() == dateTemp.getTime()) {
                xpos = i;
                return xpos;
            }
            xpos = i;
        }
        return xpos;
    }

    private void loadCompleteHours(Date currendate) {

        tolog("CALENDAR loadCompleteHours ");

        Date datehourlimit, dateday;
        dateday = (Date) currendate.clone();
        datehourlimit = (Date) currendate.clone();

        // Midnight of currendate's day is the first slot; the deprecated setters work in local
        // time and keep currendate's seconds and milliseconds.
        dateday.setHours(0);
        dateday.setMinutes(0);


        // On the service's last day the list stops at the service end time, otherwise at 23:59.
        if (difDay(currendate, datemaxService)) {
            tolog("CALENDAR salida dia max ");
            datehourlimit.setHours(datemaxService.getHours());
            datehourlimit.setMinutes(datemaxService.getMinutes());
        } else {
            tolog("CALENDAR salida normal ");
            datehourlimit.setHours(23);
            datehourlimit.setMinutes(59);


        }

        pkHorasAll = getHours(dateday, datehourlimit);
        adapter.setHoras(pkHorasAll);


    }

    private void loadEndtHoursFromService(Date datein) {


        Date datendday, datehourlimit;
        datendday = (Date) datein.clone();
        datehourlimit = (Date) datein.clone();
        Date dateinSelected = activity.getDateSelectedIN();


        tolog("CALENDAR OUT loadEndtHoursFromService() " + datein);
        tolog("CALENDAR OUT loadEndtHoursFromService() dateinSelected" + datein);

        pkHorasOut = new ArrayList<>();


        // On the service's first day, the start moves to one hour after the chosen entry only when
        // datein is less than an hour from it in either direction; otherwise the list starts at
        // datein's own time.
        if (difDay(datein, dateminService)) {

            int finicidifhoras = getDifHorasInterval(datein, dateinSelected);
            tolog("CALENDAR OUT entrada dia min difhorasini" + finicidifhoras);

            if (finicidifhoras < 1) {
                // Date is lenient: an entry at 23:30 sets hour 24, which rolls over to 00:30 of
                // the next day, past the 23:59 limit, so the list comes out empty.
                datendday.setHours(dateinSelected.getHours() + 1);
                datendday.setMinutes(dateinSelected.getMinutes());
            }

            tolog("CALENDAR OUT entrada dia min " + datendday);
        } else {

            // On a later day, the entry's own day still starts one hour after the entry, and any
            // other day starts at midnight.
            if (difDay(datein, activity.getDateSelectedIN())) {
                tolog("CALENDAR OUT entrada dia normal mismo dia inicio ");
                datendday.setHours(activity.getDateSelectedIN().getHours() + 1);
                datendday.setMinutes(activity.getDateSelectedIN().getMinutes());
            } else {
                tolog("CALENDAR OUT entrada dia normal ");
                datendday.setHours(0);
                datendday.setMinutes(0);
            }

        }


        //hora Fin

        if (difDay(datein, datemaxService)) {
            tolog("CALENDAR salida dia max ");
            datehourlimit.setHours(datemaxService.getHours());
            datehourlimit.setMinutes(datemaxService.getMinutes());
        } else {
            tolog("CALENDAR salida normal ");
            datehourlimit.setHours(23);
            datehourlimit.setMinutes(59);
        }


        tolog(" CALENDAR OUT lista horas datedayini " + datendday.toString());
        tolog(" CALENDAR OUT lista horas dateexit " + datehourlimit.toString());

        // The exit list replaces whatever the adapter held, including an entry list.
        pkHorasOut = getHours(datendday, datehourlimit);
        adapter.setHoras(pkHorasOut);

    }

    /**
     * Entry hours on the first day run from dateminService, keeping its minutes, to 23:59, or to
     * datemaxService when the service ends that same day.
     */
    private void loadInitHoursFromService() {

        Date datedayini, datehourlimit;
        datedayini = (Date) dateminService.clone();
        datehourlimit = (Date) dateminService.clone();
        Date datendday = (Date) dateminService.clone();

        tolog("CALENDAR loadInitHoursFromService() ");
        tolog("CALENDAR loadInitHoursFromService() ");

        pkHorasIn = new ArrayList<>();


        datendday.setHours(23);
        datendday.setMinutes(59);

        // When the service ends on its first day, the limit is datemaxService itself with its
        // seconds; otherwise it is 23:59 of that day.
        datehourlimit = difDay(dateminService, datemaxService) ? datemaxService : datendday;


        tolog(" CALENDAR lista horas datedayini " + datedayini.toString());
        tolog(" CALENDAR lista horas dateexit " + datehourlimit.toString());

        pkHorasIn = getHours(datedayini, datehourlimit);
        adapter.setHoras(pkHorasIn);

    }

    /**
     * With no exact match for firstDate, this scrolls to the last item.
     */
    private void moveTo(Date firstDate) {
        int posxin = getPositionFromDate(firstDate);

        recyclerView.scrollToPosition(posxin);
        recyclerView.scrollTo(xmiddle, 0);
        tolog("FECHA INICIO RECIBIDA pos" + posxin);
    }

    private void tolog(String s) {
        Log.d("SELEECTOR_HORAS ", s);
    }

    public Date getDateSelected() {


        Date date = null;
        // busca la posición que queda en el centro de la pantalla


        int xmiddle = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
        tolog(" GET DATE SELECT POSITIONS Xmiddle " + xmiddle);
        // Here the local xmiddle is half the display width and hides the full-width field. Only
        // laid-out positions have a view. Each view whose horizontal span contains that center
        // calls setSelection, so when two views meet at the center on a shared edge, the higher
        // index wins.
        if (layoutManager != null && adapter != null) {

            for (int i = 0; i < adapter.getItemCount(); i += 1) {


                View view = layoutManager.findViewByPosition(i);
                if (view == null) continue;

                int xinit = (int) view.getX();
                int xfin = xinit + view.getWidth();
                tolog(" GET DATE SELECT POSITION view " + i + " xinit " + xinit + " xend " + xfin);

                if (xmiddle >= xinit && xmiddle <= xfin) {
                    adapter.setSelection(i);
                    tolog(" GET DATE SELECT POSITION " + i);
                }

            }

            date = adapter.getSelection();
        }
        return date;

    }

    /**
     * Must run before setDateSelected or setDateSelectedOut, which read these three fields.
     */
    public void setDatesService(ParkingDatesResponse response) {
        this.parkingDatesResponse = response;
        dateminService = response.getFechaIniDate();
        datemaxService = response.getFechaLimiteDate();

        this.intervalo = response.getInterval();
    }

    public void setDateSelected(final Date currentdate) {
        Date date = currentdate;


        tolog(" setDateSelected " + currentdate);

        // An entry date earlier than the service start is clamped to dateminService.
        if (currentdate.getTime() < dateminService.getTime()) {
            date = dateminService;
        }

        //si diasele es igual a dia inicial del servicio
        int difdayini = getDifHorasInterval(date, dateminService);
        tolog(" setDateSelected dif ini" + difdayini);

        // A result of 0 means the date is within an hour of the service start, so the first-day
        // entry list is used; the same day and month also uses it, and any other day gets the
        // 00:00 to 23:59 list from loadCompleteHours.
        if (difdayini == 0) {
            loadInitHoursFromService();
        } else {

            if (difDay(date, dateminService)) {
                loadInitHoursFromService();
            } else {
                loadCompleteHours(date);
            }

        }

        // While the entry is being chosen, the scroll waits for the next layout pass, so that item
        // views exist, and then a further 700 ms; the listener removes itself, so this happens
        // once per call.
        if (activity.isInitselected) {
            tolog("FECHA INICIO RECIBIDA " + date);

            final Date finalDate = date;
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // new Handler() binds to the looper of the current thread, here the
                            // one that delivers the layout callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    moveTo(finalDate);
                                }
                            }, 700);


                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(
                                    this);
                        }
                    });


        } else {

            recyclerView.scrollToPosition(0);
            recyclerView.scrollTo(xmiddle, 0);

        }

        // OnHoursLoaded runs at once, before the delayed moveTo has scrolled.
        activity.OnHoursLoaded();

    }

    public void setDateSelectedOut(final Date currentdate) {
        // All three branches below call loadEndtHoursFromService with the same date; they differ
        // only in the logged text.
        Date date = currentdate;
        tolog("CALENDAR OUT setDateSelectedOUT A " + currentdate);

        //si diasele es igual a dia inicial del servicio
        if (difDay(currentdate, dateminService)) {
            tolog(" CALENDAR OUT setDateSelectedOUT day ini " + currentdate);
            loadEndtHoursFromService(date);
            //diasele es igual a la fecha maximo del servicio
        } else if (difDay(currentdate, datemaxService)) {

            tolog("CALENDAR OUT setDateSelectedOUT day end" + currentdate);
            loadEndtHoursFromService(date);
            //dias normales
        } else {
            tolog("CALENDAR OUT setDateSelectedOUT day alter" + currentdate);
            loadEndtHoursFromService(date);

        }


        // The exit list always opens at its first hour, whatever the date.
        recyclerView.scrollToPosition(0);
        recyclerView.scrollTo(xmiddle, 0);


        activity.OnHoursLoaded();
    }
}
