/*
 * Lets the user pick a vehicle or a zone tariff and returns the choice to the screen that opened
 * it. onCreate reads a filter type, a JSON candidate list and the current JSON selection from the
 * intent. It fills either the vehicle fragment or the tariff list, then shows the part that
 * matches the filter. Picking an entry stores it in selectedItem and calls returnResult, which
 * sends it back as JSON and leaves the screen. filterType and gson must be set before the JSON
 * helpers run, since those helpers pick the Gson target type from filterType. Vehicle results that
 * arrive in onActivityResult update the cache and the fragment.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterZoneORA;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasOra;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.VehicleDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.SimpleSelectionListAdapter;
import com.dalvonex.appmovil.plataformaServicios.fragments.VehicleListFragment;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.uiModels.SelectableListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PurchaseFilterActivityOra extends BaseActivity implements SimpleSelectionListAdapter.Listener, VehicleListFragment.Listener {

    //region Constants definitions

    public static final String SCREEN_TITLE = "screenTitle";
    public static final String ITEMS_LIST = "itemsList";
    public static final String FILTER_TYPE = "filterType";
    public static final String SELECTED_ITEM = "selectedItem";

    /**
     * These are the values for FILTER_TYPE. The switches compare them exactly, case included,
     * while onCreate tests VEHICLE_FILTER_KEY ignoring case.
     */
    public static final String VEHICLE_FILTER_KEY = "vehicleKey";
    public static final String SECTION_FILTER_KEY = "sectionKey";
    public static final String ZONE_FILTER_KEY = "zoneKey";

    //endregion

    //region Variables definitions
    private List<Object> items = new ArrayList<>();

    private Gson gson;

    /**
     * Empty when the intent has no FILTER_TYPE or no extras. An empty value matches no switch
     * case, so nothing is decoded and the header and both views keep their layout defaults.
     */
    private String filterType;
    /**
     * Holds the decoded Vehicle or ParkingmeterZoneORA, or null; returnResult serialises whatever
     * it holds.
     */
    private Object selectedItem;

    //endregion

    //region Views nd UI related definitions
    private ViewGroup rootLayout;
    private TextView filterTextView;

    private TextView headerTextView;
    private ViewGroup vehiclesLayout;
    private VehicleListFragment vehiclesFragment;

    private RecyclerView selectableListRecyclerView;
    private LinearLayoutManager selectableListlayoutManager;
    private SimpleSelectionListAdapter selectableListAdapter;
    /**
     * loadSelectableListContent fills this list before onCreate builds the adapter over it, so the
     * adapter starts with its rows already present.
     */
    private final List<SelectableListItem> selectableItems = new ArrayList<>();

    //endregion

    //region Activity methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_parkingmeter_filter);
        this.selectedMenuOption = MenuOptions.HOME;

        // Uses the caller's SCREEN_TITLE when given, otherwise the default filter title.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(SCREEN_TITLE)) {
            setToolbarTitle(getString(R.string.ParkingmeterFilterActivityTitle));
        } else {
            setToolbarTitle(getIntent().getExtras().getString(SCREEN_TITLE, getString(R.string.ParkingmeterFilterActivityTitle)));
        }

        // Must exist before loadSelectedItem and the list loaders below, which decode with it.
        gson = new Gson();

        vehiclesFragment = VehicleListFragment.newInstance();
        vehiclesFragment.setCheckValidVehicles(false);
        vehiclesFragment.updateAddVehicleVisibility(true);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();

            filterType = bundle.getString(FILTER_TYPE, "");
            TrackableActivity.tolog("LISTA FILTER  " + filterType);

            // The selection is decoded before the lists, so the fragment and the adapter can be
            // told which entry is current.
            loadSelectedItem(bundle.getString(SELECTED_ITEM, ""));

            if (filterType.equalsIgnoreCase(VEHICLE_FILTER_KEY)) {
                loadVehiclesListContent(bundle.getString(ITEMS_LIST, ""));
            } else {
                loadSelectableListContent(bundle.getString(ITEMS_LIST, ""));
            }
        } else {
            filterType = "";
            selectedItem = null;
        }

        rootLayout = findViewById(R.id.root_layout);

        filterTextView = findViewById(R.id.toolbar_filter_textView);
        // Tapping the toolbar filter text returns the current selection unchanged.
        filterTextView.setOnClickListener(v -> returnResult());

        headerTextView = findViewById(R.id.header_textView);

        vehiclesLayout = findViewById(R.id.vehicles_fragment_layout);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        // The fragment is attached whatever the filter; updateViewsVisibilityBasedOnFilter hides
        // its container when it is not needed.
        trans.replace(vehiclesLayout.getId(), vehiclesFragment);
        trans.commit();

        selectableListRecyclerView = findViewById(R.id.button_list_recyclerView);
        selectableListAdapter = new SimpleSelectionListAdapter(this, this, selectableItems, null, R.layout.simple_selection_list_item);
        // In zone mode selectedItem is the ParkingmeterZoneORA decoded from SELECTED_ITEM;
        // otherwise it is a Vehicle or null.
        selectableListAdapter.setSelectedItemFromModel(selectedItem);
        selectableListRecyclerView.setAdapter(selectableListAdapter);
        //Aquí el layout manager
        selectableListlayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        selectableListRecyclerView.setLayoutManager(selectableListlayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        Drawable dividerDrawable = getResources().getDrawable(R.drawable.recyclerview_divider_small);
        dividerDrawable.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
        divider.setDrawable(dividerDrawable);
        selectableListRecyclerView.addItemDecoration(divider);

        updateViewsVisibilityBasedOnFilter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with extras are handled, and a result without VEHICLE_KEY
        // changes nothing.
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();

            List<Vehicle> vehicles = cache.getVehicles();
            // A missing cached list becomes an empty one, so the edit below can still be applied.
            if (vehicles == null) vehicles = new ArrayList<>();

            // Modify selected vehicle if it is new, replace it if it exists or needs to be deleted
            if (bundle.containsKey(VehicleDetailsActivity.VEHICLE_KEY)) {
                // remove, contains and indexOf use Vehicle.equals. An edited vehicle that equals a
                // listed one replaces it at the same index, and an unmatched one is appended. When
                // DELETE_FLAG is present, whatever its value, the matching entry is removed.
                Vehicle vehicle = new Gson().fromJson(bundle.getString(VehicleDetailsActivity.VEHICLE_KEY), Vehicle.class);
                if (bundle.containsKey(VehicleDetailsActivity.DELETE_FLAG)) {
                    vehicles.remove(vehicle);
                } else {
                    if (vehicles.contains(vehicle)) {
                        vehicles.set(vehicles.indexOf(vehicle), vehicle);
                    } else {
                        vehicles.add(vehicle);
                    }
                }

                // Refresh cache and list
                cache.setVehicles(vehicles);
                if (vehiclesFragment != null) {
                    vehiclesFragment.updateContent(vehicles, selectedItem instanceof Vehicle ? (Vehicle) selectedItem : null);
                }
            }
        }
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.PurchaseFilterActivity_trackingName);
    }

    //endregion

    //region VehicleList methods

    private void loadVehiclesListContent(String jsonVehiclesList) {
        // Entries that are not Vehicle objects are dropped, and the fragment gets the selection
        // only if it is a Vehicle.
        List<Vehicle> vehicles = new ArrayList<>();
        buildItemsListFromJson(jsonVehiclesList);
        for (Object o : items) {
            if (o instanceof Vehicle) {
                vehicles.add((Vehicle) o);
            }
        }

        if (vehiclesFragment != null) {
            vehiclesFragment.updateContent(vehicles, selectedItem instanceof Vehicle ? (Vehicle) selectedItem : null);
        }
    }

    @Override
    public void notifySelectedVehicle(Vehicle vehicle) {
        // Identity check: selecting the exact instance already stored does nothing. Any other
        // non-null vehicle becomes the selection and closes the screen at once.
        if (vehicle != null && this.selectedItem != vehicle) {
            this.selectedItem = vehicle;
            returnResult();
        }
    }

    @Override
    public void notifyIncompleteVehicleClick(Vehicle vehicle) {
        Bundle bundle = new Bundle();
        // The details screen receives the incomplete vehicle as JSON under VEHICLE_KEY.
        bundle.putString(VehicleDetailsActivity.VEHICLE_KEY, new Gson().toJson(vehicle));
        NavigationHandler.startActivityAnimated(this, VehicleDetailsActivity.class, bundle, false, true);
    }

    //endregion

    //region ParkingmeterZoneORA list methods
    private void loadSelectableListContent(String jsonItemsList) {
        // Only the zone filter yields a Gson type, so for sections items keep their earlier
        // content, which starts empty. Each zone expands into one row per tariff; for example, two
        // zones with three and one tariffs give four rows.
        buildItemsListFromJson(jsonItemsList);

        selectableItems.clear();
        for (Object item : items) {
            if (item instanceof ParkingmeterZoneORA) {
                ParkingmeterZoneORA zone = (ParkingmeterZoneORA) item;
                ArrayList<TarifasOra> zoneTarifas = zone.getTarifas();
                for (int i = 0; i < zoneTarifas.size(); i++) {
                    TarifasOra tarifaOra = zoneTarifas.get(i);
                    // All rows of one zone share the same zone object as their model, and each row
                    // carries its tariff as the tag.
                    SelectableListItem listItem = new SelectableListItem(tarifaOra.getDescripcion(), null, null, zone);
                    selectableItems.add(listItem);
                    listItem.settag(tarifaOra);
                }
            }
        }
    }

    @Override
    public void onItemSelected(int position, SelectableListItem item) {
        if (item != null) {
            // The chosen tariff is stored on the zone, so the JSON result carries it. Because rows
            // share zone objects, this changes the zone that every sibling row points to.
            ParkingmeterZoneORA zone = (ParkingmeterZoneORA) item.getModel();
            TarifasOra tarifaOraSelected = (TarifasOra) item.getTag();
            if (zone != null && tarifaOraSelected != null) {
                zone.setZoneOraTarifaSelection(tarifaOraSelected);
                item.setModel(zone);
            }
            // selectedItem becomes the row's model even when the zone or the tariff was missing.
            this.selectedItem = item.getModel();
            returnResult();
        }
    }
    //endregion

    //region Activity logic methods
    private void loadSelectedItem(String jsonSelectedItem) {
        // Only the zone and vehicle filters decode a selection. Other types leave selectedItem
        // unchanged, and it is still null when this runs from onCreate.
        switch (filterType) {
            case ZONE_FILTER_KEY:
                selectedItem = gson.fromJson(jsonSelectedItem, ParkingmeterZoneORA.class);
                break;
            case VEHICLE_FILTER_KEY:
                selectedItem = gson.fromJson(jsonSelectedItem, Vehicle.class);
            default:
        }
    }

    private void updateViewsVisibilityBasedOnFilter() {
        switch (filterType) {
            case VEHICLE_FILTER_KEY:
                headerTextView.setText(R.string.parkingmeter_filter_vehicles_header_text);
                vehiclesLayout.setVisibility(View.VISIBLE);
                selectableListRecyclerView.setVisibility(View.GONE);
                break;
            case SECTION_FILTER_KEY:
                headerTextView.setText(R.string.parkingmeter_filter_section_header_text);
                vehiclesLayout.setVisibility(View.GONE);
                selectableListRecyclerView.setVisibility(View.VISIBLE);
                break;
            case ZONE_FILTER_KEY:
                headerTextView.setText(R.string.parkingmeter_filter_zone_header_text);
                vehiclesLayout.setVisibility(View.GONE);
                selectableListRecyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    //endregion

    //region Generic methods
    private void returnResult() {
        // Reusing the launching intent sends its original extras back as well; putExtras adds
        // FILTER_TYPE and SELECTED_ITEM over them.
        Intent resultIntent = getIntent();
        if (resultIntent == null)
            resultIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putString(FILTER_TYPE, filterType);
        // Gson writes a null selection as the text "null".
        extras.putString(SELECTED_ITEM, gson.toJson(selectedItem));
        resultIntent.putExtras(extras);
        setResult(RESULT_OK, resultIntent);
        // The result is set before onBackPressed is called to leave the screen.
        onBackPressed();
    }

    /**
     * The Gson target type follows filterType. With no type, items keep their previous value. A
     * null decode result, as from the JSON "null", becomes an empty list so callers can iterate
     * it.
     */
    private void buildItemsListFromJson(String jsonItemsList) {
        Type type = null;
        switch (filterType) {
            case SECTION_FILTER_KEY:
                break;
            case ZONE_FILTER_KEY:
                type = new TypeToken<ArrayList<ParkingmeterZoneORA>>(){}.getType();
                break;
            case VEHICLE_FILTER_KEY:
                type = new TypeToken<List<Vehicle>>(){}.getType();
                break;
        }
        if (type != null) items = gson.fromJson(jsonItemsList, type);

        if (items == null) items = new ArrayList<>();
    }
    //endregion
}
