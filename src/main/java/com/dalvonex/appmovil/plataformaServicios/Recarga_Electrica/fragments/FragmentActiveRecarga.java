/*
 * Shows the charging session in progress: the connector image, the connector type, the physical
 * reference, the station name and a clock of the time elapsed since the session start. A single
 * static Timer fires every second on a background thread and passes each tick to the UI thread.
 * The timer is shared by all instances and tracked through control and timerOwner. On each tick
 * updateTime either redraws the clock or, once recargaActiva is null, hides the panel, stops the
 * timer and informs the host activity. The finish button opens the connector detail screen only
 * when the device is within 2000 m of the station held in BaseActivity.recargaActiva.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views.DialogRecarga;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import app.common.base.strings.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class FragmentActiveRecarga extends Fragment {

    public MapsAroundMeActivity activity;
    private View view;
    public RecargaActiva recargaActiva;
    public TextView txtimerecarga;
    /**
     * Set to 0 while no timer runs and to 1 after initTimer schedules one. It is static, so every
     * instance shares it, along with timer, timerTask and timerOwner.
     */
    private static int control = 0;
    public TextView charger_direction_textView;
    public TextView charger_section_title_textView;
    public TextView charger_section_subtitle_textView;
    public ImageView charger_section_imageView;
    public TextView tx_info_Tarifas_link;
    private static Timer timer;
    private static TimerTask timerTask;
    /**
     * Instance that started the shared timer, so that one instance's teardown does not stop a
     * timer that another instance started.
     */
    private static FragmentActiveRecarga timerOwner;
    private Button headerFinishButton;
    /**
     * Last value passed to setVisibility, kept even when the view has not been inflated yet.
     */
    private boolean visible;

    /**
     * Gives the shared timer to this instance. A timer owned by another instance is stopped first,
     * which resets control to 0 so that a new one is scheduled. The first tick fires at once, then
     * one every 1000 ms.
     */
    private void initTimer() {
        if (timerOwner != this) {
            endTimer();
        }
        if (control == 0) {
            timerTask = new UpdateNewTime();
            timer = new Timer("timeupdatepk");
            timer.purge();
            timer.scheduleAtFixedRate(timerTask, 0L, 1000L);
            control = 1;
            timerOwner = this;
        }
    }

    /**
     * Cancels the task and the timer and clears all the shared state. Each step checks for null,
     * so nothing happens when nothing is scheduled.
     */
    private void endTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
            control = 0;
            timerOwner = null;
        }
    }

    /**
     * Runs on the Timer's background thread, so it posts updateTime to the UI thread, where the
     * TextView can be changed. The activity field must still be set when a tick fires.
     */
    public class UpdateNewTime extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTime();
                }
            });
        }

    }

    /**
     * Called once per second. Parses getFechaIni as a UTC timestamp with milliseconds and a
     * literal Z, then shows the time since then. A null or unparsable start leaves the last text
     * in place.
     */
    public void updateTime() {

        // recargaActiva is public, so clearing it from outside ends the session here: the panel is
        // hidden, the timer stopped and the activity informed.
        if (recargaActiva == null) {
            setVisibility(false);
            endTimer();
            tolog("RECARGA FINALIZADA");
            activity.endChargefromfargment();

        } else {
            String fihora = recargaActiva.getFechaIni();

            // The text is read in UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d1 = null;
            try {
                if (fihora != null) {
                    d1 = dateFormat.parse(fihora);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (d1 == null) {
                return;
            }
            // Elapsed time is split into fields; for example, 3,725,000 ms gives seconds 5,
            // minutes 2, hours 1 and days 0.
            Date d2 = new Date();
            long milliseconds = (int) (d2.getTime() - d1.getTime());
            int seconds = (int) (milliseconds / 1000) % 60;
            int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
            int hours = (int) ((milliseconds / (1000 * 60 * 60)) % 24);
            int days = (int) (milliseconds / (1000 * 60 * 60 * 24));
            // Days are folded into hours so the clock keeps counting past one day: 26 h 5 min
            // arrives as days 1 and hours 2, and becomes hours 26.
            if (days > 0) {
                hours = days * 24 + hours;
            }

            // The Calendar only carries the fields for the mm:ss and HH:mm formatters; its date
            // part is not shown.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, seconds);
            cal.set(Calendar.MINUTE, minutes);
            cal.set(Calendar.HOUR_OF_DAY, hours); //Tiempo del día

            Date date = cal.getTime();

            String final_date = "";
            // Under one hour the clock shows minutes and seconds, so 25 min 7 s becomes 25:07 m.
            if (hours <= 0 && hours <= 0 && minutes < 60) { //Tiempo menor a 60 minutos
                SimpleDateFormat formatdate = new SimpleDateFormat("mm:ss");
                final_date = formatdate.format(date) + " m";
            } else if (hours > 23 || hours == 0) { //Tiempo mayor a 24 horas
                if (minutes < 10) {
                    final_date = hours + ":0" + minutes + " h";
                } else {
                    final_date = hours + ":" + minutes + " h";
                }
            } else { //Rango de 1 a 24 horas
                // From one hour up to 23, 1 h 2 min 5 s shows as 01:02 h.
                SimpleDateFormat formatdate = new SimpleDateFormat("HH:mm");
                final_date = formatdate.format(date) + " h";
            }

            txtimerecarga.setText(final_date);
        }
    }

    /**
     * Returns true only when the device location and the static session both exist and the station
     * lies at most 2000 m away; for example, 1500 m gives true and 2500 m gives false. It reads
     * BaseActivity.recargaActiva, not this fragment's field, and parseDouble throws unless its
     * coordinates are numeric strings.
     */
    public boolean checkProximity() {
        boolean response = false;
        if (BaseActivity.currentLocation != null) {
            if (BaseActivity.recargaActiva != null) {
                Double latpoi = Double.parseDouble(BaseActivity.recargaActiva.getLatitud());
                Double lonpoi = Double.parseDouble(BaseActivity.recargaActiva.getLongitud());

                LatLng centerPoint = new LatLng(latpoi, lonpoi);
                int distancia = getDistancia(BaseActivity.currentLocation,centerPoint);

                if (distancia <=2000){
                    response = true;
                }
            }
        }
        return response;
    }

    /**
     * Straight-line distance in meters from Location.distanceTo, cut to an int, so 1999.7 m
     * becomes 1999.
     */
    public int getDistancia(LatLng center, LatLng estremo) {
        Location centromapa = new Location("centromapa");
        centromapa.setLatitude(center.latitude);
        centromapa.setLongitude(center.longitude);

        // Creamos un objeto Location (necesario para calcular distancias)
        Location estremomapa = new Location("estremomapa");
        estremomapa.setLatitude(estremo.latitude);
        estremomapa.setLongitude(estremo.longitude);
        int calculada = (int) centromapa.distanceTo(estremomapa); //la librería regresa la distancia en metros
        return calculada;
    }

    public FragmentActiveRecarga() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MapsAroundMeActivity, or this cast throws ClassCastException. The
        // session is taken from the static BaseActivity field at attach time.
        activity = (MapsAroundMeActivity) getActivity();
        recargaActiva = BaseActivity.recargaActiva;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // An already inflated view is returned as it is, without binding data again or restarting
        // the timer.
        if (view != null) {
            return view;
        }


        view = inflater.inflate(R.layout.fragment_active_recarga, container, false);
        ByDPoi poi = activity.selectedPoi;


        txtimerecarga = view.findViewById(R.id.tx_time_recarga);
        tx_info_Tarifas_link = view.findViewById(R.id.tx_info_Tarifas_link);
        headerFinishButton = view.findViewById(R.id.header_finish_button);


        charger_section_imageView = view.findViewById(R.id.charger_section_imageView);
        charger_section_title_textView = view.findViewById(R.id.charger_section_title_textView);
        charger_section_subtitle_textView = view.findViewById(R.id.charger_section_subtitle_textView);
        charger_direction_textView = view.findViewById(R.id.charger_direction_textView);

        String textoinfo = activity.getString(R.string.recarga_tarifas_info_link);
        SpannableString content = new SpannableString(textoinfo);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);


        tx_info_Tarifas_link.setText(content);
        tx_info_Tarifas_link.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // operacion 2 opens the detail screen for tariff information, with the session
                // under filterType and request code 123123.
                Bundle bundle = new Bundle();
                bundle.putInt("operacion", 2);
                bundle.putSerializable("filterType", recargaActiva);

                NavigationHandler.startActivityAnimated(activity, Recarga_Detail_Conector_Activity.class, bundle, false,
                        true, 123123);
            }
        });

        headerFinishButton.setText(activity.getString(R.string.fin_recarga));

        headerFinishButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {

                //Validar Proximidad para detener la recarga
                if (checkProximity()){
                    Bundle bundle = new Bundle();
                    // operacion -1 is sent to finish the session, with the same extras key and
                    // request code as the tariff link.
                    bundle.putInt("operacion", -1);
                    bundle.putSerializable("filterType", recargaActiva);

                    NavigationHandler.startActivityAnimated(activity, Recarga_Detail_Conector_Activity.class, bundle, false,
                            true, 123123);
                }else{
                    //Mostrar el mensaje de Cerca de tu electrolinera
                    if (!activity.isFinishing()) {
                        // The dialog is built only while the activity is not finishing.
                        String title = activity.getString(R.string.recarga_out_stop_proximity);

                        DialogRecarga dialog = new DialogRecarga(activity, 0, title, false, false);
                    }
                }
            }
        });


        // recargaActiva is dereferenced from here on, so onAttach must have found a session in
        // BaseActivity.
        String connector_url = recargaActiva.getUrlImagenConnector();
        Picasso.get()
                .load(connector_url)
                .into(charger_section_imageView, null);

        charger_section_title_textView.setText(recargaActiva.getTipoConnector());

        // The subtitle is shown only for a non-empty physical reference; otherwise it keeps the
        // visibility set in the layout.
        if ((recargaActiva.getPhysicalReference() != null) && (!recargaActiva.getPhysicalReference().isEmpty())) {
            charger_section_subtitle_textView.setText(recargaActiva.getPhysicalReference());
            charger_section_subtitle_textView.setVisibility(View.VISIBLE);
        }
        charger_direction_textView.setText(recargaActiva.getNombre());
        setVisibility(true);

        // The timer starts last, after every view it writes to exists.
        initTimer();

        return view;
    }


    @Override
    public void onDestroy() {
        // Stops the static timer shared by every instance when this instance started it.
        if (timerOwner == this) {
            endTimer();
        }
        super.onDestroy();
    }

    /**
     * Measured height of the panel, or 0 before the view is inflated or measured.
     */
    public int getSizeV() {
        int height = 0;
        if (view != null) {
            height = view.getMeasuredHeight();

        }
        tolog("ALTO FRG " + height);
        return height;
    }


    /**
     * Uses VISIBLE or GONE, so a hidden panel takes no layout space.
     */
    public void setVisibility(boolean isvisible) {
        visible = isvisible;
        if (isvisible) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }


    public boolean getVisible() {
        return visible;
    }


    public void tolog(String mensaje) {
        DebugLog.log("FRAGMENT ACTIVE RECARGA ", mensaje);
    }

}
