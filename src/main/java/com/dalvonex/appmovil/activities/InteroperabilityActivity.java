/*
 * Sends a fixed service request for the logged-in client to the CRM service and reports the
 * outcome in a message. onCreate sets up the toolbar, the back arrow and the progress dialog. It
 * registers the activity itself as listener for both plan buttons, so either button sends the same
 * request. onClick builds the request from the cached client and the session token and language,
 * and shows the dialog while the call runs; both callbacks hide it again.
 */
package com.dalvonex.appmovil.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.CustomCallback;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.model.SolicitudServicio;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import retrofit2.Call;
import retrofit2.Response;

public class InteroperabilityActivity extends TrackableActivity implements View.OnClickListener {

    /**
     * Created in onCreate; onClick and both callbacks rely on it being set before any button is
     * pressed.
     */
    private ProgressDialog customProgressDialog;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.InteroperabilityActivity_trackingName);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen and slides it out to the right over an unchanged previous screen.
        finish();
        overridePendingTransition(R.anim.no_change, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

        SessionData session = SessionData.getInstance(this);

        CachedData cachedData = CachedData.getInstance(this);
        Client client = cachedData.getClient();

        SolicitudServicio solicitud = new SolicitudServicio();
        // With no cached client the request is still sent, with a null client id.
        solicitud.setIdCliente(client != null ? client.getClaveUnica() : null);
        solicitud.setNombre("Sustitución OBE");
        solicitud.setDescripcion("Sustitución OBE");
        // Class, type and subtype are fixed identifiers, so every request from this screen is
        // categorised the same way whichever button was pressed.
        solicitud.setClase("89411e26-e7e2-e611-8102-005056b011bb");
        solicitud.setTipo("7bde46dd-e8e2-e611-8102-005056b011bb");
        solicitud.setSubtipo("e0c2eb6b-ede2-e611-8102-005056b011bb");

        CrmAPI api = (CrmAPI) RestClient.get(RestClient.RestClientType.CRM);
        final Call<ServiceResponse<String>> createServiceRequestCall = api.requestInteroperability(session.getToken(), session.getLanguage(), solicitud);
        Common_operations.startLoadAnimation(customProgressDialog);
        createServiceRequestCall.enqueue(new CustomCallback<ServiceResponse<String>>(this, customProgressDialog, 0) {

            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                Common_operations.stopLoadAnimation(InteroperabilityActivity.this.customProgressDialog);
                // The ok message needs all three conditions: an HTTP success, a body, and no error
                // flag in that body; anything else is reported as a failure.
                if (response.isSuccessful() && response.body() != null && !response.body().isHayError()) {
                    Common_operations.makeInfoMessage(InteroperabilityActivity.this, InteroperabilityActivity.this.getString(R.string.toast_interoperability_ok), true);
                } else {
                    Common_operations.makeInfoMessage(InteroperabilityActivity.this, InteroperabilityActivity.this.getString(R.string.toast_interoperability_fail), false);
                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                Common_operations.stopLoadAnimation(InteroperabilityActivity.this.customProgressDialog);
                // The failed call is cancelled explicitly before the user is told.
                call.cancel();
                Common_operations.makeInfoMessage(InteroperabilityActivity.this, InteroperabilityActivity.this.getString(R.string.toast_interoperability_fail), false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interoperability);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        // The title is set only when the layout provides the view.
        if(title != null) {
            title.setText(R.string.title_activity_interoperability);
        }
        ImageView back_button = (ImageView) findViewById(R.id.toolbar_home_imageView);
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Progress dialog shown while the request is running
        customProgressDialog = new ProgressDialog(this, R.style.Translucent);

        // Either button may be absent from the layout; each is wired only if found.
        Button buttonUsePlan = (Button) findViewById(R.id.btn_request_interoperability_use_plan);
        Button buttonFlatRatePlan = (Button) findViewById(R.id.btn_request_interoperability_flat_rate_plan);

        if (buttonUsePlan != null) {
            buttonUsePlan.setOnClickListener(this);
        }

        if (buttonFlatRatePlan != null) {
            buttonFlatRatePlan.setOnClickListener(this);
        }
    }
}
