/*
 * Lets the user pick the app language from a three-entry spinner and sends the choice to the CRM
 * service. onCreate fills the spinner, preselects the session's current language and wires the
 * save button. A tap shows a progress bar and, when the language differs, applies the new locale
 * to the session and the cached client. It then always calls doComunicationChange, whose request
 * ends in endConfiguration on success, on transport failure or on a 400 error; endConfiguration
 * removes the bar and opens the menu.
 */
package com.dalvonex.appmovil.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.customViews.FontCache;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.FormSpinnerAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.SpinnerByD;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity that displays the settings for changing the language.
 */
public class ConfigurationActivity extends BaseActivity {

    /**
     * The adapter is kept next to the spinner because it maps the shown label back to its language
     * key when saving.
     */
    private SpinnerByD spinner;
    private FormSpinnerAdapter adapter;

    private TextView toolbarTitleTextView;

    /**
     * Null whenever no bar is attached; showbar and showbaroff use this to avoid stacking bars.
     */
    private ProgressBar progressBar;

    private Button save_button;

    /**
     * Update the information related to the customer when the language change occurs.
     */
    private void doComunicationChange() {

        final CrmAPIv2 api_new = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);

                TrackableActivity.tolog(" LENGUA ENVIADA" + session.getLanguage());

                // The session language is read after the save handler has updated it, so the newly
                // chosen code is sent, together with the client whose preferred language was
                // changed too.
                api_new.modifyClient(session.getToken(), session.getLanguage(), getClient())
                .enqueue(new BaseCallback<ResponseBody>(ConfigurationActivity.this){
                @Override
                public void success(Call<ResponseBody> call, Response<ResponseBody> response) {

                    TrackableActivity.tolog(" LENGUA ENVIADA RESPONSE" + response.toString());
                    // Ends the screen here only when the call succeeded and carries no error body.
                    if(response.errorBody() == null && response.isSuccessful()){
                        endConfiguration();
                    }
                }

                @Override
                public void fail(Call<ResponseBody> call, Throwable t){

                    endConfiguration();

                }

                @Override
                public void informError(int code, String error) {
                    super.informError(code, error);
                    // A 400 reply still finishes the flow after the base class has handled the
                    // error; other codes do not call endConfiguration here.
                    if (code == 400)
                        endConfiguration();
                }
            });
    }

    /**
     * Rearranges the spinner keys appropriately.
     */
    private void updateLanguagesSpinner() {

        // Define a map for associate each pair of keys-values for each Spinner item
        Map<String,String> map = new LinkedHashMap<>();

        // Both arrays need at least three entries; only indices 0 to 2 are used, and key i pairs
        // with the label at the same index. LinkedHashMap keeps that insertion order for the
        // adapter.
        final String[] spinnerKeys = getResources().getStringArray(R.array.main_spinner_keys);
        final String[] spinnerValues = getResources().getStringArray(R.array.main_spinner);

        map.put( spinnerKeys[ 0 ], spinnerValues[ 0 ] );
        map.put( spinnerKeys[ 1 ], spinnerValues[ 1 ] );
        map.put( spinnerKeys[ 2 ], spinnerValues[ 2 ] );

        // Recreate the adapter...
        adapter = new FormSpinnerAdapter( this, map );
        spinner.setAdapter( adapter );
        spinner.setEnabled( true );
    }

    public void endConfiguration()
    {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.configuration_toast_text), Toast.LENGTH_SHORT).show();
        showbaroff();
        NavigationHandler.startActivityAnimated(ConfigurationActivity.this, MenuActivity.class, true);
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ConfigurationActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        toolbarTitleTextView = (TextView) findViewById(R.id.toolbar_title);

        toolbarTitleTextView.setText(getResources().getString(R.string.title_activity_configuration));
        toolbarTitleTextView.setTypeface(FontCache.getTypeface("fonts/HelveticaRounded-Bold.otf", getApplicationContext()));

        spinner = ( (SpinnerByD) findViewById( R.id.configuration_sp_languages ) );
        updateLanguagesSpinner();

        final String lang = session.getLanguage();
        TrackableActivity.tolog("LENGUA ACTUAL CONFIG " + session.getLanguage() );
        // The fixed positions assume keys 0, 1 and 2 are es, en and ca; any other language code
        // leaves the spinner's default selection.
        switch( lang )
        {
            case "es":
                spinner.setSelection( 0 );
                break;
            case "en":
                spinner.setSelection( 1 );
                break;
            case "ca":
                spinner.setSelection( 2 );
                break;
        }

        save_button = (Button) findViewById(R.id.configuration_button_save);
        save_button.setOnClickListener((v-> {

            showbar();

            // Turns the shown label back into its language key; for example, the label at position
            // 1 gives the key stored at index 1.
            final String key = adapter.getKey((String) spinner.getSelectedItem() );

            // The comparison ignores case; when the language is unchanged, locale and stored
            // values are left alone, but the modify request below is still sent.
            if ( !session.getLanguage().equalsIgnoreCase( key ) )
            {
                TrackableActivity.tolog("LENGUA cambio CONFIG " + key );
                setLocale( key );
                session.setLanguage( key );
                getClient().setIdiomaPreferente( key );

                TrackableActivity.tolog("LENGUA cambio CONFIG CLIENT IDIOMA PREFERENTE" + getClient().getIdiomaPreferente());

            }

            doComunicationChange();
        }));
    }

    public void showbar(){

        if(progressBar == null) {

            // Created only when no bar is shown, so repeated taps on save do not attach a second
            // bar.
            progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
        }
    }

    public void showbaroff(){

        // Resetting to null lets the next showbar attach a fresh bar.
        Common_operations.removePlaceHolderProgressBar(progressBar);
        progressBar=null;
    }
}
