/*
 * Drives a circular progress bar and a remaining-time label for an active parking session, of
 * either the ORA type or the BSM type. Each constructor takes one session, styles the bar, works
 * out the session length in seconds from its start and end dates, and starts a timer that calls
 * update() once per second on a background thread. update() recomputes progress from the time left
 * until the end date and posts the label and bar changes to the UI thread. Once time runs out it
 * calls fin(), which stops the timer and hides the views. Each constructor sets just one of
 * parkingmeterOraMadrid and parkingmeterbcn, and that field picks the branch update() follows.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import android.view.View;
import android.widget.TextView;

import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.skyfishjy.library.RippleBackground;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * Controla la barra de progreso generando calculos para fijar la posicion
 * */
public class ProgresParkimeter {

    /**
     * Timer period in milliseconds, so updates arrive every second.
     */
    public final  int timeportada=1000;
    private final ProgressBarBD bar;
    public ParkingmeterOraMadrid parkingmeterOraMadrid;
    public ParkingmeterBSM parkingmeterbcn;
    public TextView txtimerestante;
    public MenuActivity activity;
    private final Boolean onair=false;
    /**
     * Session bounds; datefin is read again on every tick to measure the time left.
     */
    public Date dateini;
    public Date datefin;

    /**
     * Session length in seconds, set by the constructor; it is the denominator of every progress
     * percentage.
     */
    public int duracion =0;
    /**
     * A percentage written on the timer thread and read by UI-thread runnables. For ORA it falls
     * toward 0; for BSM it rises toward 100.
     */
    public double progreso;
    public RippleBackground rippleBackground;


    public ProgresParkimeter(final ProgressBarBD bar, final ParkingmeterBSM parkingmeterbcn, TextView txtimerestante, boolean emptyprogress,final MenuActivity activity,RippleBackground rippleBackground) {

        this.bar = bar;
        this.activity=activity;
        this.parkingmeterbcn=parkingmeterbcn;
        this.txtimerestante=txtimerestante;
        this.rippleBackground=rippleBackground;
        rippleBackground.startRippleAnimation();

        // An empty bar starts at 0, otherwise full at 100; the first tick overwrites this value
        // straight away.
        if(emptyprogress) {
            bar.setProgress(0);
        }
        else {
            bar.setProgress(100);
        }

        bar.setPadding(-100, -100, -100, -100);
        bar.setScaleX(0.9f);
        bar.setScaleY(0.9f);
        this.rippleBackground.setTranslationY(-4.0f);

        String startDate=parkingmeterbcn.getStartDate();
        parkingmeterbcn.getMaxEndDate();
        tolog("PK BCN DATE INI "+startDate);

        // 'Z' is a literal here, so the format's time zone is set to UTC explicitly. If parsing
        // fails, dateini or datefin stays null and start.setTime throws NullPointerException.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            dateini = format.parse(parkingmeterbcn.getStartDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            datefin = format.parse(parkingmeterbcn.getMaxEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar start = Calendar.getInstance();
        start.setTime(dateini);
        Calendar end = Calendar.getInstance();
        end.setTime(datefin);
        long millis = end.getTimeInMillis()-start.getTimeInMillis();

        /* Descomponemos los datos del Date obtenido */
        int seconds = (int) (millis / 1000) % 60 ;
        // Hours are taken modulo 24, so whole days drop out: a 90-minute session gives 1 h 30 min,
        // which is 5400 seconds, while a 25-hour session gives only 3600 seconds.
        int minutes = (int) ((millis / (1000*60)) % 60);
        int hours   = (int) ((millis / (1000*60*60)) % 24);
        Calendar res = Calendar.getInstance();
        res.set(Calendar.SECOND, seconds);
        res.set(Calendar.MINUTE, minutes);
        res.set(Calendar.HOUR_OF_DAY, hours);
        /* Duracion total en segundos */
        duracion = minutes*60+hours*60*60+seconds;

        // control and timerTask are field initializers and run before the constructor body, so
        // this check passes for every new instance and the task starts with no initial delay.
        if(control==0) {

            timer=new Timer("pubsub");
            timer.purge();
            timer.scheduleAtFixedRate( timerTask, 0, timeportada);
            control=1;

        }
    }

    /**
     * Tracks an ORA session whose start and end strings come from getEstacionamiento().
     */
    public ProgresParkimeter(final ProgressBarBD bar, final ParkingmeterOraMadrid parkingmeterOraMadrid, TextView txtimerestante, boolean endprogress,final MenuActivity activity,RippleBackground rippleBackground) {

        this.bar = bar;
        this.activity=activity;
        this.parkingmeterOraMadrid=parkingmeterOraMadrid;
        this.txtimerestante=txtimerestante;
        this.rippleBackground=rippleBackground;
        this.rippleBackground.startRippleAnimation();

        if(endprogress) {
            bar.setProgress(0);
        }
        else {
            bar.setProgress(0);
        }

        bar.setPadding(-100, -100, -100, -100);
        bar.setScaleX(0.9f);
        bar.setScaleY(0.9f);

        // Shows the session's own remaining-time text until the first tick replaces it.
        txtimerestante.setText(""+parkingmeterOraMadrid.getTiempoRestante());

        tolog("PKMT RECIBIDO ini"+parkingmeterOraMadrid.getEstacionamiento().getFechaIni());
        tolog("PKMT RECIBIDO fin"+parkingmeterOraMadrid.getEstacionamiento().getFechaFin());

        String myfechaini=parkingmeterOraMadrid.getEstacionamiento().getFechaIni();
        String myfechafin=parkingmeterOraMadrid.getEstacionamiento().getFechaFin();

        /*
         * Obtenemos un objeto Date a partir de las fechas en String del estacionamiento
         * */
        dateini= parkingmeterOraMadrid.getDate(myfechaini);
        datefin= parkingmeterOraMadrid.getDate(myfechafin);
        Calendar start = Calendar.getInstance();
        start.setTime(dateini);
        Calendar end = Calendar.getInstance();
        end.setTime(datefin);
        long millis = end.getTimeInMillis()-start.getTimeInMillis();

        /* Descomponemos los datos del Date obtenido */
        int seconds = (int) (millis / 1000) % 60 ;
        // Same decomposition as in the BSM constructor, with the same loss of whole days.
        int minutes = (int) ((millis / (1000*60)) % 60);
        int hours   = (int) ((millis / (1000*60*60)) % 24);
        Calendar res = Calendar.getInstance();
        res.set(Calendar.SECOND, seconds);
        res.set(Calendar.MINUTE, minutes);
        res.set(Calendar.HOUR_OF_DAY, hours);
        /* Duracion total en segundos */
        duracion = minutes*60+hours*60*60+seconds;



        if(control==0) {

            timer=new Timer("pubsub");
            timer.purge();
            timer.scheduleAtFixedRate( timerTask, 0, timeportada);
            control=1;

        }
    }

    private Timer timer;
    /**
     * Forwards each tick to update(). A TimerTask can be scheduled only once, and fin() cancels
     * this one and sets it to null.
     */
    public TimerTask timerTask = new UpdateNew();

    /**
     * Set to 1 once the timer is scheduled, and still 1 after fin().
     */
    private int control=0;

    /**
     * Stops ticking and hides the views. It can run twice in one tick, first from the update
     * method and then from update(); on the second call the null checks skip the cancellations and
     * only the UI block runs again.
     */
    private void fin() {

        tolog("FIN GESTOR");

        if(timerTask!=null)
        {
            timerTask.cancel();
            timerTask=null;
        }

        if(timer!=null)
        {
            timer.cancel();
            timer.purge();
            timer=null;
            control=1;
        }

        // View changes are posted to the UI thread because fin() is reached from the timer thread.
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                // Clears the shared ORA session on BaseActivity, whichever session type this
                // instance tracks.
                BaseActivity.parkingmeterOraMadrid=null;
                txtimerestante.setText("");
                txtimerestante.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                rippleBackground.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Runs once per second on the timer thread; only one branch applies because only one session
     * field is set.
     */
    private void update() {
        tolog(" GESTOR UPDATE PROGRES "+progreso);

        if(parkingmeterOraMadrid!=null) {
            updateProgreso();
            if(progreso==0){
                fin();
            }
        }
        if(parkingmeterbcn!=null)
        {
            updateProgresoBcn();
            // Also reached when the end date has passed: the time left is then negative, so
            // progreso goes above 100.
            if(progreso>=100)
            {
                fin();
            }
        }

    }

    /** Actualiza la posicion de progreso para el aparcamiento de BSM
     * mientras el tiempo restante no supere la duracion total */
    private void updateProgresoBcn() {

        double time_restante_segundos=0;

        Date now = new Date();
        Calendar start = Calendar.getInstance();
        start.setTime(datefin);
        Calendar end = Calendar.getInstance();
        end.setTime(now);
        // Positive while the end date is ahead and negative once it has passed; Java's % keeps
        // that sign in each field below.
        long millis = start.getTimeInMillis()-end.getTimeInMillis();

        /* Descomponemos los datos del Date obtenido */
        int seconds = (int) (millis / 1000) % 60 ;
        int minutes = (int) ((millis / (1000*60)) % 60);
        int hours   = (int) ((millis / (1000*60*60)) % 24);
        Calendar res = Calendar.getInstance();
        res.set(Calendar.SECOND, seconds);
        res.set(Calendar.MINUTE, minutes);
        res.set(Calendar.HOUR_OF_DAY, hours);

        time_restante_segundos = minutes*60+hours*60*60+seconds;

        // More time left than the whole session length, for example before the session starts, is
        // treated as finished.
        if(time_restante_segundos<=duracion){

            // res is today's date with the remaining hours, minutes and seconds set, so formatting
            // it as HH:mm:ss gives the countdown text.
            Date timex = res.getTime();
            tolog("HORAS TOTAL  hours" + hours);
            SimpleDateFormat simpl = new SimpleDateFormat("HH:mm:ss");
            String s = simpl.format(timex);
            s+= " h";/*marcador de unidad*/

            tolog("TIEMPO PROGRESO time_restante_segundos % " + time_restante_segundos);
            // Counts up: with duracion 3600 and 900 seconds left, progreso = 100 - 25 = 75.
            progreso = 100 - Double.valueOf((time_restante_segundos * 100) / duracion);

            // This local copy hides the timeportada field and is captured by the runnable.
            final String timeportada = s;

            activity.runOnUiThread(new Runnable() {
                public void run()
                {
                    updateTXrestanteBcn(timeportada);
                }
            });

        } else {

            // Forces completion; update() then sees 100 and calls fin() again.
            progreso =100;

            fin();
            tolog("TIEMPO PROGRESO END % " + progreso);
        }

        tolog("TIEMPO PROGRESO % " + progreso);

    }

    /* Actualiza menu activity manejada para producto BCN de BSM */
    private void updateTXrestanteBcn(String time) {

        final String s=time;
        txtimerestante.setText(""+s);
        // The cast truncates, so 74.9 is shown as 74.
        bar.setProgress((int) progreso);
        bar.invalidate();
        bar.refreshDrawableState();
        bar.forceLayout();
    }
    /**
     * Para producto ORA actualiza el label del tiempo restante del estacionamiento activo de ORA
     * y la posicion de la barra de progreso
     * */
    public void updateTXrestante() {
        tolog(" updateTXrestante");
        // The label text comes from the session object, not from the seconds worked out in
        // updateProgreso.
        txtimerestante.setText(parkingmeterOraMadrid.getTiempoRestantehhmmss()+"");
        bar.setProgress((int) progreso);
        bar.invalidate();
        bar.refreshDrawableState();
        bar.forceLayout();
    }

    /**
     * Actualiza el progreso de la barra
     * */
    private void updateProgreso() {

        double time_restante_segundos=0;

        Date now = new Date();
        Calendar start = Calendar.getInstance();
        start.setTime(datefin);
        Calendar end = Calendar.getInstance();
        end.setTime(now);
        long millis = start.getTimeInMillis()-end.getTimeInMillis();


        /* Descomponemos los datos del Date obtenido */
         int seconds = (int) (millis / 1000) % 60 ;
         // Same day-dropping decomposition as the constructors, so more than 24 hours left wraps
         // around.
         int minutes = (int) ((millis / (1000*60)) % 60);
         int hours   = (int) ((millis / (1000*60*60)) % 24);
        Calendar res = Calendar.getInstance();
        res.set(Calendar.SECOND, seconds);
        res.set(Calendar.MINUTE, minutes);
        res.set(Calendar.HOUR_OF_DAY, hours);
        Date timex = res.getTime();

        tolog(" INI "+dateini.toString());
        tolog(" AHORA "+now.toString());
        tolog(" Fin "+datefin.toString());
        tolog("TIEMPO RESTANTE H "+ hours+" M "+ minutes +" s "+seconds);


        time_restante_segundos = minutes*60+hours*60*60+seconds;
        tolog("TIEMPO RESTANTE total segundosrestantes "+ time_restante_segundos);
        tolog("TIEMPO TOTAL   H "+  duracion);

        if(time_restante_segundos>0){
            // Counts down: with duracion 7200 and 1800 seconds left, progreso = 25.
            progreso = (100*time_restante_segundos)/duracion;

            /*
             * Actualiza el progreso sobre la actividad principal de la app
             * */
            activity.runOnUiThread(new Runnable() {
                public void run()
                {
                    updateTXrestante();
                }
            });

        } else {
            // Exactly 0 here is the value update() tests for, so it calls fin() a second time
            // after this one.
            progreso = 0;
            fin();
        }


        tolog("TIEMPO PROGRESO % "+progreso);

    }

    /**
     * Gives the timer thread a run() that only forwards to update().
     */
    public class UpdateNew extends TimerTask {
        @Override
        public void run() {
            update();
        }
    }

    /**
     * The body is empty, so every diagnostic message in this class is dropped.
     */
    public static void tolog(String s) {
    }

}
