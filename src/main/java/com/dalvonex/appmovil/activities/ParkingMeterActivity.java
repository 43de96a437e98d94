/*
 * Shows a parking-meter screen with two buttons. The main button launches an external app, or
 * opens that app's store listing when it is not installed. The cities button is enabled only after
 * a content service returns a non-empty cities text. onCreate wires both buttons, enqueues the
 * cities request for the session language, and highlights the parking entry in the services menu
 * fragment when that fragment is present. On success the callback shows the cities button and
 * binds it to showCitiesDialog with the received text. On failure it does nothing, so the button
 * keeps whatever visibility the layout gives it.
 */
package com.dalvonex.appmovil.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.ContenidoAPI;
import com.dalvonex.appmovil.api.CustomCallback;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.fragments.ServicesMenuFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;

import retrofit2.Call;
import retrofit2.Response;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;

public class ParkingMeterActivity extends BaseActivity{

    private Button saveButton;

    private Button citiesButton;

    private ServicesMenuFragment servicesMenuFragment;

    /**
     * Passed as the last CustomCallback argument of the cities request.
     */
    public final static int DEFAULT_VALUE = 0;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ParkingMeterActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parking_meter);

        saveButton = (Button) findViewById(R.id.parkingmeter_btn);

        // The boolean returned by openApp is ignored here, so a failure is only reported through
        // Crashlytics inside openApp.
        saveButton.setOnClickListener(view -> {

            openApp(getApplicationContext(), "com.delaware.empark");

        });

        citiesButton = (Button) findViewById(R.id.parkingmeter_cities_btn);

        ContenidoAPI contenidoAPI = (ContenidoAPI) RestClient.get(RestClient.RestClientType.CONTENIDO);


        // The cities text is requested in the language stored in the session.
        Call<ServiceResponse<String>> call = contenidoAPI.getTelparkCities(session.getLanguage());

        // No progress dialog is passed for this request.
        call.enqueue(new CustomCallback<ServiceResponse<String>>(this, null, DEFAULT_VALUE) {
            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
            }

            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {

                TrackableActivity.tolog("parkingmete "+response.toString());
                TrackableActivity.tolog("parkingmete body"+response.body());
                TrackableActivity.tolog("parkingmete  headers"+response.headers());

                if (response.isSuccessful()) {

                    // All three checks must pass before the button is shown; a null body, an error
                    // flag or an empty answer string leaves it untouched. getRespuesta() has to be
                    // non-null whenever there is no error, or length() throws.
                    if(response.body() != null && !response.body().isHayError() && response.body().getRespuesta().length() > 0){

                        citiesButton.setVisibility(View.VISIBLE);

                        String cities = response.body().getRespuesta();

                        // The listener captures this response's text, so the dialog always shows
                        // the cities from the reply that made the button visible.
                        citiesButton.setOnClickListener(view -> showCitiesDialog(cities));

                        TrackableActivity.tolog("parkingmete  headers cities "+cities);
                    }
                }

            }



        });

        // findFragmentById can return null, so the menu highlight is applied only when the
        // fragment exists.
        servicesMenuFragment = (ServicesMenuFragment) getSupportFragmentManager().findFragmentById(R.id.services_menu_fragment);
        if(servicesMenuFragment != null){
            servicesMenuFragment.selectItem(HomeMenuHandler.PARQUIMETROS);
        }
    }

    /**
     * Returns true whenever no exception is thrown, even when neither the app nor the store has a
     * launch intent and nothing starts. Any exception is sent to Crashlytics and gives false.
     */
    private static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                // Si la aplicación no está instalada se abre su ficha en la tienda
                i = manager.getLaunchIntentForPackage("com.android.vending");
                // The store's URL handler activity is targeted explicitly, so the market URI built
                // below opens the details page of packageName instead of the store's home screen.
                ComponentName comp = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");

                if (i != null) {
                    i.setComponent(comp);
                    i.setData(Uri.parse("market://details?id=" + packageName));
                    context.startActivity(i);
                }
            } else {
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(i);
            }
            return true;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    public final void showCitiesDialog(String cities) {

        final Dialog dialog;

        View view = this.getLayoutInflater().inflate(R.layout.message_scrollable_info, null);

        // The dialog has no title and cannot be cancelled, so the accept button is the only way to
        // close it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            lp.copyFrom(dialog.getWindow().getAttributes());
        }
        // These params start as a copy of the window's attributes when a window exists, and are
        // widened to full width. They are applied only after show() at the end of this method.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Button acceptButton = (Button) view.findViewById(R.id.btn_accept);

        acceptButton.setOnClickListener(v -> dialog.dismiss());

        // Colors come from the customization object when one is loaded; otherwise the button keeps
        // the layout's own styling.
        if (personalizacion != null) {
            GradientDrawable bacground = new GradientDrawable();
            bacground.setColor(personalizacion.getPopupsInformativos_rellenoBotonAceptar());
            bacground.setShape(GradientDrawable.RECTANGLE);
            // A radius of 500 is larger than half of any normal button height, so both ends are
            // fully rounded into a pill shape.
            bacground.setCornerRadius(500);
            bacground.setStroke(1, personalizacion.getPopupsInformativos_bordeBotonAceptar());

            acceptButton.setBackground(bacground);
            // The tint list is cleared so that it does not recolor the custom background.
            acceptButton.setBackgroundTintList(null);
            acceptButton.setTextColor(personalizacion.getPopupsInformativos_textoBotonAcepta());
        }

        final TextView desc = (TextView) view.findViewById(R.id.tv_message_info);
        desc.setText(cities);
        // setTextAppearance(int) exists only from API 23 (M); older releases need the deprecated
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            desc.setTextAppearance(getApplicationContext(), R.style.RegularText);
        } else {
            desc.setTextAppearance(R.style.RegularText);
        }
        dialog.show();

        dialog.getWindow().setAttributes(lp);
    }



}
