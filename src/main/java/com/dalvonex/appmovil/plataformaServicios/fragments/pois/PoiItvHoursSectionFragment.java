package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.HorizontalTagsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PoiItvHoursSectionFragment extends Fragment implements HorizontalTagsAdapter.Listener
{

    public interface Listener
    {
        /**
         * Se llamará a este método cuando se pulse sobre alguno de los elementos de la lista
         * @param hour Hora que se ha seleccionado
         */
        void onItvHourSelected(String hour);

        /**
         * Se llamará a este método cuando se pulse sobre el botón de reservar una ITV
         */
        void onItvsButtonClick();
    }

    // Constantes
    public static final int DEFAULT_NUM_INTERVALS = 9;
    /**
     * Defaults of 9 slots at 15 minutes cover two hours, both ends included. From 10:00 the list
     * is 10:00, 10:15 … 12:00.
     */
    public static final int DEFAULT_INTERVAL_TIME = 15;

    // Vista de la sección
    private View view;

    // Lista de todas las horas a mostrar
    private final List<String> hours = new ArrayList<>();

    // Lista de horas disponibles
    private final List<String> availableHours = new ArrayList<>();

    // Listener que notifica los eventos en la vista
    private Listener listener;

    // Estado actual en el que se encuentra la vista
    private States currentState;

    // Botón para mostrar los listados de ITVs
    private Button reservationButton;

    // Información adicional a mostrar a la izquierda
    private TextView subtitleTextView;

    // Mensaje de información
    private TextView infoMessageTextView;

    // Lista de botones con las horas
    private RecyclerView hoursRecyclerView;
    // Adaptador para la lista
    private HorizontalTagsAdapter hoursAdapter;
    // Layout Manager para lista de botones con las horas
    private LinearLayoutManager hoursLayoutManager;

    // Indica si la vista está actualmente cargando
    private boolean isLoading;

    /**
     * Indica los diferentes estados en los que se puede encontrar la vista
     */
    public enum States
    {
        /**
         * Estado para cuando la vista todavía no se ha configurado correctamente para poder
         * mostrar la lista de horas disponibles
         */
        NOT_CONFIGURED_LIST,

        /**
         * Estado para cuando la vista es correcta para mostrar una lista de horas disponibles pero
         * se muestra vacía
         */
        EMPTY_LIST,

        /**
         * Estado para cuando la vista se muestra con una lista de las horas disponibles
         */
        FILLED_LIST
    }

    /**
     * Obtiene una lista de horas a partir de una fecha de inicio, un intervalo de tiempo y una
     * número de intervalos a sumar a la fecha de inicio
     * @param startDate Fecha de inicio
     * @param intervalMinutes Intervalo de tiempo
     * @param numIntervals Número de intevalos de tiempo a sumar
     * @return Lista de horas formateadas
     */
    private List<String> getHoursList(Date startDate, int intervalMinutes, int numIntervals)
    {
        // Lista de horas a devolver
        List<String> hours = new ArrayList<>();

        // Formateador de hora
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        // Instancia de calendario para obtener las horas a partir de los intervalos
        Calendar calendar = Calendar.getInstance();
        // Only the hour of startDate is kept. The minutes are zeroed just below and HH:mm drops
        // the seconds, so a start of 10:37 or 10:05 both give a list starting at 10:00.
        calendar.setTime(startDate);

        // Ponemos a cero los minutos, ya que siempre se empezará por las horas en punto xx:00
        calendar.set(Calendar.MINUTE, 0);

        // A numIntervals of zero or less gives an empty list. Calendar.add carries past midnight,
        // so 23:00 with 15 minutes and 9 slots ends at 01:00.
        for (int i = 0; i < numIntervals; i++)
        {
            // Añadimos la hora actual
            hours.add(simpleDateFormat.format(calendar.getTime()));

            // Sumamos el tiempo del intervalo a la fecha actual y volvemos a ejecutar el bucle
            calendar.add(Calendar.MINUTE, intervalMinutes);
        }

        return hours;
    }

    /**
     * Obtiene una instancia del Fragment
     * @return Fragment
     */
    public static PoiItvHoursSectionFragment newInstance()
    {
        return new PoiItvHoursSectionFragment();
    }

    /**
     * Actualiza las vistas en función del estado en el que se encuentre la vista
     * @param state Estado en el que se encuentra la vista
     */
    private void updateViewsBasedOnState(States state)
    {
        // The state is stored so setLoadingView can apply it again. It stays null until setContent
        // has run, so setLoadingView passes NOT_CONFIGURED_LIST until then. The widgets are used
        // unchecked, so onCreateView must have run.
        this.currentState = state;
        switch (state)
        {
            case NOT_CONFIGURED_LIST:
                // Configuramos el texto cuando la vista no está configurada correctamente
                subtitleTextView.setVisibility(View.GONE);
                // While loading, only the loading message shows and the list stays INVISIBLE so it
                // keeps its space. When not loading, only the reservation button shows.
                reservationButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                infoMessageTextView.setText(R.string.maps_poi_itv_loading_info_message);
                infoMessageTextView.setVisibility(isLoading ?
                        View.VISIBLE : View.GONE);
                hoursRecyclerView.setVisibility(isLoading ?
                        View.INVISIBLE : View.GONE);
                break;

            case EMPTY_LIST:
                // En el caso de que no haya ningún horario disponible
                subtitleTextView.setVisibility(View.VISIBLE);
                reservationButton.setVisibility(View.GONE);
                // The same message view shows either the loading text or the no-filter text,
                // chosen by isLoading.
                infoMessageTextView.setText(isLoading ?
                        R.string.maps_poi_itv_loading_info_message :
                        R.string.maps_poi_itv_no_filter_info_message);
                infoMessageTextView.setVisibility(View.VISIBLE);
                hoursRecyclerView.setVisibility(View.INVISIBLE);
                break;

            case FILLED_LIST:
                // En el caso de que si que haya algún horario disponible
                subtitleTextView.setVisibility(View.VISIBLE);
                reservationButton.setVisibility(View.GONE);
                infoMessageTextView.setVisibility(View.GONE);
                hoursRecyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    // region Ciclo de vida

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The activity is checked before the parent fragment, so the activity gets the events when
        // both implement Listener. If neither does, a ClassCastException is thrown.
        if(context instanceof Listener)
        {
            listener = (Listener) context;
        }
        else if(getParentFragment() instanceof Listener)
        {
            listener = (Listener) getParentFragment();
        }
        else
        {
            throw new ClassCastException("La clase " + (context != null ? context.toString() : "") + " debe implementar la interfaz Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Recuperamos la vista y mostramos la información asociada a esta sección
        if(view != null)
        {
            // The inflated view is kept for the life of this instance. Widgets and adapter are
            // built once, and later calls return the same view with its last state.
            return view;
        }
        view = inflater.inflate(R.layout.fragment_poi_itv_hours_section, container, false);


        // Información adicional a mostrar a la izquierda
        subtitleTextView = view.findViewById(R.id.subtitle_textView);
        // Mensaje de información
        infoMessageTextView = view.findViewById(R.id.info_message_textView);

        // Configuración de la lista de botones de horas
        hoursRecyclerView = view.findViewById(R.id.recyclerView);

        // Adaptador de la lista
        hoursAdapter = new HorizontalTagsAdapter(getContext(),this, hours, availableHours);
        // The adapter holds the hours and availableHours lists themselves. Both are final and are
        // refilled in place, and each change needs a notify.
        hoursRecyclerView.setAdapter(hoursAdapter);

        // Configuración del layout Manager
        hoursLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        hoursRecyclerView.setLayoutManager(hoursLayoutManager);

        // Configuración de los botones
        reservationButton = view.findViewById(R.id.reservation_button);
        reservationButton.setOnClickListener(view1 -> {
            // The listener is cleared in onDetach, so clicks after detaching are ignored.
            if(this.listener != null)
            {
                this.listener.onItvsButtonClick();
            }
        });

        return view;
    }

    @Override
    public void onDetach()
    {
        listener = null;
        super.onDetach();
    }

    // endregion

    // region HorizontalTagsAdapter.Listener

    @Override
    public void onItemClick(String item)
    {
        if (listener != null)
        {
            listener.onItvHourSelected(item);
        }
    }

    // endregion

    // region API

    /**
     * Añade los datos necesarios para configurar la primera lista llegada
     */
    public void setContent(List<String> filteredHours, Date startDate, int intervalMinutes,
                           int numIntervals)
    {

        // A non-empty filter gives FILLED_LIST. Zero intervals with zero minutes gives
        // NOT_CONFIGURED_LIST and leaves isLoading unchanged. Anything else gives EMPTY_LIST with
        // hours keeping its old entries behind the hidden list. hoursAdapter is used unchecked, so
        // onCreateView must run first.
        if(filteredHours != null && !filteredHours.isEmpty())
        {
            // Si se ha enviado un filtro para las horas entonces significa que existen horas que se
            // tienen que filtrar
            isLoading = false;

            // Se actualizan las horas que cumplen los filtros
            availableHours.clear();
            availableHours.addAll(filteredHours);

            // Se actualizan todas las horas a mostrar en el listado
            hours.clear();
            hours.addAll(getHoursList(startDate, intervalMinutes,  numIntervals));

            // Notificamos al listado que se han cambiado las horas a mostrar
            hoursAdapter.notifyDataSetChanged();

            // Actualizamos las vistas
            updateViewsBasedOnState(States.FILLED_LIST);
        }
        else if(intervalMinutes == 0 && numIntervals == 0)
        {
            // Si no se envían las horas ni la configuración se indica que no se ha cargado
            updateViewsBasedOnState(States.NOT_CONFIGURED_LIST);
        }
        else
        {
            // Si se ha enviado el número de intervalos de tiempo que tienen que aparecer pero no ha
            // llegado un array de text no se muestran ninguna hora
            isLoading = false;

            // Actualizamos las vistas
            updateViewsBasedOnState(States.EMPTY_LIST);
        }
    }

    /**
     * Configura la vista para que muestre un mensaje que indique que los datos se están cargando
     * @param isEnabled True si la vista se encuentra actualmente cargando
     */
    public void setLoadingView(boolean isEnabled)
    {
        // Only the flag changes here. The visible state is rebuilt from currentState.
        isLoading = isEnabled;

        // Actualizamos las vistas a partir del estado actual
        updateViewsBasedOnState(currentState != null ? currentState : States.NOT_CONFIGURED_LIST);
    }

    /**
     * Configura la visibilidad de la vista en función de si se muestra o no
     * @param value True si se quiere mostrar la vista o false si se quiere ocultar
     */
    public void setVisibility(boolean value)
    {
        // Before onCreateView there is no view, so this does nothing. GONE makes the hidden
        // section take no space.
        if(view != null)
        {
            view.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    // endregion

}
