package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.LinkableListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.DividerItemDecoratorByD;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiOpeningHours;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiOpeningHoursRange;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PoiOpeningHoursSectionFragment extends Fragment
{

    public interface Listener
    {
        /**
         * Se notifica cuando se pulsa al view de la parte superior de la vista. El evento onClick que
         * se notifica es el mismo que el de mostrar los detalles
         * @param showDetails True si se quiere mostrar los detalles de la sección y false si no se
         *                    quiere mostrar los detalles
         */
        void onExpandableSectionClick(boolean showDetails);

    }

    // Vista de la sección a mostrar
    private View view;

    // Vista de la parte superior de la sección
    private View clickableTopSectionView;

    // Texto principal
    private TextView titleTextView;

    // Texto secundario
    private TextView subtitleTextView;

    // Flecha que indica que la vista se puede expandir y colapsar
    private ImageView arrowImageView;

    // ViewGroup que contiene los datos de la sección que se habilitan cuando se pulsa
    private Group detailsViewGroup;

    // RecyclerView que muestra el listado de horarios
    private RecyclerView recyclerView;
    // Adapter con el contenido de horario a mostrar
    private LinkableListAdapter adapter;
    // Layout Manager para manejar correctamente la lista de horarios
    private LinearLayoutManager layoutManager;

    // Lista de todos los horarios
    private final List<ByDPoiOpeningHours> openingHoursList = new ArrayList<>();

    // Listado de datos a mostrar en el adapter del listado
    private final List<LinkableListItem> items = new ArrayList<>();

    // Listener que notifica los eventos de cambios en la sección
    private Listener listener;

    // Indica si los detalles de la sección se están mostrando o no
    private boolean showDetails = false;

    /**
     * Convierte una lista de objetos de tipo ByDPoiOpeningHours a una lista de objetos de tipo
     * LinkableListItem
     * @param openingHoursList Lista de datos con la información en formato ByDPoiOpeningHours
     * @return Lista de datos con la información en formato LinkableListItem. Podrá aparecer vacía
     * en el caso de que se le haya enviado una lista de entrada vacía
     */
    private List<LinkableListItem> formatOpeningHours(List<ByDPoiOpeningHours> openingHoursList)
    {
        // Lista de datos a devolver
        List<LinkableListItem> openingHours = new ArrayList<>();

        // One item per schedule, in the same order. Empty input gives an empty list.
        for(int i = 0; i < openingHoursList.size(); i++)
        {
            ByDPoiOpeningHours currentOpeningHours = openingHoursList.get(i);

            openingHours.add(new LinkableListItem(currentOpeningHours.toFormattedString(
                    getContext())));
        }

        return openingHours;
    }

    /**
     * Obtiene una instancia del Fragment
     * @return Fragment
     */
    public static PoiOpeningHoursSectionFragment newInstance()
    {
        return new PoiOpeningHoursSectionFragment();
    }

    /**
     * Actualiza el texto secundario de la sección en función del estado en el que se encuentra el
     * punto de interés
     * @param state Estado actual del punto de interés
     * @param currentRange Horario actual del punto de interés dentro de la fecha actual
     */
    private void updateSubtitleTextBasedOnState(ByDPoiOpeningHours.State state,
                                                ByDPoiOpeningHoursRange currentRange)
    {
        // When closed with no current range, only the next day is checked: now plus one day,
        // taking that day's first range. If that day has no ranges, the range stays null and the
        // subtitle is cleared.
        if(currentRange == null && state == ByDPoiOpeningHours.State.CLOSED)
        {
            // En el caso de que el estado sea cerrado y el rango enviado sea nulo, se va
            // a procesar el rango de horas correspondiente para el día siguiente
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);

            // Obtenemos la lista de todos los horarios para el día siguiente
            List<ByDPoiOpeningHoursRange> openingHoursRangesList =
                    ByDPoiOpeningHours.getOpeningHoursRangesList(calendar.getTime(), openingHoursList);

            if(openingHoursRangesList != null && !openingHoursRangesList.isEmpty())
            {
                // Si la lista contiene algún horario, se obtiene el primero de la lista
                currentRange = openingHoursRangesList.get(0);
            }
        }

        // OPEN and CLOSED_SOON show the range's closing hour. CLOSED and OPEN_SOON show its
        // opening hour. Any state with a null range, DO_NOT_CLOSE included, clears the subtitle.
        if(getContext() != null && subtitleTextView != null && currentRange != null)
        {
            // Configuramos el texto secuandario en base al estado del POI
            switch (state)
            {
                case OPEN:
                case CLOSED_SOON:
                    ViewUtils.setTextViewText(subtitleTextView,
                            getContext().getString(R.string.opening_hours_subtitle_close,
                                    currentRange.getFinishHour()));
                    break;

                case CLOSED:
                case OPEN_SOON:
                    ViewUtils.setTextViewText(subtitleTextView,
                            getContext().getString(R.string.opening_hours_subtitle_open,
                                    currentRange.getStartHour()));
                    break;

                case DO_NOT_CLOSE:
                    ViewUtils.setTextViewText(subtitleTextView,
                            getContext().getString(R.string.opening_hours_subtitle_do_not_close));
                    break;
            }
        }
        else
        {
            ViewUtils.setTextViewText(subtitleTextView, null);
        }
    }

    /**
     * Actualiza el texto principal de la sección en función del estado en el que se encuentra el
     * punto de interés
     * @param state Estado actual del punto de interés
     */
    private void updateTitleTextBasedOnState(ByDPoiOpeningHours.State state)
    {
        // OPEN and DO_NOT_CLOSE share dark aquamarine, CLOSED is dark red, and both "soon" states
        // are orange. With no context or view, the title is cleared.
        if(getContext() != null && titleTextView != null)
        {
            // Configuramos el texto en base al estado del POI
            switch (state)
            {
                case OPEN:
                    ViewUtils.setTextViewText(titleTextView,
                            getContext().getString(R.string.opening_hours_state_open));
                    titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.agua_marina_dark));
                    break;

                case CLOSED:
                    ViewUtils.setTextViewText(titleTextView,
                            getContext().getString(R.string.opening_hours_state_closed));
                    titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red));
                    break;

                case CLOSED_SOON:
                    ViewUtils.setTextViewText(titleTextView,
                            getContext().getString(R.string.opening_hours_state_close_soon));
                    titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.quantum_orange800));
                    break;

                case OPEN_SOON:
                    ViewUtils.setTextViewText(titleTextView,
                            getContext().getString(R.string.opening_hours_state_open_soon));
                    titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.quantum_orange800));
                    break;

                case DO_NOT_CLOSE:
                    ViewUtils.setTextViewText(titleTextView,
                            getContext().getString(R.string.opening_hours_state_do_not_close));
                    titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.agua_marina_dark));
                    break;
            }
        }
        else
        {
            ViewUtils.setTextViewText(titleTextView, null);
        }
    }

    /**
     * Actualiza todas las vistas a partir de los nuevos datos recibidos en la configuración
     */
    private void updateViews()
    {
        // Obtenemos la fecha actual en función de la hora
        Date date = new Date();

        // Buscamos si es el momento presente forma parte de alguno de los rangos de horario
        // definidos
        ByDPoiOpeningHoursRange currentRange = ByDPoiOpeningHours.getOpeningHoursCurrentRange(date,
                ByDPoiOpeningHours.getOpeningHoursRangesList(date, openingHoursList));

        // Obtenemos el estado actual del POI con respecto a sus horas de apertura en función de la
        // fecha y horario actuales
        ByDPoiOpeningHours.State state =
                ByDPoiOpeningHours.getStateForOpeningHoursRange(date, currentRange);

        // Actualizamos el texto principal de la sección
        updateTitleTextBasedOnState(state);

        // Actualizamos el texto secundario de la sección
        updateSubtitleTextBasedOnState(state, currentRange);

        // With no schedules, items keeps its previous entries and only the list is hidden.
        // recyclerView and adapter are used without checks, so this needs onCreateView to have
        // run.
        if(openingHoursList.isEmpty())
        {
            // Si no hay ningún horario asociado a este POI se oculta del listado
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            // En el caso de que haya algún horario a mostrar se procesa y se muestra el listado
            items.clear();
            // items is refilled in place because the adapter holds this same list.
            items.addAll(formatOpeningHours(openingHoursList));
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Actualizamos la vista que muestra los detalles para que quede definido por el usuario
        showDetailsView(showDetails);
    }

    // region Ciclo de vida

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The parent fragment takes priority over the activity. If neither implements Listener, a
        // ClassCastException is thrown.
        if(getParentFragment() instanceof Listener)
        {
            listener = (Listener) getParentFragment();
        }
        else if(context instanceof Listener)
        {
            listener = (Listener) context;
        }
        else
        {
            throw new ClassCastException("La clase " + context.toString() + " debe implementar la " +
                    "interfaz Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Recuperamos la vista y mostramos la información asociada a esta sección
        if(view != null)
        {
            // The view is cached per instance, so the setup below and the first updateViews run
            // only once.
            return view;
        }
        view = inflater.inflate(R.layout.fragment_poi_opening_hours_section, container, false);

        // Vista de la parte superior de la sección
        clickableTopSectionView = view.findViewById(R.id.clickable_top_section_View);
        // Each tap flips the stored expanded state. The listener is told through showDetailsView.
        clickableTopSectionView.setOnClickListener(view1 -> showDetailsView(!showDetails));

        // Texto principal
        titleTextView = view.findViewById(R.id.title_textView);
        // Texto secundario
        subtitleTextView = view.findViewById(R.id.subtitle_textView);
        // Flecha que indica que la vista se puede expandir y colapsar
        arrowImageView = view.findViewById(R.id.arrow_imageView);

        // ViewGroup que contiene los datos de la sección que se habilitan cuando se pulsa
        detailsViewGroup = view.findViewById(R.id.details_group);

        // RecyclerView que muestra el listado de horarios
        recyclerView = view.findViewById(R.id.recyclerView);

        // Adaptador para la lista
        adapter = new LinkableListAdapter(getContext(), R.layout.poi_opening_hours_list_item, items);
        recyclerView.setAdapter(adapter);

        // Configuración del layout Manager
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);

        // The divider decoration is added only when a context is available.
        if(getContext() != null)
        {
            // Configuramos el decorador para la lista de resultados para que aparezca siempre entre
            // dos vistas y se omita el último separador
            Drawable divider = getContext().getResources().getDrawable(R.drawable.recyclerview_divider_small);
            // In SRC mode the filter colour replaces the drawable's own pixels, so the divider is
            // drawn entirely in the translucent colour.
            divider.setColorFilter(getContext().getResources().getColor(R.color.translucent_dark_10p), PorterDuff.Mode.SRC);
            DividerItemDecoratorByD dividerItemDecorator = new DividerItemDecoratorByD(getContext(), DividerItemDecoration.VERTICAL);
            // Dividers appear only between rows, never after the last one.
            dividerItemDecorator.setShowInLastItem(false);
            dividerItemDecorator.setDrawable(divider);
            recyclerView.addItemDecoration(dividerItemDecorator);
        }

        // Deshabilitamos el scroll anidado de la lista
        recyclerView.setNestedScrollingEnabled(false);

        // This lays out the current data and applies showDetails again, so the details group
        // starts in the stored expanded state.
        updateViews();

        return view;
    }

    @Override
    public void onDetach()
    {
        listener = null;
        super.onDetach();
    }

    // endregion

    // region Api

    /**
     * Configura el contenido de la vista
     * @param openingHours Lista de horarios durante toda la semana
     */
    public void setContent(List<ByDPoiOpeningHours> openingHours)
    {
        openingHoursList.clear();
        // openingHours must be non-null. Its entries are copied into this fragment's own list, so
        // later changes to the caller's list are not seen until the next call.
        openingHoursList.addAll(openingHours);
        updateViews();
    }

    /**
     * Configura la visibilidad de la vista en función de si se muestra o no
     * @param value True si se quiere mostrar la vista o false si se quiere ocultar
     */
    public void setVisibility(boolean value)
    {
        if(view != null)
        {
            view.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Muestra u oculta el contenido detallado de la vista
     * @param show True si se quiere mostrar el contenido y false si se quiere ocultar
     */
    public void showDetailsView(boolean show)
    {
        // This also runs when showDetails already equals show but the group's visibility
        // disagrees, as on the first call after inflation. In that case the group is corrected
        // without animating the arrow. detailsViewGroup must exist, so onCreateView must have run.
        if(showDetails != show || detailsViewGroup.getVisibility() != (show ? View.VISIBLE : View.GONE))
        {
            // Comprobamos que el estado anterior sea diferente del nuevo o que se encuentren
            // estados inconsistentes para realmente hacer el cambio de visibiidad

            if(listener != null)
            {
                // The listener is told of every real change, including these corrections, not only
                // user taps.
                listener.onExpandableSectionClick(show);
            }

            detailsViewGroup.setVisibility(show ? View.VISIBLE : View.GONE);
            if(showDetails != show)
            {
                // Si se ejecuta la animación únicamente en el caso de que el estado anterior sea
                // diferente al nuevo para evitar andimaciones con valores incorrectos
                RotateAnimation rotate = new RotateAnimation(
                        show ? 0 : -180, show ? -180 : 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );
                // fillAfter keeps the arrow at its final angle; without it the arrow snaps back.
                // The arrow turns 0 to -180 degrees when opening and back when closing, around its
                // centre, over 500 ms.
                rotate.setFillAfter(true);
                rotate.setInterpolator(new AccelerateDecelerateInterpolator());
                rotate.setDuration(500);
                arrowImageView.startAnimation(rotate);
            }
            // This is updated last so the checks above compare against the previous state.
            showDetails = show;
        }
    }

    // endregion
}
