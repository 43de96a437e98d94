/*
 * Shows one OBE's details, read from a JSON extra, and lets the user edit only its alias. onCreate
 * parses the extra into obe, binds the views and starts in READ_ONLY. The toolbar action button
 * moves from READ_ONLY to EDITABLE and then to SAVING when the alias changed; the save callback
 * returns to READ_ONLY whether the save worked or not. currentState is shared by the button
 * handlers, back handling and updateViewsBasedOnState. Vehicle edits come back through
 * onActivityResult and update obe's vehicle list and the fragment. Back navigation returns obe as
 * JSON in the result intent.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.customViews.EditTextByD;
import com.dalvonex.appmovil.plataformaServicios.fragments.MyVehiclesFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Obe;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class ObeDetailsActivity extends BaseActivity implements MyVehiclesFragment.Listener {
    /**
     * Extra key for the OBE JSON, used both for the incoming intent and for the result sent back.
     */
    public static final String OBE_KEY = "obeKey";
    /**
     * Set on the result intent when a returned vehicle no longer belongs to this OBE.
     */
    public static final String VEHICLES_CHANGED_FLAG = "hasVehiclesChanged";
    private MyVehiclesFragment vehiclesFragment;
    private TextView vehiclesSectionHeader;
    private TextView toolbarCancelButton;
    private TextView toolbarActionButton;
    private EditTextByD promotionNameEditText;
    private EditTextByD promotionDescriptionEditText;
    private EditTextByD obeAliasEditText;
    private EditTextByD obeNumberEditText;
    private EditTextByD obeStatusEditText;
    private EditTextByD obeRegistrationYearEditText;
    private ProgressBar progressBar;
    private Obe obe;
    /**
     * Drives the action button's switch and the back guard; only updateViewsBasedOnState assigns
     * it.
     */
    private States currentState;
    /**
     * Both formats are created in onCreate with the session language, so month names follow that
     * language.
     */
    private SimpleDateFormat inDateFormat;
    private SimpleDateFormat outDateFormat;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ObeDetailsActivity_trackingName);
    }

    // Methods


    private boolean loadExtras() {
        Bundle extras = null;

        // obe is cleared first, so a failed load leaves it null.
        obe = null;
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }

        // Returns false when there are no extras or when OBE_KEY is missing or empty; only a
        // non-empty string is parsed.
        if (extras == null || extras.isEmpty()) {
            return false;
        }

        String obeString = extras.getString(OBE_KEY, "");

        if (obeString.isEmpty()) {
            return false;
        }

        obe = new Gson().fromJson(obeString, Obe.class);

        return true;
    }

    private boolean checkChanges() {
        String originalAlias = obe.getAlias() != null ? obe.getAlias() : "";
        // A null alias counts as "", while null editor text stays null and never matches, so it
        // counts as a change. Example: alias null and an empty field compare "" with "", so saving
        // skips the request and goes back to read-only.
        String newAlias = obeAliasEditText.getText() != null ? obeAliasEditText.getText().toString() : null;

        return !originalAlias.equals(newAlias);
    }

    private void updateViews() {
        boolean hasVehicles;


        // Leaves every view untouched when no OBE was loaded.
        if (obe == null) {
            return;
        }

        promotionNameEditText.setText(obe.getPromotionName());
        promotionDescriptionEditText.setText(obe.getPromotionDescription());
        obeAliasEditText.setText(obe.getAlias());
        obeNumberEditText.setText(obe.getPan());
        obeStatusEditText.setText(Obe.getIdValue(this, obe.getStatus()));
        // Turns a yyyy-MM-dd creation date into day, full month name and year. Any parse failure,
        // including a null date, shows "-".
        try {
            Date date = inDateFormat.parse(obe.getCreationDate());
            obeRegistrationYearEditText.setText(outDateFormat.format(date));
        } catch (Exception ex) {
            obeRegistrationYearEditText.setText("-");
            ex.getMessage();
        }

        // One flag hides both the fragment view and its section header when the list is null or
        // empty.
        hasVehicles = (obe.getVehicles() != null && !obe.getVehicles().isEmpty());

        if (vehiclesFragment != null) {
            vehiclesFragment.updateContent(obe.getVehicles());
            if (vehiclesFragment.getView() != null) {
                vehiclesFragment.getView().setVisibility(hasVehicles ? View.VISIBLE : View.GONE);
            }
        }
        vehiclesSectionHeader.setVisibility(hasVehicles ? View.VISIBLE : View.GONE);
    }

    private void updateViewsBasedOnState(States state) {
        currentState = state;
        // Each state sets the back arrow, cancel button, alias field, action button and spinner
        // together, so a state fully defines the toolbar.
        switch (currentState) {
            // LOADING shares the READ_ONLY setup.
            case READ_ONLY:
            case LOADING:
                changeBottomMenuVisibility(true);
                backImageView.setVisibility(View.VISIBLE);
                toolbarCancelButton.setVisibility(View.GONE);
                obeAliasEditText.setEnabled(false);
                toolbarActionButton.setEnabled(true);
                toolbarActionButton.setText(R.string.edit);
                Common_operations.removePlaceHolderProgressBar(progressBar);
                changeBottomMenuVisibility(true);
                break;

            case SAVING:
                changeBottomMenuVisibility(false);
                obeAliasEditText.setEnabled(false);
                backImageView.setVisibility(View.VISIBLE);
                toolbarCancelButton.setVisibility(View.GONE);
                toolbarActionButton.setEnabled(false);
                toolbarActionButton.setText(R.string.saving);
                // The spinner is attached to the back image, and its reference is kept so
                // READ_ONLY and EDITABLE can remove it.
                progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 4 * 13, 10);
                changeBottomMenuVisibility(false);
                break;

            case EDITABLE:
                changeBottomMenuVisibility(true);
                // EDITABLE hides the back arrow and shows Cancel, so editing ends through Save or
                // Cancel.
                if (backImageView != null) {
                    backImageView.setVisibility(View.GONE);
                }
                toolbarCancelButton.setVisibility(View.VISIBLE);
                obeAliasEditText.setEnabled(true);
                toolbarActionButton.setEnabled(true);
                toolbarActionButton.setText(R.string.save);
                Common_operations.removePlaceHolderProgressBar(progressBar);
                changeBottomMenuVisibility(true);
                break;
        }
    }

    // Default Activity methods


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                // Only vehicle results handled here; the vehicle arrives as JSON under
                // VehicleDetailsActivity's key.
                if (extras.containsKey(VehicleDetailsActivity.VEHICLE_KEY)) {
                    Vehicle vehicle = new Gson().fromJson(extras.getString(VehicleDetailsActivity.VEHICLE_KEY), Vehicle.class);

                    // If the vehicle still points to this OBE, it replaces the entry that indexOf
                    // finds with Vehicle's equals, and nothing changes if none is found. Otherwise
                    // it is removed, and the flag is put on this activity's own intent, which
                    // onBackPressed later returns as the result.
                    if (vehicle.getIdObe() != null && vehicle.getIdObe().equalsIgnoreCase(obe.getId())) {
                        int index = obe.getVehicles().indexOf(vehicle);
                        if (index != -1) {
                            obe.getVehicles().set(index, vehicle);
                            vehiclesFragment.addOrUpdateVehicle(vehicle);
                        }
                    } else {
                        obe.getVehicles().remove(vehicle);
                        vehiclesFragment.removeVehicle(vehicle);
                        getIntent().putExtra(VEHICLES_CHANGED_FLAG, true);
                    }
                }
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Back does nothing while a save is in flight. Otherwise the current obe, including any
        // vehicle or alias changes, goes back with RESULT_OK.
        if (currentState != States.SAVING) {
            getIntent().putExtra(ObeDetailsActivity.OBE_KEY, new Gson().toJson(obe));
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_obe_details);

        selectedMenuOption = MenuOptions.PROFILE;

        setToolbarTitle(getString(R.string.ObeDetailsActivity));

        inDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale(session.getLanguage()));
        outDateFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale(session.getLanguage()));

        // finish() does not stop onCreate from running on; updateViews returns early when obe is
        // null.
        if (!loadExtras()) {
            finish();
        }

        toolbarCancelButton = findViewById(R.id.toolbar_cancel_textView);
        toolbarActionButton = findViewById(R.id.toolbar_action_textView);

        promotionNameEditText = findViewById(R.id.promotion_name_editText);
        promotionDescriptionEditText = findViewById(R.id.promotion_description_editText);
        obeAliasEditText = findViewById(R.id.obe_details_alias_editText);
        obeNumberEditText = findViewById(R.id.obe_details_number_editText);
        obeRegistrationYearEditText = findViewById(R.id.obe_details_registration_year_editText);
        obeStatusEditText = findViewById(R.id.obe_details_status_editText);
        vehiclesSectionHeader = findViewById(R.id.vehicles_header_layout);
        vehiclesFragment = (MyVehiclesFragment) getSupportFragmentManager().findFragmentById(R.id.vehicles_fragment);

        // Cancel throws away edits by putting back the saved alias.
        toolbarCancelButton.setOnClickListener(view -> {
            obeAliasEditText.setText(obe.getAlias());
            updateViewsBasedOnState(States.READ_ONLY);
        });

        toolbarActionButton.setOnClickListener(view -> {
            // SAVING and LOADING have no case, so taps in those states do nothing.
            switch (currentState) {
                case READ_ONLY:
                    updateViewsBasedOnState(States.EDITABLE);
                    break;
                case EDITABLE:
                    if (checkChanges()) {
                        // The request is sent before switching to SAVING; its callback is what
                        // moves back to READ_ONLY.
                        doUpdateObeCommunication();
                        updateViewsBasedOnState(States.SAVING);
                    } else {
                        updateViewsBasedOnState(States.READ_ONLY);
                    }
                    break;
            }
        });

        // Sets currentState before any tap can reach the action button's switch, then fills the
        // views from obe.
        updateViewsBasedOnState(States.READ_ONLY);
        updateViews();
    }

    // Vehicles fragment Listener


    @Override
    public void onVehicleSelected(Vehicle vehicle) {
        // The vehicle goes to the details screen as JSON; its edited form returns through
        // onActivityResult.
        Bundle bundle = new Bundle();
        bundle.putString(VehicleDetailsActivity.VEHICLE_KEY, new Gson().toJson(vehicle));
        NavigationHandler.startActivityAnimated(this, VehicleDetailsActivity.class, bundle, false, true);
    }

    // Service Calls


    private void doUpdateObeCommunication() {
        // The alias is read when the request is sent, and the callback keeps that value so it can
        // store it on success.
        String newAlias = obeAliasEditText.getText() != null ? obeAliasEditText.getText().toString() : null;

        Call<ServiceResponse<String>> call = ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).setAlias(obe.getId(), session.getToken(), session.getLanguage(), newAlias);

        call.enqueue(new BaseCallback<ServiceResponse<String>>(this, 0, Collections.singletonList(500)) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                // A non-2xx status, an error body, a missing body or an error flag leaves obe's
                // alias unchanged and shows a message. In every case the field is reset from obe
                // and the screen goes back to READ_ONLY.
                if (!response.isSuccessful() || response.errorBody() != null || response.body() == null || response.body().isHayError()) {
                    Common_operations.makeInfoMessage(ObeDetailsActivity.this, getString(R.string.toast_no_alias_changed), false);
                } else {
                    obe.setAlias(newAlias);
                }

                obeAliasEditText.setText(obe.getAlias());
                updateViewsBasedOnState(States.READ_ONLY);
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable error) {
                // A transport failure also reverts the field and leaves the saving state.
                obeAliasEditText.setText(obe.getAlias());
                updateViewsBasedOnState(States.READ_ONLY);
                Common_operations.makeInfoMessage(ObeDetailsActivity.this, getString(R.string.toast_no_alias_changed), false);
            }
        });
    }

    // Internal Classes

    public enum States {READ_ONLY, LOADING, SAVING, EDITABLE}
}
