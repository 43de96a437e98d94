/*
 * Runs a step-by-step picker for a vehicle inspection booking: a vehicle tab, a day tab and an
 * hour tab in a ViewPager, driven by callbacks from the three fragments. onCreate reads the
 * launching extras to pick one of three flows: choosing filter values to return to the caller,
 * booking at a given point of interest, or changing an existing reservation, which drops the
 * vehicle tab. Each fragment callback stores its choice in a shared field, relabels its tab and
 * advances the pager. The toolbar action stays disabled until vehicle, day and hour are all set.
 * It then returns the result, opens the purchase screen or sends the change request, depending on
 * the flow.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.CalendarFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.SimpleButtonListFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.VehicleListFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Reservation;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ReservationExtended;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.ConstraintLayoutUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ItvFilterActivity extends BaseActivity implements
        SimpleButtonListFragment.Listener,
        CalendarFragment.Listener,
        VehicleListFragment.Listener
{

    /**
     * Chosen once in onCreate from the extras present: a reservation extra gives
     * MODIFY_RESERVATION, a poi extra gives POI_RESERVATION, and anything else gives DEFAULT. It
     * then decides tab indices, toolbar text and what the action button does.
     */
    public enum FilterTypes{
        DEFAULT,
        MODIFY_RESERVATION,
        POI_RESERVATION
    }

    /**
     * Extra keys read in onCreate; VEHICLE_KEY, DAY_KEY and HOUR_KEY are also written back by
     * returnItvFilterResult, so a caller can pass a previous result straight back in.
     */
    public static final String INITIAL_STEP = "initialStep";
    public static final String VEHICLE_KEY = "vehicle";
    public static final String DAY_KEY = "day";
    public static final String HOUR_KEY = "hour";
    public static final String RESERVATION_KEY = "reservation";
    public static final String POI_KEY = "poi";

    /**
     * Substring looked for in the POI flag id; a match selects the first of the two catalog codes
     * in onCreate.
     */
    public static final String ITVVELESA_FLAG = "ITEVELESA";

    private int initialStep;
    /**
     * Highest tab index the user may jump to by tapping; updateTabsProgress raises it and uses it
     * to enable tab strip children, so tabs beyond it stay unclickable.
     */
    private int lastCompletedStep;

    private FilterTypes filterType;

    private FragmentStatePagerAdapter pagerAdapter;


    private Vehicle selectedVehicle;
    private Date selectedDay;
    private String selectedHour;
    private ByDPoi poi;


    private TextView toolbarActionTextView;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private ConstraintLayout headerLayout;

    private VehicleListFragment vehicleListFragment;
    private CalendarFragment calendarFragment;
    private SimpleButtonListFragment hoursFragment;
    /**
     * Parallel lists indexed by tab position, filled by addTabItem; tabsTitles holds the current
     * selection label or null, and tabsTitlesDefault holds the fixed label used when that entry is
     * null.
     */
    private List<Fragment> tabsFragments;
    private List<String> tabsTitles;
    private List<String> tabsTitlesDefault;
    private List<Integer> tabsIcons;
    private ViewPager viewPager;

    private Reservation reservation;

    private SimpleDateFormat dayDateFormat;

    /**
     * Null until onCreate sets one of two catalog codes from the POI flag; sent with the hours
     * query and passed on to the purchase screen.
     */
    public String catalog = null;

    /**
     * Only reachable when the vehicle tab exists, that is, outside the modify flow, so index 0 is
     * the vehicle tab and index 1 the day tab. A null vehicle clears the selection but keeps the
     * pager where it is.
     */
    @Override
    public void notifySelectedVehicle(Vehicle vehicle) {
        this.selectedVehicle = vehicle;
        if(vehicle != null){
            tabsTitles.set(0, vehicle.getRegistration().toUpperCase());
            viewPager.setCurrentItem(1,true);
        }
        updatetoolbarActionTextViewStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fires on either condition, reloading the vehicle list after the user returns from a
        // screen such as the vehicle details one opened by notifyIncompleteVehicleClick.
        if(resultCode == RESULT_OK || requestCode == 1234)
            doGetVehiclesCommunication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itv_filter);

        tolog("ITV oncreate ");

        // Any of the three extras branches can leave fields unset; selectedDay and selectedHour
        // then stay null, which keeps the action button disabled until the user picks them.
        Intent intent = getIntent();
        Bundle bundle = null;
        if(intent != null)
            bundle = getIntent().getExtras();


        if (bundle != null) {
            if (bundle.containsKey(RESERVATION_KEY)) {
                filterType = FilterTypes.MODIFY_RESERVATION;

                reservation  = new Gson().fromJson(bundle.getString(RESERVATION_KEY), Reservation.class);

                // The reservation only carries a vehicle id, so the full Vehicle is looked up in
                // the cached list with a case-insensitive match; if it isn't found,
                // selectedVehicle stays null and the save button can never enable.
                List<Vehicle> vehicles  = cache.getVehicles();

                if (vehicles != null && !cache.getVehicles().isEmpty()){
                    for (Vehicle v: vehicles){
                        if(v.getId().equalsIgnoreCase(reservation.getVehicleId())){
                            selectedVehicle = v;
                            break;
                        }
                    }
                }
                else selectedVehicle = null;

                initialStep = 0;
                this.poi = reservation.getEstablishment();
                lastCompletedStep = 0;

                tolog("ITV oncreate modification initialsteep"+initialStep);
            }
            else if(bundle.containsKey(POI_KEY)){
                filterType = FilterTypes.POI_RESERVATION;
                poi = new Gson().fromJson(bundle.getString(POI_KEY), ByDPoi.class);
            }
            else{
                filterType = FilterTypes.DEFAULT;
                // The last completed step follows from which values came in: an hour gives 2, a
                // day alone gives 1, nothing gives 0. Tapping a tab can only go up to that index.
                initialStep = bundle.containsKey(INITIAL_STEP) ? bundle.getInt(INITIAL_STEP) : 0;
                selectedVehicle = bundle.containsKey(VEHICLE_KEY) ? new Gson().fromJson(bundle.getString(VEHICLE_KEY), Vehicle.class) : null;
                selectedDay = bundle.containsKey(DAY_KEY) ? (Date) bundle.getSerializable(DAY_KEY) : null;
                selectedHour = bundle.getString(HOUR_KEY, null);
                if(selectedHour != null)
                    lastCompletedStep = 2;
                else if(selectedDay != null)
                    lastCompletedStep = 1;
                else lastCompletedStep = 0;
            }
        }
        else{
            initialStep = 0;
            filterType = FilterTypes.DEFAULT;
            lastCompletedStep = 0;
        }

        switch (filterType){
            case MODIFY_RESERVATION:
                setToolbarTitle(getString(R.string.ItvFilterModifyActivity));
                break;
            case POI_RESERVATION:
                setToolbarTitle(getString(R.string.ItvFilterPoiReservationActivity));
                break;
            default:
                setToolbarTitle(getString(R.string.ItvFilterActivity));
        }

        // Only a selection marker for the shared menu in the base activity; this screen is
        // highlighted under HOME.
        selectedMenuOption = MenuOptions.HOME;

        tabsFragments = new ArrayList<>();
        tabsTitlesDefault = new ArrayList<>();
        tabsTitles = new ArrayList<>();
        tabsIcons = new ArrayList<>();

        vehicleListFragment = VehicleListFragment.newInstance();
        calendarFragment = CalendarFragment.newInstance();
        hoursFragment = SimpleButtonListFragment.newInstance();

        // Tab labels for a chosen day use this short pattern, so a day renders like "05.03.24".
        dayDateFormat = new SimpleDateFormat("dd.MM.yy");

        // Tabs must be added before setupTabs, because the adapter count and the custom tab views
        // are read from these lists. Skipping the vehicle tab in the modify flow shifts the day
        // and hour tabs to indices 0 and 1.
        if(filterType != FilterTypes.MODIFY_RESERVATION)
            addTabItem(vehicleListFragment, getString(R.string.vehicle), selectedVehicle != null ? selectedVehicle.getRegistration() : null, R.drawable.car_icon_2);

        addTabItem(calendarFragment, getString(R.string.day), selectedDay != null ? dayDateFormat.format(selectedDay) : null, R.drawable.calendar_icon);
        addTabItem(hoursFragment, getString(R.string.hour), selectedHour, R.drawable.clock_icon_2);

        headerLayout = findViewById(R.id.header_layout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        toolbarActionTextView = findViewById(R.id.toolbar_action_textView);

        setupTabs();

        // The pager stays hidden while the shared-element enter transition runs and is shown once
        // it ends. The modify flow and the network callbacks also make it visible directly.
        viewPager.setVisibility(View.INVISIBLE);
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                viewPager.setVisibility(View.VISIBLE);
            }
        });

        toolbarActionTextView.setText(filterType == FilterTypes.MODIFY_RESERVATION ? R.string.save : R.string.continue_text);
        toolbarActionTextView.setOnClickListener(v -> {
            switch (filterType){
                case DEFAULT:
                    returnItvFilterResult();
                    break;
                case MODIFY_RESERVATION:
                    doModifyReservationCommunication();
                    break;
                case POI_RESERVATION:
                    continueReservationProccess();
                    break;
            }
        });
        // Selects the starting tab, pre-fills the fragments and colours the header.
        // updateTabsProgress also raises lastCompletedStep to initialStep, so a caller-supplied
        // step unlocks the tabs up to it.
        viewPager.setCurrentItem(initialStep,true);
        setDefaultValues();
        updateTabsProgress(initialStep);

        progressBar = findViewById(R.id.progressBar);

        // In the modify flow poi was already set from the reservation; this repeats that lookup
        // for cases where it is still null, before the catalog is chosen.
        if (poi == null && reservation != null)
            poi = reservation.getEstablishment();

        if (poi != null) {
            if(poi.getIdFlag() != null && poi.getIdFlag().contains(ITVVELESA_FLAG))
                catalog = "010101";
            else catalog = "1APER";
        }
        else catalog = "1APER";
        tolog("ITV catalog "+catalog);

        // Clearing the cache when no vehicle was preselected makes the list come from the server.
        // Otherwise the cached list is reused, and a fetch happens only when the cache holds none.
        if(filterType != FilterTypes.MODIFY_RESERVATION) {
            if(selectedVehicle == null)
                cache.clearVehicles();

            if (cache.getVehicles() != null)
                loadVehiclesInFragment(cache.getVehicles());
            else doGetVehiclesCommunication();
        }
        else{
            // The modify flow never loads vehicles, since the vehicle is fixed. It resets the
            // header progress, re-applies the starting tab and defaults, and shows the pager right
            // away instead of waiting for a vehicle fetch.
            if (reservation != null){
                tolog("ITV MODIFICAR RESERVA "+reservation);
                updateTabsProgress(0);
                viewPager.setCurrentItem(initialStep, true);
                setDefaultValues();
                updateTabsProgress(initialStep);
                viewPager.setVisibility(View.VISIBLE);

            }
        }

    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ItvFilterActivity_trackingName);
    }

    /**
     * Passes the current selection along so the fragment can mark it. The add-vehicle option is
     * shown only when app configuration exists and allows changing the registration number.
     */
    private void loadVehiclesInFragment(List<Vehicle> vehicles){
        vehicleListFragment.updateContent(vehicles, selectedVehicle);
        vehicleListFragment.updateAddVehicleVisibility(cache.getAppConfiguration() != null && cache.getAppConfiguration().canChangeRegistrationNumber());
    }

    /**
     * Receives the hour chosen in the hours fragment; nothing moves the pager because the hour tab
     * is the last one.
     */
    @Override
    public void notifySelectedItem(String item) {
        this.selectedHour = item;
        updatetoolbarActionTextViewStatus();
    }

    /**
     * Stores the day, relabels the day tab (index 0 in the modify flow, 1 otherwise) and moves to
     * the hour tab. In the POI and modify flows it also loads the free hours for the store, while
     * DEFAULT uses the fixed list from setDefaultValues.
     */
    @Override
    public void notifySelectedDay(Date date) {

        this.selectedDay = date;

        if(date != null){
            dayDateFormat = new SimpleDateFormat("dd.MM.yy");
            tabsTitles.set(filterType == FilterTypes.MODIFY_RESERVATION ? 0 : 1, dayDateFormat.format(date));
            viewPager.setCurrentItem(filterType == FilterTypes.MODIFY_RESERVATION ? 1 : 2,true);
            if(filterType == FilterTypes.POI_RESERVATION)
                doGetAvailableHoursCommunication(poi != null? poi.getIdStore():null);
            else if(filterType == FilterTypes.MODIFY_RESERVATION)
                doGetAvailableHoursCommunication(reservation != null && reservation.getEstablishment() != null ? reservation.getEstablishment().getIdStore():null);
        }
        updatetoolbarActionTextViewStatus();
    }

    /**
     * The second argument becomes the fallback label in tabsTitlesDefault, and the third, possibly
     * null, becomes the shown label in tabsTitles. The icon goes at the same index.
     */
    public void addTabItem(Fragment fragment, String title, String titleDefault, Integer drawable){
        tabsFragments.add(fragment);
        tabsTitlesDefault.add(title);
        tabsTitles.add(titleDefault);
        tabsIcons.add(drawable);
        tolog(" itv TABFRAGMENTTS ADD "+title);

    }

    private void setupTabs(){

        // Mode 1 is passed to the adapter constructor along with the fragment manager. Page titles
        // fall back to the default label whenever the current label for that position is null.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {
            @Override
            public int getCount() {
                return tabsFragments != null ? tabsFragments.size() : 0;
            }

            @Override
            public Fragment getItem(int position) {
                return position < tabsFragments.size() ? tabsFragments.get(position) : null;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return (tabsTitles.get(position) != null ? tabsTitles : tabsTitlesDefault).get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // Any tab selection, by tapping or by the pager moving, recolours the header through
        // updateTabsProgress.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabsProgress(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // This creates the TabLayout tabs from the adapter, so setCustomViews must run after it,
        // or getTabAt would return null and no custom view would be set.
        tabLayout.setupWithViewPager(viewPager);

        setCustomViews();
    }

    /**
     * Does nothing unless vehicle, day and store id are all known. The hours list is emptied and
     * the spinner shown before the request, so stale hours from an earlier day are never offered.
     */
    private void doGetAvailableHoursCommunication(String idStore){
        if(selectedVehicle != null && selectedDay != null && idStore != null){

            if(hoursFragment != null){
                hoursFragment.clearContent();
                hoursFragment.updateContent(new ArrayList<>());
                progressBar.setVisibility(View.VISIBLE);
            }

            // The query covers the selected day from 07:00:00 to 21:00:00. The date part carries
            // the 'T' separator, so it reads like "2024-03-05T07:00:00".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'");
            String dateInit = dateFormat.format(selectedDay)+"07:00:00";
            String dateEnd = dateFormat.format(selectedDay)+"21:00:00";

            String type = selectedVehicle.getType();
            String fuelType = selectedVehicle.getFuelType();


            MapsAPI mapsAPI = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
            Call<List<String>> call = mapsAPI.getItvHours(idStore, catalog, fuelType, type, dateInit, dateEnd);

            // Status codes 400, 500 and 503 are handed to BaseCallback along with the activity and
            // 0. informError below shows a dismissible notice for 400 and a screen-closing dialog
            // for any other code.
            call.enqueue(new BaseCallback<List<String>>(this, 0,
                    Arrays.asList(400, 500, 503)){
                @Override
                public void fail(@NonNull Call<List<String>> call, Throwable t) {
                    Common_operations.showCloseActivityDialog(ItvFilterActivity.this, getString(R.string.external_service_error_itv_hours_text));
                }

                @Override
                public void informError(int code, String message) {
                    super.informError(code, message);
                    if(code == 400) {
                        progressBar.setVisibility(View.GONE);
                        dialog.setMessages(getString(R.string.maps_poi_itv_no_available_hours_in_filter_info_message), getString(R.string.accept), null);
                        dialog.show();
                    }
                    else Common_operations.showCloseActivityDialog(ItvFilterActivity.this, getString(R.string.external_service_error_itv_hours_text));
                }

                @Override
                public void success(@NonNull Call<List<String>> call, @NonNull Response<List<String>> response) {
                    List<String> list = response.body();

                    progressBar.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);

                    // An empty or missing list counts as no availability: the same notice as a 400
                    // is shown, and confirming it returns the user to the day tab to pick another
                    // date.
                    if (response.errorBody() == null && response.isSuccessful() && list != null && !list.isEmpty()) {

                        if (hoursFragment != null)
                            hoursFragment.updateContent(list);
                    } else {
                        dialog.setMessages(getString(R.string.maps_poi_itv_no_available_hours_in_filter_info_message), getString(R.string.accept), null);
                        dialog.show();
                    }
                }

                // Shared by the 400 and empty-list cases; on confirm it sends the pager back to
                // the day tab, whose index depends on whether the vehicle tab exists.
                private final NotificationDialog dialog = new NotificationDialog(ItvFilterActivity.this){
                    @Override
                    public void onConfirmClick() {
                        viewPager.setCurrentItem(filterType == FilterTypes.MODIFY_RESERVATION ? 0 : 1,true);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                };
            });
        }
    }
    /**
     * The pager is hidden while loading and shown again on success or failure. On success the list
     * is cached before it is shown, so later visits can reuse it. A 400 loads a null list into the
     * fragment.
     */
    private void doGetVehiclesCommunication(){
        progressBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.INVISIBLE);

        CrmAPIv2 api = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<List<Vehicle>> call = api.getVehicles(session.getToken());

        call.enqueue(new BaseCallback<List<Vehicle>>(this) {
            @Override
            public void fail(@NonNull Call<List<Vehicle>> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                viewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void informError(int code, String message) {
                if(code == 400) {
                    loadVehiclesInFragment(null);
                }
            }

            @Override
            public void success(@NonNull Call<List<Vehicle>> call, @NonNull Response<List<Vehicle>> response) {

                progressBar.setVisibility(View.INVISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                if(response.errorBody() == null && response.isSuccessful() && response.body() != null) {

                    cache.setVehicles(response.body());
                    loadVehiclesInFragment(response.body());
                }else{
                    Common_operations.showCloseActivityDialog(ItvFilterActivity.this, "No se ha podido recuperar el listado de vehículos");

                }
            }
        });
    }

    /**
     * The calendar is pre-set only when a day is known and is either being modified or was passed
     * in as completed (lastCompletedStep > 0). Only the DEFAULT flow fills hours locally; the
     * other flows wait for the server list from doGetAvailableHoursCommunication.
     */
    private void setDefaultValues(){
        if(selectedDay != null && calendarFragment != null && (filterType == FilterTypes.MODIFY_RESERVATION || lastCompletedStep > 0))
            calendarFragment.updateContent(selectedDay);


        if(hoursFragment != null && filterType == FilterTypes.DEFAULT){
            // A preselected hour is highlighted only if step 2 was completed, which onCreate sets
            // when an hour extra was present.
            if(selectedHour != null && lastCompletedStep > 1)
                hoursFragment.updateContent(getHoursList(), selectedHour);
            else
                hoursFragment.updateContent(getHoursList());
        }
        updatetoolbarActionTextViewStatus();
    }

    /**
     * Called after every selection change; the action button needs all three values, whichever
     * flow is active.
     */
    private void updatetoolbarActionTextViewStatus(){
        toolbarActionTextView.setEnabled(selectedVehicle != null && selectedDay != null && selectedHour != null);
    }

    /**
     * Fixed list of seven two-hour slots from 07:00 to 21:00, matching the time window sent with
     * the hours query; used only in the DEFAULT flow.
     */
    private List<String> getHoursList(){
        List<String> list = new ArrayList<>();

        list.add("07:00 - 09:00");
        list.add("09:00 - 11:00");
        list.add("11:00 - 13:00");
        list.add("13:00 - 15:00");
        list.add("15:00 - 17:00");
        list.add("17:00 - 19:00");
        list.add("19:00 - 21:00");

        return list;
    }

    /**
     * The vehicle is passed as JSON; on return onActivityResult reloads the vehicle list so any
     * completed data shows up.
     */
    @Override
    public void notifyIncompleteVehicleClick(Vehicle v) {
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        bundle.putString(VehicleDetailsActivity.VEHICLE_KEY, gson.toJson(v));
        NavigationHandler.startActivityAnimated(this, VehicleDetailsActivity.class, bundle, false, true);
    }

    /**
     * Builds one icon-and-text view per tab from the parallel lists. It uses tabsTitles directly,
     * so a tab with no selection starts with a null label until updateTabsProgress sets the
     * fallback text.
     */
    private void setCustomViews(){
        for(int i = 0; i < pagerAdapter.getCount(); i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.icon_text_tab_layout, null, false);
            ((TextView)v.findViewById(R.id.textView)).setText(tabsTitles.get(i));
            ((ImageView)v.findViewById(R.id.imageView)).setImageResource(tabsIcons.get(i));
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null)
                tab.setCustomView(v);
        }
    }

    /**
     * The launching intent is reused as the result, so any extras it carried come back together
     * with the three selections. The day is put as a Serializable Date, which onCreate reads back
     * with getSerializable.
     */
    private void returnItvFilterResult(){
        Intent result = getIntent();
        if(result == null)
            result = new Intent();

        result.putExtra(VEHICLE_KEY, new Gson().toJson(selectedVehicle));
        result.putExtra(DAY_KEY, selectedDay);
        result.putExtra(HOUR_KEY, selectedHour);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The header bar width is the share of steps reached, (tabIndex + 1) / tab count: with three
     * tabs, index 0 gives about 0.33 and index 2 gives 1.0; in the two-tab modify flow index 1
     * gives 1.0.
     */
    private void updateTabsProgress(int tabIndex){
        float progress = (float)(tabIndex +1) / pagerAdapter.getCount();

        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayoutUtils.safeClone(constraintSet, headerLayout);
        constraintSet.constrainPercentWidth(R.id.tabLayout_progress_view, progress);
        constraintSet.applyTo(headerLayout);

        // The TabLayout's first child is used as the strip that holds one view per tab; those
        // views are enabled by lastCompletedStep, while the colours below follow tabIndex.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        boolean reached;
        if(lastCompletedStep < tabIndex)
            lastCompletedStep = tabIndex;

        for(int i = 0; i < pagerAdapter.getCount(); i++){
            TabLayout.Tab t = tabLayout.getTabAt(i);
            if(t != null){
                ViewGroup vg = (ViewGroup) t.getCustomView();
                if(vg != null){
                    TextView textView = vg.findViewById(R.id.textView);
                    ImageView imageView = vg.findViewById(R.id.imageView);

                    // Tabs up to and including the current one are white and later ones light
                    // grey; only tabs strictly before the current one get the medium font weight.
                    reached = i <= tabIndex;

                    textView.setTextColor(getResources().getColor(reached ? R.color.white : R.color.light_grey));
                    imageView.setColorFilter(getResources().getColor(reached ? R.color.white : R.color.light_grey));

                    Transition transition = new AutoTransition();
                    transition.setDuration(200);
                    TransitionManager.beginDelayedTransition(headerLayout, transition);

                    textView.setTypeface(Typeface.create(i < tabIndex ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL));
                    textView.setText((tabsTitles.get(i) != null ? tabsTitles : tabsTitlesDefault).get(i));
                }

                View tab = tabStrip.getChildAt(i);
                if(tab != null){
                    reached = i <= lastCompletedStep;
                    tab.setEnabled(reached);
                    tab.setClickable(reached);
                }

            }
        }
    }

    /**
     * Hands the POI, the vehicle, the combined day-and-time Date and the catalog code to the
     * purchase screen. The button is enabled only once all three selections are set, so
     * buildSelectedDate has a day and hour to combine.
     */
    private void continueReservationProccess(){
        Bundle bundle = new Bundle();
        Gson gson = new Gson();

        bundle.putString(PurchaseDetailsActivity.POI_KEY, gson.toJson(poi));
        bundle.putString(PurchaseDetailsActivity.VEHICLE_KEY, gson.toJson(selectedVehicle));
        bundle.putSerializable(PurchaseDetailsActivity.DATE_KEY, buildSelectedDate());
        bundle.putString(PurchaseDetailsActivity.PRODUCT_KEY,catalog);

        NavigationHandler.startActivityAnimated(this, PurchaseDetailsActivity.class, bundle);
    }

    /**
     * Returns null when no client is cached, after showing a dialog; the caller must check for
     * that. The date string is the day plus the chosen hour and ":00", so hour 10:30 gives a value
     * ending in "T10:30:00".
     */
    private ReservationExtended buildReservationObject(){
        String hoursString;

        Client client = cache.getClient();
        if(client == null){
            Common_operations.showCloseActivityDialog(this);
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'");

        ReservationExtended reservationRequest = new ReservationExtended();
        hoursString =  dateFormat.format(selectedDay) + selectedHour + ":00";
        reservationRequest.setDate(hoursString);
        reservationRequest.setVehicle(selectedVehicle);
        // Store and service come from the reservation being modified, so only the date, the
        // vehicle and the client's contact details are taken from this screen or the cache.
        reservationRequest.setEstablishmentId(reservation.getEstablishment().getIdStore());
        reservationRequest.setService(reservation.getService());
        reservationRequest.setName(client.getNombre());
        reservationRequest.setEmail(client.getEmail());
        // The mobile number is preferred; the landline is used only when the mobile is null.
        reservationRequest.setPhone(client.getTelefonoMovil() != null ? client.getTelefonoMovil() : client.getTelefonoFijo());

        return reservationRequest;
    }

    private void doModifyReservationCommunication(){
        MapsAPI mapsAPI = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
        ReservationExtended reservationRequest = buildReservationObject();

        if(reservationRequest == null)
            return;

        // Loading mode hides the back control and bottom menu, and a placeholder bar is attached
        // to the header while the request runs. The 500 and 503 branches remove it again before
        // showing their message.
        setLoadingMode(true);
        final ProgressBar headerProgressBar = Common_operations.attachPlaceHolderProgressBar(headerLayout, R.color.agua_marina, 52, 10);

        Call<String> call  = mapsAPI.modifyReservation(
                session.getToken(),
                reservation.getReservationId(),
                reservationRequest);

        CallHandler.enqueueSingletonCall(call, new BaseCallback<String>(this,
                Arrays.asList(490, 500, 503)) {
            @Override
            public void fail(@NonNull Call<String> call, Throwable t) {
                Common_operations.showCloseActivityDialog(ItvFilterActivity.this);
            }

            @Override
            public void informError(int code, String message) {
                // 490 shows the date-taken message and writes the result extras. 500 and 503
                // restore the screen first. 493 and 494 only show their message. Other codes do
                // nothing here. Each message is shown with finishActivity false, so confirming it
                // reloads the hours for the store.
                switch (code){
                    case 490:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_date_already_taken), false);
                        updateReservationResult();
                        break;
                    case 500:
                        Common_operations.removePlaceHolderProgressBar(headerProgressBar);
                        setLoadingMode(false);
                        showCloseErrorMessage(getString(R.string.error_message_1), false);
                        break;
                    case 503:
                        Common_operations.removePlaceHolderProgressBar(headerProgressBar);
                        setLoadingMode(false);
                        showCloseErrorMessage(getString(R.string.external_service_error_itv_hours_text), false);
                        break;
                    case 493:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved), false);
                        break;
                    case 494:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved_without_dalvonex), false);
                        break;
                }
            }

            @Override
            public void success(@NonNull Call<String> call, @NonNull Response<String> response) {
                // On success it opens the finish screen with result 0 and the reservations screen
                // as the target; the final boolean passed to startActivityAnimated differs from
                // the other calls in this file.
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {

                    Common_operations.removePlaceHolderProgressBar(progressBar);
                    setLoadingMode(false);

                    Bundle bundle = new Bundle();
                    bundle.putInt(PurchaseFinishPaymentActivity.OPERATION_RESULT_KEY, 0);
                    bundle.putSerializable(PurchaseFinishPaymentActivity.ACTIVITY_TARGET_KEY, ReservationsActivity.class);
                    NavigationHandler.startActivityAnimated(ItvFilterActivity.this, PurchaseFinishPaymentActivity.class, bundle, true);

                }else Common_operations.showCloseActivityDialog(ItvFilterActivity.this);
            }
        });
    }

    /**
     * The confirm action either goes back, when finishActivity is true, or reloads the free hours
     * for the flow's store, letting the user pick another slot after a conflict.
     */
    private void showCloseErrorMessage(String message, boolean finishActivity){
        NotificationDialog notificationDialog = new NotificationDialog(ItvFilterActivity.this) {
            @Override
            public void onConfirmClick() {
                dismiss();
                if(finishActivity)
                    ItvFilterActivity.this.onBackPressed();
                else if(filterType == FilterTypes.POI_RESERVATION)
                    doGetAvailableHoursCommunication((poi != null)? poi.getIdStore():null);
                else if(filterType == FilterTypes.MODIFY_RESERVATION)
                    doGetAvailableHoursCommunication((reservation != null && reservation.getEstablishment() != null)? reservation.getEstablishment().getIdStore():null);

            }

            @Override
            public void onCancelClick() {

            }
        };
        notificationDialog.setMessages(message, getString(R.string.accept), null);
        notificationDialog.show();

    }

    /**
     * Clones the reservation before giving the original state 8, then puts both as JSON in the
     * result so the reservations screen receives the old and new versions. It only sets the result
     * and does not finish the activity.
     */
    private void updateReservationResult(){
        Reservation newReservation = reservation.clone();
        reservation.setState(8);

        Common_operations.removePlaceHolderProgressBar(progressBar);
        setLoadingMode(false);

        Intent result = getIntent();
        if(result == null)
            result = new Intent();

        Gson gson = new Gson();
        result.putExtra(ReservationsActivity.OLD_RESERVATION_KEY, gson.toJson(reservation));
        result.putExtra(ReservationsActivity.NEW_RESERVATION_KEY, gson.toJson(newReservation));

        setResult(RESULT_OK, result);
    }

    /**
     * Passing true hides the bottom menu and the back image. Passing false shows the back image
     * again and leaves the bottom menu as it is.
     */
    private void setLoadingMode(boolean loading) {
        if(loading)
            changeBottomMenuVisibility(!loading);
        backImageView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Splits the hour on ':' and uses the first two parts as hour and minute on the selected day,
     * with seconds set to 0; an hour such as "09:30" gives 09:30:00 on that date.
     */
    private Date buildSelectedDate(){
        String[] arr = selectedHour.split(":");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDay);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(arr[0]));
        calendar.set(Calendar.MINUTE, Integer.valueOf(arr[1]));
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    /**
     * Parses with the given pattern and returns null instead of throwing when the text doesn't
     * match.
     */
    private Date getDateFromString(String dateString, String dateFormat){

        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        Date date = null;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            return null;
        }

        return date;
    }

}
