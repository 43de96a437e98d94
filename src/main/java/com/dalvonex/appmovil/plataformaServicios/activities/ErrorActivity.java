package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fragments.SlideContentFragment;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.PersonalizationApp;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows a generic, maintenance or no-connection error. Leaving by the button or by back always
 * goes to LandingActivity.
 */
public class ErrorActivity extends BaseActivity {

    public static final String ERROR_TYPE = "errorType";
    public static final String GENERIC_ERROR = "genericError";
    public static final String MAINTENANCE_ERROR = "maintenanceError";

    private String errorType;
    private Button confirmButton;
    private SlideContentFragment contentFragment;
    private SessionData session;

    /**
     * Obtiene la información que contienen los extras de la actividad siendo esta: el tipo de
     * mensaje a mostrar ("errorType")
     */
    private void getExtrasInfo() {
        // Missing extras or a missing key default to GENERIC_ERROR. Unknown values also end up in
        // the generic branch of updateContentFromErrorType.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(ERROR_TYPE)) {
            errorType = GENERIC_ERROR;
        } else {
            errorType = getIntent().getExtras().getString(ERROR_TYPE, GENERIC_ERROR);
        }
    }

    /**
     * Inicia la actividad principal correspondiente con la sesión actual eliminando la pila de
     * actividades existente
     */
    private void startLandingActivity() {
        Intent intent = new Intent(this, LandingActivity.class);
        // The flags clear the whole existing task before LandingActivity starts, and finish
        // removes this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Actualiza los componentes de la actividad adaptándolos a la descripción del error
     *
     * @param imageResource Recurso dibujable correspondiente al content del error
     * @param titleText     Título del error
     * @param descriptionText Descripción de error
     * @param buttonText Texto del botón
     */
    private void updateContent(int imageResource, String titleText, String descriptionText,
                               String buttonText) {
        if (contentFragment != null) {
            contentFragment.updateContent(imageResource, null, titleText, descriptionText);
        }
        if (confirmButton != null) {
            confirmButton.setText(buttonText);
        }
    }

    /**
     * Actualiza los componentes de la actividad adaptándolos al tipo de error
     *
     * @param errorType Tipo de error
     */
    private void updateContentFromErrorType(String errorType) {
        // The button then reads "retry", but its click only continues once a connection exists.
        if (!hasNetworkConnection()) {//Se sobrepone a cualquier otro tipo de error
            updateContent(R.drawable.ilustracion_internet_with_padding,
                    getString(R.string.error_message_connection_title),
                    getString(R.string.error_message_connection_description),
                    getString(R.string.retry));
        } else {
            // The comparison ignores case, as it does in onCreate.
            if (MAINTENANCE_ERROR.equalsIgnoreCase(errorType)) {
                String maintenanceMessage = getString(R.string.error_maintenance_message_1) + " " + getString(R.string.error_maintenance_message_2);
                updateContent(R.drawable.ilustracion_maintenance,
                        getString(R.string.activity_error_maintenance_title),
                        maintenanceMessage,
                        getString(R.string.back));
            } else {
                updateContent(R.drawable.ilustracion_error,
                        getString(R.string.error_message_generic_title),
                        getString(R.string.error_message_1),
                        getString(R.string.back));
                //Si es un error generico compruebo si tengo la img configurada
                if (personalizacion!=null){
                    // This runs after the default content, so only the image is replaced while the
                    // texts stay as they are.
                    updateContentimg(personalizacion.getError_imagenGenerico());
                }
            }
        }
    }

    /**
     * Actualiza la imgeon de contenido
     * @param urlString nueva url de la imagen
     */
    private void updateContentimg (String urlString){
        if (contentFragment != null) {
            contentFragment.updateContentimg(urlString);
        }
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ErrorActivity_trackingName);
    }

    @Override
    public void onBackPressed() {
        // Back never returns to the previous screen; it always restarts the landing flow.
        startLandingActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        mocaTrackScreen("bd_screen_error", this);
        View view = findViewById(R.id.bak_error_act);
        session = SessionData.getInstance(this);
        getExtrasInfo();
        if (MAINTENANCE_ERROR.equalsIgnoreCase(errorType)) {
            // A maintenance error clears the stored user session before any content is shown.
            session.clearUserSessionData();
        }
        setTransparentStatusBar();
        contentFragment = (SlideContentFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (contentFragment == null) {
            contentFragment = SlideContentFragment.newInstance();
        }
        confirmButton = (Button) findViewById(R.id.confirm_button);
        // The content is handed to the fragment before the fragment is added to the layout below.
        updateContentFromErrorType(errorType);
        TextView headerTextView = (TextView) findViewById(R.id.header_textView);

        if (personalizacion != null) {
            // Ponemos color de fondo
            view.setBackgroundColor(personalizacion.getError_colorFondo());

            // Color del texto
            headerTextView.setTextColor(personalizacion.getError_literalDalvoNex());

            //Estilamos el botón con los colores que nos han configurado
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(personalizacion.getError_rellenoBotonVolver());
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // A radius of 500 px gives rounded pill-shaped ends for any usual button height. The
            // stroke below is 1 px wide.
            gradientDrawable.setCornerRadius(500);
            gradientDrawable.setStroke(1,personalizacion.getError_bordeBotonVolver());
            confirmButton.setBackground(gradientDrawable);
            confirmButton.setBackgroundTintList(null);

            //Color de la literal
            confirmButton.setTextColor(personalizacion.getError_literalBotonVolver());
        }


        confirmButton.setOnClickListener(view1 -> {
            // Without a connection the click does nothing and the user stays on this screen.
            if (hasNetworkConnection()) {
                startLandingActivity();
            }
        });
        if (!contentFragment.isAdded()) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(R.id.content_fragment, contentFragment);
            transaction.commit();
        }
    }

}
