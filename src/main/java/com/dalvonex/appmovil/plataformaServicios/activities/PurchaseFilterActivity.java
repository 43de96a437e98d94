/*
 * Lets the user choose one vehicle, parking zone or parking section and returns that choice to the
 * calling screen as JSON. onCreate reads the filter type, the current selection and the candidate
 * list from Intent extras. The filter type picks the Gson type used to parse them. It also decides
 * whether the list appears in the embedded VehicleListFragment or in a RecyclerView of
 * SelectableListItem rows. Taps from either list reach notifySelectedVehicle or onItemSelected,
 * which store selectedItem and call returnResult to set RESULT_OK and close. onActivityResult
 * merges vehicles edited in VehicleDetailsActivity into the cache and refreshes the fragment.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.SimpleSelectionListAdapter;
import com.dalvonex.appmovil.plataformaServicios.fragments.VehicleListFragment;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterConfigBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterSectionBSM;
import com.dalvonex.appmovil.plataformaServicios.uiModels.SelectableListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PurchaseFilterActivity extends BaseActivity implements SimpleSelectionListAdapter.Listener,
        VehicleListFragment.Listener {

    // CONSTANTS
    public static final String ITEMS_LIST = "itemsList";
    public static final String SELECTED_ITEM = "selectedItem";
    public static final String FILTER_TYPE = "filterType";
    public static final String SCREEN_TITLE = "screenTitle";
    /**
     * Values expected under FILTER_TYPE. loadSelectedItem, buildItemsListFromJson and
     * updateViewsVisibilityBasedOnFilter switch on exact matches of these, while onCreate compares
     * the vehicle case with equalsIgnoreCase.
     */
    public static final String VEHICLE_FILTER_KEY = "vehicleKey";
    public static final String ZONE_FILTER_KEY = "zoneKey";
    public static final String SECTION_FILTER_KEY = "sectionKey";

    // VIEWS
    private ViewGroup rootLayout;
    private TextView headerTextView;
    private TextView filterTextView;
    private ViewGroup vehiclesLayout;
    private RecyclerView selectableListRecyclerView;

    // DATA
    private String filterType;
    private Gson gson;
    /**
     * Raw parsed models, replaced on each buildItemsListFromJson call; their class depends on
     * filterType.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * The current choice: a Vehicle, ParkingmeterConfigBSM, ParkingmeterSectionBSM or null. It is
     * parsed from SELECTED_ITEM on start and serialized back in returnResult.
     */
    private Object selectedItem;
    /**
     * Final because the adapter receives this same list instance; loadSelectableListContent fills
     * it before the adapter is built.
     */
    private final List<SelectableListItem> selectableItems = new ArrayList<>();
    private VehicleListFragment vehiclesFragment;
    private SimpleSelectionListAdapter selectableListAdapter;
    private LinearLayoutManager selectableListlayoutManager;

    // METHODS
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preparar la vista
        setContentView(R.layout.activity_maps_parkingmeter_filter);
        selectedMenuOption = MenuOptions.HOME;
        // The title comes from SCREEN_TITLE when that key is present; otherwise the default filter
        // title string is used.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(SCREEN_TITLE)) {
            String screenTitle = getIntent().getExtras().getString(SCREEN_TITLE, getString(R.string.ParkingmeterFilterActivityTitle));
            setToolbarTitle(screenTitle);
        } else {
            String screenTitle = getString(R.string.ParkingmeterFilterActivityTitle);
            setToolbarTitle(screenTitle);
        }

        // Crear un gson para parsear listas de elementos
        gson = new Gson();

        // Otras views
        vehiclesFragment = VehicleListFragment.newInstance();
        vehiclesFragment.setCheckValidVehicles(false);
        vehiclesFragment.updateAddVehicleVisibility(true);

        // Extraer la información pasada
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            // Tipo de filtro
            filterType = extras.getString(FILTER_TYPE, "");

            // Leer el item seleccionado
            loadSelectedItem(extras.getString(SELECTED_ITEM, ""));

            // Cargar el contenido de items seleccionables
            if (filterType.equalsIgnoreCase(VEHICLE_FILTER_KEY)) {
                loadVehiclesListContent(extras.getString(ITEMS_LIST, ""));
            } else {
                loadSelectableListContent(extras.getString(ITEMS_LIST, ""));
            }

        } else {
            // Without extras nothing is parsed, so selectableItems stays empty.
            filterType = "";
            selectedItem = null;
        }

        // Obtener referencias y preparar la vista
        rootLayout = findViewById(R.id.root_layout);
        filterTextView = findViewById(R.id.toolbar_filter_textView);
        // Tapping the toolbar filter text returns whatever selectedItem holds right now, which is
        // the incoming selection if nothing was tapped.
        filterTextView.setOnClickListener(v -> returnResult());

        headerTextView = findViewById(R.id.header_textView);
        vehiclesLayout = findViewById(R.id.vehicles_fragment_layout);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added for every filter type; updateViewsVisibilityBasedOnFilter later
        // decides whether its container is shown.
        transaction.add(vehiclesLayout.getId(), vehiclesFragment);
        transaction.commit();

        selectableListRecyclerView = findViewById(R.id.button_list_recyclerView);
        // The adapter gets the already filled selectableItems list, plus the parsed selection so
        // it can match that selection against the row models.
        selectableListAdapter = new SimpleSelectionListAdapter(this, this, selectableItems, null, R.layout.simple_selection_list_item);
        selectableListAdapter.setSelectedItemFromModel(selectedItem);
        selectableListRecyclerView.setAdapter(selectableListAdapter);
        selectableListlayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        selectableListRecyclerView.setLayoutManager(selectableListlayoutManager);
        DividerItemDecoration itemDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.recyclerview_divider_small);
        // The divider drawable is tinted lightest_grey with SRC_ATOP, so only its opaque pixels
        // take the colour.
        drawable.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
        itemDivider.setDrawable(drawable);
        selectableListRecyclerView.addItemDecoration(itemDivider);

        // Ajustar visibilidad de componentes a visualizar según el filtro
        updateViewsVisibilityBasedOnFilter();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Validar respuesta necesaria
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {

            // Obtener información de la respuesta
            Bundle extras = data.getExtras();
            // Starts from the cached vehicles, or from an empty list when the cache has none.
            List<Vehicle> yourVehicles = cache.getVehicles();
            if (yourVehicles == null)
                yourVehicles = new ArrayList<>();

            // Vehículo
            if (extras.containsKey(VehicleDetailsActivity.VEHICLE_KEY)) {
                // The returned vehicle arrives as JSON. The remove, contains and indexOf calls
                // below match it through Vehicle.equals.
                Vehicle selectedVehicle = new Gson().fromJson(extras.getString(VehicleDetailsActivity.VEHICLE_KEY), Vehicle.class);
                // Only the presence of DELETE_FLAG is checked, not its value.
                if (extras.containsKey(VehicleDetailsActivity.DELETE_FLAG)) {
                    yourVehicles.remove(selectedVehicle);
                } else {
                    // A known vehicle is replaced at its existing index, so the list order holds;
                    // an unknown one is appended at the end.
                    if (yourVehicles.contains(selectedVehicle))
                        yourVehicles.set(yourVehicles.indexOf(selectedVehicle), selectedVehicle);
                    else
                        yourVehicles.add(selectedVehicle);
                }

                // Reflejar los cambios en los vehículos guardados
                cache.setVehicles(yourVehicles);
                if (vehiclesFragment != null) {
                    // The selection is forwarded only when it is a Vehicle; otherwise the fragment
                    // gets null.
                    vehiclesFragment.updateContent(yourVehicles, (selectedItem instanceof Vehicle) ? (Vehicle) selectedItem : null);
                }
            }
        }
    }

    @Override
    public void notifyIncompleteVehicleClick(Vehicle incompleteVehicle) {

        // Abrir el detalle del vehículo para completar su información
        Bundle args = new Bundle();
        // The vehicle is sent as JSON under VEHICLE_KEY, the same key onActivityResult reads back.
        args.putString(VehicleDetailsActivity.VEHICLE_KEY, new Gson().toJson(incompleteVehicle));
        NavigationHandler.startActivityAnimated(this, VehicleDetailsActivity.class, args, false, true);

    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.PurchaseFilterActivity_trackingName);
    }

    @Override
    public void notifySelectedVehicle(Vehicle vehicle) {
        // This uses a reference comparison, so tapping the exact object already stored does
        // nothing, and a null vehicle is ignored.
        if (vehicle != null && selectedItem != vehicle) {
            // Si el vehiculo click es diferente nuevo vehiculo
            // lo mismo si no hay vehiculo previo y el ahora si hay.
            selectedItem = vehicle;
            returnResult();
        }
    }

    @Override
    public void onItemSelected(int position, SelectableListItem selectedElement) {

        // Almacenar el ítem seleccionado y regresar el resultado
        if (selectedElement != null) {
            // The row's model is the BSM object attached in loadSelectableListContent or
            // buildSectionItem.
            selectedItem = selectedElement.getModel();
            returnResult();
        }

    }

    // Auxiliary methods
    private void loadSelectableListContent(String json) {

        // Lleno la lista de elementos seleccionables
        buildItemsListFromJson(json);
        // Cleared first so that a repeated call does not duplicate rows.
        selectableItems.clear();
        for (Object object : items) {
            SelectableListItem selectableItem = null;
            // Only the two BSM classes produce rows; any other object in items is skipped.
            if (object instanceof ParkingmeterConfigBSM) {
                // Instanciar el objeto correcto
                ParkingmeterConfigBSM zoneBsm = (ParkingmeterConfigBSM) object;
                // A zone row shows only the zone value text and keeps the model for
                // onItemSelected.
                selectableItem = new SelectableListItem(zoneBsm.getZoneValue(this), null, null, zoneBsm);
            } else if (object instanceof ParkingmeterSectionBSM) {
                // Instanciar el objeto correcto
                ParkingmeterSectionBSM zoneSectionBsm = (ParkingmeterSectionBSM) object;
                selectableItem = buildSectionItem(zoneSectionBsm);
            }
            if (selectableItem != null)
                selectableItems.add(selectableItem);
        }

    }

    private void loadVehiclesListContent(String json) {

        List<Vehicle> vehicles = new ArrayList<>();
        // Only Vehicle instances are kept, so a list parsed for another filter type yields an
        // empty vehicle list.
        buildItemsListFromJson(json);
        for (Object object : items) {
            if (object instanceof Vehicle) {
                vehicles.add((Vehicle) object);
            }
        }
        if (vehiclesFragment != null) {
            vehiclesFragment.updateContent(vehicles, (selectedItem instanceof Vehicle) ? (Vehicle) selectedItem : null);
        }
    }

    private void loadSelectedItem(String json) {
        // When filterType is not one of the three keys, selectedItem keeps its previous value,
        // which is initially null.
        switch (filterType) {
            case VEHICLE_FILTER_KEY:
                selectedItem = gson.fromJson(json, Vehicle.class);
                break;

            case ZONE_FILTER_KEY:
                selectedItem = gson.fromJson(json, ParkingmeterConfigBSM.class);
                break;

            case SECTION_FILTER_KEY:
                selectedItem = gson.fromJson(json, ParkingmeterSectionBSM.class);
                break;

        }
    }

    private void buildItemsListFromJson(String json) {

        // Stays null for an unknown filter type, which leaves items as it was; it starts as an
        // empty list.
        Type type = null;
        switch (filterType) {
            case VEHICLE_FILTER_KEY:
                type = new TypeToken<List<Vehicle>>() {
                }.getType();
                break;

            case ZONE_FILTER_KEY:
                type = new TypeToken<List<ParkingmeterConfigBSM>>() {
                }.getType();
                break;

            case SECTION_FILTER_KEY:
                type = new TypeToken<List<ParkingmeterSectionBSM>>() {
                }.getType();
                break;

        }
        if (type != null)
            items = gson.fromJson(json, type);

        // Instanciar una lista vacía en caso que no pudiera parsear la original
        if (items == null)
            items = new ArrayList<>();
    }

    private void returnResult() {

        // Obtener objeto de extras de la actividad de retorno
        Intent data = getIntent();
        if (data == null)
            data = new Intent();

        // Agregar extras y regresar el resultado
        Bundle extras = new Bundle();
        extras.putString(FILTER_TYPE, filterType);
        // Gson writes a null selection as the JSON literal null.
        extras.putString(SELECTED_ITEM, gson.toJson(selectedItem));
        data.putExtras(extras);
        setResult(Activity.RESULT_OK, data);

        // Cerrar la pantalla
        onBackPressed();

    }

    /**
     * Shows exactly one of the two containers per known filter type and sets its header text. For
     * an unknown type, every view keeps its layout default.
     */
    private void updateViewsVisibilityBasedOnFilter() {
        switch (filterType) {
            case VEHICLE_FILTER_KEY:
                headerTextView.setText(R.string.parkingmeter_filter_vehicles_header_text);

                vehiclesLayout.setVisibility(View.VISIBLE);
                selectableListRecyclerView.setVisibility(View.GONE);
                break;

            case ZONE_FILTER_KEY:
                headerTextView.setText(R.string.parkingmeter_filter_zone_header_text);

                vehiclesLayout.setVisibility(View.GONE);
                selectableListRecyclerView.setVisibility(View.VISIBLE);
                break;

            case SECTION_FILTER_KEY:
                headerTextView.setText(R.string.parkingmeter_filter_section_header_text);

                vehiclesLayout.setVisibility(View.GONE);
                selectableListRecyclerView.setVisibility(View.VISIBLE);
                break;

        }
    }

    public SelectableListItem buildSectionItem(ParkingmeterSectionBSM parkingSection) {
        // The title falls back to the configuration id when there is no segment. The schedule and
        // amount descriptions fill the right-hand texts and are null when absent. Unlike zone
        // rows, the five-argument constructor is used, with the fourth argument null.
        String title = (parkingSection.getSegment() != null) ? parkingSection.getSegment().getDescription() : parkingSection.getConfigurationId();
        String topRightText = (parkingSection.getSchedule() != null) ? parkingSection.getSchedule().getDescription() : null;
        String bottomRightText = (parkingSection.getAmount() != null) ? parkingSection.getAmount().getDescription() : null;
        return new SelectableListItem(title, topRightText, bottomRightText, null, parkingSection);
    }
}
