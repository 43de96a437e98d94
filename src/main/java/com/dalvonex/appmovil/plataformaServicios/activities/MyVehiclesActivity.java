/*
 * Shows the customer's vehicle list and keeps it in sync with the detail screen. onCreate sets up
 * the toolbar, shows the loading state and requests the vehicles with the session token. The
 * callback hides the loading state and hands the list to the embedded fragment, or shows an error
 * dialog. Choosing a vehicle sends it as JSON to VehicleDetailsActivity, and a returned result is
 * parsed back to remove, add or update that vehicle in the fragment.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.fragments.MyVehiclesFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import app.listeners.MyVehiclesDetailsListener;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Vista para ver la lista de vehículos del cliente
 */
public class MyVehiclesActivity extends BaseActivity implements MyVehiclesFragment.Listener {
    private MyVehiclesFragment vehiclesFragment;
    private ProgressBar progressBar;
    private TextView toolbarEditTextView;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MyVehiclesActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vehicles);
        selectedMenuOption = MenuOptions.HOME;

        setToolbarTitle(getString(R.string.MyVehicles));
        mocaTrackScreen("bd_screen_mis_vehiculos",this);
        toolbarEditTextView = (TextView) findViewById(R.id.toolbar_edit_textView);
        // The edit button appears only when an app configuration exists and allows changing the
        // registration number. A null configuration hides it.
        toolbarEditTextView.setVisibility(cache.getAppConfiguration() != null && cache.getAppConfiguration().canChangeRegistrationNumber() ? View.VISIBLE : View.GONE);
        toolbarEditTextView.setOnClickListener(new MyVehiclesDetailsListener(this));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The fragment is looked up from the inflated layout, so this must run after
        // setContentView.
        vehiclesFragment = (MyVehiclesFragment) getSupportFragmentManager().findFragmentById(R.id.my_vehicles_fragment);

        // Loading is shown before the request is queued, so the progress bar stays up until one of
        // the callbacks clears it.
        setLoadingViews(true);
        doGetVehiclesCommunication();
    }


    /**
     * Lanza la solicitud de obtención de los vehículos del cliente
     */
    private void doGetVehiclesCommunication() {
        ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).getVehicles(session.getToken()).enqueue(new BaseCallback<List<Vehicle>>(this) {
            @Override
            public void success(Call<List<Vehicle>> call, Response<List<Vehicle>> response) {
                setLoadingViews(false);
                // All three checks must pass. For example, a 200 response with a null body still
                // falls through to the error dialog.
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    updateViews(response.body());
                } else {
                    Common_operations.showCloseActivityDialog(MyVehiclesActivity.this, "No se ha podido recuperar el listado de vehículos");
                }
            }

            @Override
            public void fail(Call<List<Vehicle>> call, Throwable t) {
                // On a transport failure only the loading views are hidden. No dialog is shown
                // from here.
                setLoadingViews(false);
            }

            @Override
            public void informError(int code, String message) {
                // Only an HTTP 400 hides the loading views in this handler. Any other code leaves
                // them as they are.
                if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                    setLoadingViews(false);
                }
            }
        });
    }

    /**
     * Muestra u oculta las vistas de carga
     *
     * @param loading true en caso de estar aún descargando la lista de vehículos
     */
    public void setLoadingViews(boolean loading) {
        // The null checks let this run before the views are bound or when the fragment is absent
        // from the layout.
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (vehiclesFragment != null) {
            vehiclesFragment.setLoadingViews(loading);
        }
    }

    /**
     * Actualiza las vistas con el contenido de la lista de vehículos
     *
     * @param list lista de vehículos
     */
    public void updateViews(List<Vehicle> list) {
        if (vehiclesFragment != null) {
            vehiclesFragment.updateContent(list);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is handled only when it is RESULT_OK and carries extras.
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            if (bundle.containsKey(VehicleDetailsActivity.VEHICLE_KEY)) {
                Vehicle vehicle = new Gson().fromJson(bundle.getString(VehicleDetailsActivity.VEHICLE_KEY), Vehicle.class);
                // The presence of the delete key decides removal, whatever value it holds. Without
                // it, the vehicle is added or replaced.
                if (bundle.containsKey(VehicleDetailsActivity.DELETE_FLAG)) {
                    vehiclesFragment.removeVehicle(vehicle);
                } else {
                    vehiclesFragment.addOrUpdateVehicle(vehicle);
                }
            }
        }
    }

    @Override
    public void onVehicleSelected(Vehicle vehicle) {
        Bundle bundle = new Bundle();
        // The vehicle is serialized under the same key that onActivityResult reads back, so both
        // sides share one JSON format.
        bundle.putString(VehicleDetailsActivity.VEHICLE_KEY, new Gson().toJson(vehicle));
        NavigationHandler.startActivityAnimated(this, VehicleDetailsActivity.class, bundle, false, true);
    }
}
