package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonex.appmovil.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import app.ui.fragments.CalendarDateSelectedListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
    Fragmento con el calendario para seleccionar una fecha.
*/

public class CalendarFragment extends ContentAwareFragment {
    private Listener listener;
    private View view;

    // Elementos gráficos
    private MaterialCalendarView calendarView;

    // Fecha seleccionada en el calendario.
    private Date selectedDay;



    /*
    ============================================================================================
    Procedimientos relacionados al uso del calendario
    ============================================================================================
    */

    /*
        Configura el calendario interactivo del objeto MaterialCalendarView.

        * MaterialCalendarView
            Muestra un calendario para realizar selección de fechas.

            Se liga con un listener para tomar acción cuando se selecciona una fecha.

        * CalendarDay
            Clase que representa una fecha.
    */
    private void initCalendar(){
        // Tomorrow in the device's default time zone. Adding one DATE rolls over the month and
        // year, so the last day of a month becomes the first of the next.
        Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.DATE, 1);

        // Establecer el día siguiente al actual como fecha inicial del calendario.
        calendarView.setCurrentDate(currentDate);

        // Configurar el estado del calendario a partir de esa fecha, en modo mensual.
        MaterialCalendarView.StateBuilder calendarDatesBuilder =
                calendarView.state().edit();
        calendarDatesBuilder.setMinimumDate(currentDate);
        calendarDatesBuilder.setCalendarDisplayMode(CalendarMode.MONTHS);
        calendarDatesBuilder.commit();

        // Elementos del encabezado
        calendarView.setTitleAnimationOrientation(1);

        Drawable arrowLeft = getResources().getDrawable(R.drawable.arrow_left_light_1_5);
        calendarView.setLeftArrowMask(arrowLeft);
        calendarView.setArrowColor(getResources().getColor(R.color.calendar_cell_text));
        Drawable arrowRight = getResources().getDrawable(R.drawable.arrow_right_light_1_5);
        calendarView.setRightArrowMask(arrowRight);

        // Configurar el listener para la selección de una fecha.
        calendarView.setOnDateChangedListener( new CalendarDateSelectedListener(this) );

        // Decorador para realzar la fecha de hoy.
        List<DayViewDecorator> decorators = Arrays.asList(new DayViewDecorator() {
            // Both dates are formatted as yyyyMMdd, so the comparison sees only year, month and
            // day; the time of day of either Date is ignored.
            public final SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyyMMdd");
            // Captured once, when the decorator is built. If the screen stays open past midnight,
            // the highlight stays on the day the decorator was created.
            public final Date todayDate =  new Date();

            @Override
            public boolean shouldDecorate( CalendarDay day ) {
                String calendarDayString  = simpleDateFormat.format( day.getDate() );
                String todayString = simpleDateFormat.format( todayDate  );
                // The strings contain only digits, so equalsIgnoreCase behaves exactly like
                // equals.
                return calendarDayString.equalsIgnoreCase( todayString );
            }

            @Override
            public void decorate( DayViewFacade view ) {
                Drawable circleTodayDrawable = getResources().getDrawable(R.drawable.calendar_cell_circle);
                circleTodayDrawable.setColorFilter( getResources().getColor(R.color.lightest_grey),
                        PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundDrawable(circleTodayDrawable);
            }
        });
        // Registrar los decoradores y refrescar el adaptador del calendario.
        if( decorators != null ) {
            calendarView.addDecorators(decorators);
        }

        // Habilitar la fecha seleccionada inicialmente.
        calendarView.setSelectedDate(selectedDay);
    }



    /*
    Llamado cuando se selecciona un día en el calendario.
    */
    public void onDaySelected( CalendarDay selectedDate ){
        // Notificar a la activity contenedora.
        listener.notifySelectedDay( selectedDate.getDate() );
    }





    /*
    ============================================================================================
    Procedimientos para el ciclo de vida del fragmento
    ============================================================================================
    */

    /*
        Constructor a ser invocado por la activity contenedora.
    */
    public static CalendarFragment newInstance(){
        // No arguments are set. The selected date arrives later through updateContent.
        CalendarFragment fragment = new CalendarFragment();
        return fragment;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host activity that does not implement Listener fails the cast. The failure is rethrown
        // as ClassCastException naming the context, so the host class shows in the crash message.
        try {
            // Vincular el listener al fragmento
            listener = (Listener) context;

        }catch(Exception e){
            throw new ClassCastException( "La clase "+ ((context!=null) ? context.toString() : "") +" debe implementar la interfaz Listener" );
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity. onDaySelected must only run while attached, because
        // listener is null after this.
        listener = null;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtener la vista, si aun no se ha definido.
        if( view == null ) {
            // Inflar la vista desde el layout correspondiente.
            view = inflater.inflate(R.layout.fragment_calendar, container, false);
            // The view is inflated once and reused on later onCreateView calls, so initCalendar
            // runs only once per fragment instance.
            calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
            // Configurar el calendario.
            initCalendar();
        }

        return view;
    }



    /*
    Actualiza la fecha seleccionada en el calendario.
    */
    public void updateContent( Date date ){
        // Kept even before the view exists. initCalendar then applies it when the calendar is
        // first built.
        selectedDay = date;

        // calendarView stays null until onCreateView has run.
        if( calendarView != null )
            calendarView.setSelectedDate( date );
    }



    /*
    ============================================================================================
    IMPLEMENTACIÓN DE ContentAwareFragment
    ============================================================================================
    */

    public void clearContent(){
        // Resetear los datos mostrados.
        selectedDay = null;
    }

    public boolean hasContent(){
        // clearContent resets only this field, so after it this returns false while the calendar
        // may still show its last selection.
        return (selectedDay != null);
    }






    /*
    ============================================================================================
    Listener del Fragment
    ============================================================================================
    */
    public interface Listener {
        // Actualiza la fecha seleccionada.
        void notifySelectedDay( Date selectedDate );
    }
}
