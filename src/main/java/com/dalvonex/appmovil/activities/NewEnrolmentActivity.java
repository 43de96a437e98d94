/*
 * Collects a registration number, brand, model and vehicle type, and registers the vehicle for the
 * device id passed in the launching intent. onCreate turns the vehiclesType extra, a JSON array of
 * objects with Descripcion and Id, into spinner labels plus a label-to-id map. It then hands a
 * default type id from the app properties to the preselection helper. The add button checks the
 * number and type, resolves the type id and calls do_new_vehicle_communication, which sets
 * RESULT_OK and drops the cached vehicles on success. Going back sets RESULT_CANCELED.
 */
package com.dalvonex.appmovil.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.CustomCallback;
import com.dalvonex.appmovil.customViews.FontCache;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.model.VehicleOld;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NewEnrolmentActivity extends TrackableActivity {

    // Used for the management of the properties...
    private Properties properties;

    // Used when invoke the new vehicle service...
    private ProgressDialog custom_progress_diag;

    // Used when create the spinner...
    private Spinner sp_types;

    // Used when fill the spinner...
    private HashMap<String, String> map_vehicles;

    // Used when create the some fields of the vehicle...
    private EditText et_regnumber;
    private EditText et_brand;
    private EditText et_model;

    // Used when invoke the new vehicle service...
    private String vehicle_type;
    private String device_obe;

    /**
     * Sends the new vehicle registration to the CRM service.
     */
    private void do_new_vehicle_communication() {

        final SessionData session = SessionData.getInstance( this );

        Common_operations.startLoadAnimation( custom_progress_diag );

        // Brand and model are sent as typed, possibly empty; only the registration number and the
        // type are checked before this runs.
        VehicleOld vehicle = new VehicleOld();
        vehicle.setId_obe( device_obe );
        vehicle.setMarca( et_brand.getText().toString() );
        vehicle.setMatricula( et_regnumber.getText().toString() );
        vehicle.setModelo( et_model.getText().toString() );
        vehicle.setTipo_vehiculo( vehicle_type );

    ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).createVehicleRegistration(session.getToken(), session.getLanguage(), vehicle)
            .enqueue(new CustomCallback<ServiceResponse<String>>(this, custom_progress_diag, 0) {
        @Override
        public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
            // Success needs a body without its error flag; a non-2xx response has a null body in
            // Retrofit and so goes to the else branch.
            if (response.body() != null && !response.body().isHayError()) {
                Common_operations.stopLoadAnimation( custom_progress_diag );
                setResult( Activity.RESULT_OK );
                Common_operations.makeInfoMessage( NewEnrolmentActivity.this,
                        getResources().getString( R.string.common_sended_data_text ), true );

                // Drops the cached vehicle list once the registration succeeds.
                CachedData.getInstance(NewEnrolmentActivity.this).clearVehicles();
            } else {
                // Passes the body, which may be null, and its text to the shared error handler,
                // together with the dialog.
                Common_operations.checkServerErrorCode( NewEnrolmentActivity.this, response.body(),
                        true, custom_progress_diag, response.body() != null ? response.body().toString() : null );
            }
        }

        @Override
        public void fail(Call<ServiceResponse<String>> call, Throwable t) {
            // On transport failure there is no body, so only the throwable's message is passed.
            Common_operations.checkServerErrorCode(NewEnrolmentActivity.this, null,
                    true, custom_progress_diag, t.getMessage());
        }
    });
    }

    /**
     * Creation of the spinner...
     *
     * @param items entries to show in the spinner
     */
    private void fill_spinner( String[] items ) {
        // A null array leaves the spinner without a new adapter.
        if ( items != null ) {

            // The same platform dropdown item layout serves both the closed view and the list, and
            // each override casts the row to TextView, which that layout provides.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>( this,
                    android.R.layout.simple_spinner_dropdown_item, items ) {

                @Override
                public View getDropDownView( final int position, final View convertView, ViewGroup parent ) {

                    final View v = super.getDropDownView( position, convertView, parent );
                    final TextView tv = ( TextView ) v;
                    // Dropdown rows use the light font and the closed spinner uses the bold one;
                    // both use the hint colour.
                    tv.setTypeface( FontCache.getTypeface( "fonts/HelveticaNeueLTStd-Lt.otf",
                            NewEnrolmentActivity.this ) );
                    tv.setTextColor( ContextCompat.getColor( NewEnrolmentActivity.this, R.color.colorDefaultHintColor ) );
                    return v;
                }

                @Override
                public View getView( final int position, final View convertView, final ViewGroup parent ) {

                    final View v = super.getView( position, convertView, parent );
                    final TextView tv = ( TextView ) v;
                    tv.setTypeface( FontCache.getTypeface( "fonts/HelveticaNeueLTStd-Bd.otf",
                            NewEnrolmentActivity.this ) );
                    tv.setTextColor( ContextCompat.getColor( NewEnrolmentActivity.this, R.color.colorDefaultHintColor ) );
                    return v;
                }
            };

            sp_types.setAdapter( adapter );
            sp_types.setPrompt( "Prueba en añadir matrícula" );
        }
    }

    /**
     * Converts a JSON array into a string array.
     *
     * @param my_json the JSON array to convert
     * @return the values as strings, or null when the array is null
     */
    public static String[] getStringArray(JSONArray my_json) {

        final String[] jsonStrings = null;

        // optString turns every element into text instead of throwing, e.g. [1, "a"] gives {"1",
        // "a"}; a null array returns null.
        if ( my_json != null) {
            final int length = my_json.length();
            final String[] jsonValues = new String[ length ];
            for (int i=0; i<length; i++) {
                jsonValues[i] = my_json.optString(i);
            }
            return jsonValues;

        } else {
            return jsonStrings;
        }
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.NewEnrolmentActivity_trackingName);
    }

    @Override
    public void onBackPressed() {
        // Signals a cancelled result so the caller can tell it apart from a successful
        // registration.
        setResult( Activity.RESULT_CANCELED );
        finish();
        overridePendingTransition( R.anim.no_change, android.R.anim.slide_out_right );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_new_enrollment );

        final TextView toolbar_title = ( TextView ) findViewById( R.id.toolbar_title );
        toolbar_title.setText( getResources().getString( R.string.title_products_activity ) );

        final ImageView back_button = ( ImageView ) findViewById( R.id.toolbar_home_imageView );
        back_button.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                onBackPressed();
            }
        } );

        // Loaded here for the default vehicle type id read at the end of onCreate.
        properties = Common_operations.getProperties( getApplicationContext() );
        et_regnumber = (EditText) findViewById( R.id.newenrollment_number_et );
        et_brand = (EditText) findViewById( R.id.newenrollment_brand_et );
        et_model = (EditText) findViewById( R.id.newenrollment_model_et );

        final Button btn = (Button) findViewById( R.id.newenrollment_add_button );
        final String[] empty = getResources().getStringArray( R.array.newenrollment_type );
        custom_progress_diag = new ProgressDialog( this, R.style.Translucent );
        sp_types = (Spinner) findViewById( R.id.newenrollment_vehicle_type );

        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                // Position 0 is the placeholder label added in onCreate, so a real type must be at
                // position 1 or later.
                if ( et_regnumber.getText().length() != 0 && sp_types.getSelectedItemPosition() > 0) {

                    final TextView view_type = (TextView) sp_types.getSelectedView();
                    // The type id is found through the selected row's text, so each label must map
                    // to a single id in map_vehicles.
                    vehicle_type = map_vehicles.get( view_type.getText().toString() );
                    do_new_vehicle_communication();
                } else {
                    // Both checks run on their own, so an empty number and a missing type are
                    // reported together.
                    if( et_regnumber.getText().length() == 0 )
                        et_regnumber.setError( NewEnrolmentActivity.this.getResources().
                                    getString(R.string.newenrollment_vehicle_number_empty ) );
                    if( sp_types.getSelectedItemPosition() <= 0 )
                        Toast.makeText( NewEnrolmentActivity.this,
                                NewEnrolmentActivity.this.getString( R.string.newenrollment_choose_vehicletype_msg ),
                                Toast.LENGTH_SHORT ).show();
                }
            }
        } );

        // Read after the click listener is set; it is only used once the button is pressed.
        device_obe = getIntent().getStringExtra( "idObe" );
        final String vehicles_type = getIntent().getStringExtra( "vehiclesType" );
        map_vehicles = new HashMap<>();
        try
        {
            final JSONArray vehicles_json_array = new JSONArray( vehicles_type );
            // One extra slot holds the placeholder at index 0; e.g. two vehicles give three
            // entries (placeholder, first description, second description), while the map holds
            // each description's Id.
            final String[] vehicles_string_array = new String[ vehicles_json_array.length() + 1 ];
            vehicles_string_array[ 0 ] = NewEnrolmentActivity.this.getString( R.string.newenrollment_vehicle_selection );
            int i_array_index = 1;
            for( int i = 0; i < vehicles_json_array.length(); i++ ) {
                // Each element is read as a string and parsed again, so it may be a JSON object or
                // a string holding one; duplicate descriptions keep only the last Id in the map.
                final JSONObject one_vehicle = new JSONObject( vehicles_json_array.getString( i ) );
                map_vehicles.put( one_vehicle.getString( "Descripcion" ), one_vehicle.getString( "Id" ) );
                vehicles_string_array[ i_array_index ] = one_vehicle.getString( "Descripcion" );
                i_array_index++;
            }

            fill_spinner( vehicles_string_array );
        }
        catch ( JSONException e )
        {
            // A malformed extra skips fill_spinner, which leaves the spinner without an adapter
            // and the map possibly partly filled; the error is logged and passed to the shared
            // error handler.
            Crashlytics.logException( e );
            e.getMessage();
            Common_operations.checkServerErrorCode( NewEnrolmentActivity.this, null, true,
                    custom_progress_diag, e.getMessage() );
        }

        // Passes the spinner, the map and the default type id from the properties to the shared
        // preselection helper; this runs even after a parse failure, with whatever the map holds.
        Common_operations.setPreselectionOptionSpinner( sp_types, map_vehicles,
                    properties.getProperty( "id_tipo_vehiculo_turismo" ) );

    }
}
