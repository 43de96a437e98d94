/*
 * Shows the user's running parking session, read from the shared static
 * BaseActivity.parkingmeterOraMadrid: vehicle, zone, district and remaining time. The remaining
 * time is refreshed every second by a Timer whose task posts updateTime to the UI thread through
 * the static activity field. onAttach resolves the Listener from the context or the parent
 * fragment. onCreateView fills the header and the sections. onResume re-reads the parking, may
 * construct a message, starts the timer and updates once. When the remaining seconds go negative
 * or no parking exists, endTimer stops the timer, asks the activity to finish the parking and
 * shows the commission message layout. onPause cancels the timer and resets control so that the
 * next onResume creates a new one.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.fragments.pois.ParkingmeterStartSectionFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.pois.PoiGenericSectionFragment;

import app.common.base.strings.DebugLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ParkingmeterDetailsFragmentMad {@link Fragment} subclass.
 */
public class ParkingmeterDetailsFragmentMad extends Fragment implements PoiGenericSectionFragment.Listener {

    private ImageView headerRefreshImageView;
    private Button headerFinishButton;

    private ImageView detailsSectionImageView;
    private TextView detailsSectionTitleTextView;
    private ViewGroup detailsSectionLayout;
    private ImageView detailsSectionDivider;

    /**
     * Child fragments declared in the layout. onCreateView looks them up through the child
     * fragment manager.
     */
    private PoiGenericSectionFragment complainsFragment;
    private ParkingmeterStartSectionFragment startSectionFragment;

    private View view;
    private TextView headerAmountLabelTextView;
    private TextView parkingmeterSection1TitleTextView;
    private TextView parkingmeterSection1SubtitleTextView;
    private TextView parkingmeterSection2DescriptionTextView;
    private TextView parkingmeterSection2SubtitleTextView;
    private TextView parkingmeterSection2TitleTextView;
    private TextView headerAmountTextView;
    /**
     * Set to true in onCreateView when the parking's start date falls on a later day than today.
     */
    private boolean ispendinginit = false;

    /**
     * Timer flag: 0 means no timer is scheduled and 1 means one is running. initTimer tests it,
     * and endTimer and onPause reset it to 0.
     */
    private int control;
    /**
     * Static so that the UpdateNewTime task can reach the activity through the class name. It is
     * reassigned in the constructor, in onAttach and in onCreateView.
     */
    public static MapsParkingMeterActivity activity;
    public  ParkingmeterOraMadrid parkingmeter;
    public TimerTask timerTask;


    private Timer timer;
    public ParkingmeterDetailsFragmentMad() {
        activity = ( MapsParkingMeterActivity )getActivity();
        // The parking comes from a static field of BaseActivity. It is read again in onAttach,
        // onCreateView and onResume so the latest value is used.
        parkingmeter = BaseActivity.parkingmeterOraMadrid;
        this.currentState = States.UNSTARTED;
        ispendinginit=false;
        // initTimer replaces it with a new task each time it schedules. endTimer cancels it and sets it to null.
        timerTask= new UpdateNewTime();
    }
    // Estados del fragmento
    public enum States {
        UNAVAILABLE,
        OUT_OF_RANGE,
        UNSTARTED,
        STARTING,
        STOPPING,
        RUNNING
    }

    public States currentState;
    /**
     * Assigned in onAttach and cleared in onDetach. Every click handler checks it for null before
     * notifying.
     */
    private Listener listener;

    /**
     * Interfaz con los eventos que se notifican en este fragmento.
     */
    public interface Listener {
        /**
         * Events are sent either to the host activity or to the parent fragment, whichever
         * implements this interface.
         */
        void onRefreshPriceClicked();

        void onStopClicked();

        void onStartClicked();

        void onDetailsButtonClicked();

        void onComplainsButtonClicked();
    }
//FUNCIONES DE TIMER
    private boolean checkday (Date Strurldtini){
        // Returns true only when the date falls on a later calendar day than today, ignoring the
        // time of day. It compares the year first, then the month (0-based), then the day of the
        // month.
        boolean diff = false;

        int dtinianio=Strurldtini.getYear() ;
        int aniohoy=new Date().getYear();
        // A different year decides the result on its own: a later year gives true and an earlier
        // year gives false.
        if (aniohoy!=dtinianio){
            return dtinianio>aniohoy;
        }

        int dtinidia=Strurldtini.getDate() ;
        int diahoy=new Date().getDate();


        int dtinimes=Strurldtini.getMonth() ;
        int meshoy=new Date().getMonth() ;
        // In the same year: with today in month 5 on day 10, a date in month 5 on day 12 gives
        // true, month 5 on day 10 gives false, month 4 gives false and month 6 gives true.
        if (meshoy>=dtinimes){
            diff = meshoy==dtinimes && dtinidia > diahoy;
        } else {
            diff =true;
        }
        return diff;
    }
    /**
     * Runs on the Timer's background thread. Because updateTime touches views, the work is posted
     * to the UI thread. If the static activity is null, the tick is skipped.
     */
    public class UpdateNewTime extends TimerTask {
        @Override
        public void run() {
            if (ParkingmeterDetailsFragmentMad.activity == null) return;

            ParkingmeterDetailsFragmentMad.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTime();
                }
            });
        }
    }
    /**
     * Dereferences headerAmountTextView, activity and parquimetrosMsgComision, so it must only run
     * after onCreateView and while the activity is set.
     */
    private void endTimer(){
        if (timerTask!=null){timerTask.cancel(); timerTask = null;}
        if (this.timer!=null){
            this.timer.purge();
            // Cancelling stops any further ticks. The timer is then dropped so initTimer can
            // create a new one.
            this.timer.cancel();
            this.timer=null;
            control=0;
        }
        headerAmountTextView.setText("");
        control=0;
        // Only this fragment's reference is cleared. onResume reloads the parking from
        // BaseActivity.parkingmeterOraMadrid.
        parkingmeter=null;
        activity.finishParkimeterMad();
        parquimetrosMsgComision.setVisibility(View.VISIBLE);
    }
    private void initTimer() {
        // The control guard keeps repeated onResume calls from scheduling a second timer.
        if (this.control==0){
            //CREA Y ARRANCA EL TIMER
            this.timer = new Timer("timeupdatepk");
            this.timer.purge();
            this.timerTask = new UpdateNewTime();
            // With a delay of 0, the first tick runs at once. After that it repeats every 1000 ms
            // at a fixed rate.
            this.timer.scheduleAtFixedRate(this.timerTask, 0, 1000);
            this.control=1;
        }
    }

    public void updateTime(){

        if(parkingmeter!=null) {
            // Zero remaining seconds still shows the time text. A value of -1 or lower ends the
            // parking.
            int sgundos=parkingmeter.getTiempoRestanteSegundos();

            if (sgundos>=0){
                String st_pk_hquedan = parkingmeter.getTiempoRestante();
                headerAmountTextView.setText("" + st_pk_hquedan);
            }else {
                headerAmountTextView.setText("");
                endTimer();
            }
        }else {
            //NO HAY ESTACIONAMENTO
            endTimer();
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = ( MapsParkingMeterActivity )getActivity();
        parkingmeter = BaseActivity.parkingmeterOraMadrid;
        // Asignar el listener para ser notificado de los eventos
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else {
            throw new ClassCastException("La clase " + (context != null ? context.toString() : "") + " debe implementar la interfaz Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Hidden or shown by layout defaults. endTimer makes it visible when the parking ends.
     */
    public RelativeLayout parquimetrosMsgComision;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = ( MapsParkingMeterActivity )getActivity();
        parkingmeter = BaseActivity.parkingmeterOraMadrid;
        // The activity and parking are refreshed before this return. The texts, however, are
        // filled only on the first inflation.
        if (view != null) return view;

        // Crear la vista
        view = inflater.inflate(R.layout.fragment_parkingmeter_poi, container, false);

        // Obtener los fragmentos
        startSectionFragment = (ParkingmeterStartSectionFragment) getChildFragmentManager().findFragmentById(R.id.start_section_fragment);
        TrackableActivity.tolog("FRAGMENT DETAILS MAD");

        // Cabecera del mapa
        parquimetrosMsgComision = (RelativeLayout) view.findViewById(R.id.parquimetros_msg_comision);

        headerRefreshImageView = view.findViewById(R.id.header_refresh_imageView);
        headerFinishButton = view.findViewById(R.id.header_finish_button);

        // Botón de refresh precio
        headerRefreshImageView.setOnClickListener((View v) -> {
            if (listener != null) listener.onRefreshPriceClicked();
        });
        // The refresh button is wired to onRefreshPriceClicked but is hidden.
        headerRefreshImageView.setVisibility(View.GONE);

        // Botón finalizar
        String st_ampliacion = getString(R.string.pk_ampliacionbt);

        // The finish button carries the pk_ampliacionbt label, but a click reports onStopClicked.
        headerFinishButton.setText(st_ampliacion);
        headerFinishButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                if (listener!= null) listener.onStopClicked();
            }
        });

        headerFinishButton.setActivated(false);

        //SECCION SUPERIOR PARTE 1
        parkingmeterSection1TitleTextView = view.findViewById(R.id.parkingmeter_section1_title_textView);
        parkingmeterSection1SubtitleTextView = view.findViewById(R.id.parkingmeter_section1_subtitle_textView);

        //SECCION SUPERIOR PARTE 2
        parkingmeterSection2SubtitleTextView = view.findViewById(R.id.parkingmeter_section2_subtitle_textView);
        parkingmeterSection2DescriptionTextView = view.findViewById(R.id.parkingmeter_section2_description_textView);
        parkingmeterSection2TitleTextView = view.findViewById(R.id.parkingmeter_section2_title_textView);

        /*SECCION SUPERIOR PARTE 3 */
        headerAmountLabelTextView = view.findViewById(R.id.header_label_textView);
        headerAmountTextView = view.findViewById(R.id.header_amount_textView);

        String st_parking_purchase_details_zone_title = activity.getString(R.string.parking_purchase_details_zone_title);
        // Sections are filled only when a parking exists. Otherwise the layout's own texts remain.
        if(parkingmeter != null) {
            parkingmeterSection2TitleTextView.setText("");
            parkingmeterSection2TitleTextView.setVisibility(View.GONE);
            parkingmeterSection2SubtitleTextView.setText(st_parking_purchase_details_zone_title + " " + parkingmeter.getZone().getZoneOraTarifasSeleccion().getDescripcion());

            // The district code goes through toString and parseInt. For example, "007" is shown as
            // 7. A non-numeric code throws NumberFormatException.
            int barrio = Integer.parseInt(parkingmeter.getZone().getBarrioCode().toString());
            parkingmeterSection2DescriptionTextView.setText(st_parking_purchase_details_zone_title + " " + barrio + " " + parkingmeter.getZone().getName());

            //PONE LA MATRICULA

            if(parkingmeter.getVehicle() != null){
                // The vehicle rows are filled only when a vehicle is attached to the parking.
                parkingmeterSection1TitleTextView.setText(parkingmeter.getVehicle().getBrandAndModel(getContext()));
                parkingmeterSection1SubtitleTextView.setText(parkingmeter.getVehicle().getRegistration());
            }

            //PONE REFERNCIA A TIEMPO
            String st_pk_hquedan = parkingmeter.getTiempoRestante();
            headerAmountTextView.setText("" + st_pk_hquedan);

            String st_pk_frg_titamount = activity.getString(R.string.pk_frg_titamount);
            String st_pk_frg_tittimeout = activity.getString(R.string.pk_frg_tittimeout);
            // If the start date is on a later day, the header uses the amount title, the finish
            // button is disabled, and an MCMsgError is constructed with the time until the start.
            if (checkday(parkingmeter.getZone().getTarifasInfoOra().getDateIni())) {
                this.ispendinginit = true;
                //PONE MENSAJE DE COMIENZO DE APARCAMIENTO
                headerAmountLabelTextView.setText(st_pk_frg_titamount);
                headerFinishButton.setEnabled(false);
                String tiempofin = parkingmeter.getTiempoRestanteInicio();
                String st_msg_pk_ini = activity.getResources().getString(R.string.tx_pkmt_msg_ini) + tiempofin;
                new MCMsgError(activity,999,st_msg_pk_ini ,false,false);
            } else {
                // When the parking has already started, the header uses the timeout title instead.
                this.ispendinginit = false;
                //PONER QUE TIEMPO SE VA A EXCEDER
                headerAmountLabelTextView.setText(st_pk_frg_tittimeout);
            }
        }

        // Sección de inicio de aparcamiento

        if (startSectionFragment != null) {
            // The start section receives fixed texts and is then hidden.
            startSectionFragment.setContent(R.drawable.car_icon_2, "title", "subtitle");
            startSectionFragment.setVisibility(false);
        }

        // Sección de accesos a quejas
        complainsFragment = (PoiGenericSectionFragment) getChildFragmentManager().findFragmentById(R.id.complains_section_fragment);
        // There is no null check, so the complains_section_fragment must exist in the layout. The
        // section is configured with an annul button and then hidden.
        complainsFragment.setContent(R.drawable.complain_icon, activity.getString(R.string.complains_section_title_text), activity.getString(R.string.complains_section_subtitle_text));
        complainsFragment.setButtonText( activity.getString(R.string.annul));
        complainsFragment.setVisibility(false);

        detailsSectionDivider = view.findViewById(R.id.details_section_layout_divider);
        detailsSectionLayout = view.findViewById(R.id.details_section_layout);
        detailsSectionImageView = detailsSectionLayout.findViewById(R.id.imageView);
        detailsSectionImageView.setImageResource(R.drawable.info);
        detailsSectionTitleTextView = detailsSectionLayout.findViewById(R.id.title_textView);
        detailsSectionTitleTextView.setText(activity.getString(R.string.parkingmeter_details_section_title_text));
        // A tap on the details row reports onDetailsButtonClicked.
        detailsSectionLayout.setOnClickListener((View v) -> {
            if (listener != null) listener.onDetailsButtonClicked();
        });

        return view;
    }

    @Override
    public void onDetach() {
        // Clearing the listener means clicks after detaching no longer reach the former host.
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        parkingmeter = BaseActivity.parkingmeterOraMadrid;
        if (parkingmeter != null) {
            // Only the string "true", ignoring case, gives true. A null or any other value gives
            // false.
            boolean ampliacion = Boolean.parseBoolean(parkingmeter.getAmpliacion());
            TrackableActivity.tolog(" ON RESUME FRAGMENT MAD AMP " + ampliacion);
            if (ampliacion) {
                //AVISO DE QUE SE PUEDE AMPLIAR
                String tiempofin = parkingmeter.getTiempoRestanteInicio();
                String st_msg_pk_ini = activity.getResources().getString(R.string.tx_pkmt_msg_ini) + " " + tiempofin;
                new MCMsgError(activity, 999, st_msg_pk_ini, false, false);
            }

            // The timer is created only when none is running (see control). updateTime refreshes the text
            // immediately and ends the parking if time has already run out.
            initTimer();
            updateTime();
        }
    }

    @Override
    public void onPause() {
        // Only the Timer is cancelled here. Resetting control to 0 lets onResume schedule a fresh
        // one.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.control = 0;
        super.onPause();
    }

    @Override
    public void onSectionButtonClick(String fragmentTag) {
        // Section button clicks are only logged together with the fragment tag.
        DebugLog.print("FRAGMENT CKICK SECTION TAG " , fragmentTag);
    }
}
