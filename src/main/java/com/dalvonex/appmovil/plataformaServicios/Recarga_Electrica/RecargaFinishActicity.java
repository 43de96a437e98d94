/*
 * Shows the summary of a finished electric charging session. onCreate reads a serialized
 * RecargaActiva from the "filterType" extra and, when one is present, getInfo asks the
 * ElectroMapsApi for its detail using the session language, token and charge session id. A
 * successful reply is stored in recargaDetail, and showinfo then fills the header, cost and time
 * views and reveals an action button that requests the receipt document and hands that call to
 * PdfViewerActivity. Back and the close icon both go to MenuActivity through NavigationHandler.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaDetail;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PdfViewerActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ElectroMapsApi;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public class RecargaFinishActicity extends BaseActivity {
    private View infoview;
    private RecargaDetail recargaDetail;
    private ProgressBar pbar;
    /**
     * Destination for back navigation; onCreate sets it to MenuActivity and nothing else in this
     * class changes it.
     */
    private Class targetActivity;
    private ImageView headerImageView;
    private RecargaActiva recargaActiva;
    private TextView headetTitleTextView;
    private TextView headerDescriptionTextView;
    private Button headerActionButton;
    private ImageView closeImageView;
    /**
     * Header texts applied by showinfo; description is set to an empty string, so the secondary
     * header line ends up blank.
     */
    private String title;
    private String description;
    private ElectroMapsApi electroMapsApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_recarga);
        targetActivity = MenuActivity.class;
        electroMapsApi = (ElectroMapsApi) RestClient.get(RestClient.RestClientType.ELECTROMAPS);
        View inflatedView = findViewById(R.id.toolbar_layout);
        TextView toolbarTitleTextView = (TextView) inflatedView.findViewById(R.id.toolbar_title);
        // The toolbar title is blanked so only the header views below carry the screen's text.
        toolbarTitleTextView.setText("");
        headerImageView = (ImageView) findViewById(R.id.header_icon);
        headetTitleTextView = (TextView) findViewById(R.id.main_message_textView);
        headerDescriptionTextView = (TextView) findViewById(R.id.secondary_message_textView);
        headerActionButton = (Button) findViewById(R.id.action_button);
        closeImageView = (ImageView) findViewById(R.id.close_imageView);
        // The close icon reuses onBackPressed, so it leads to the same destination as the system
        // back action.
        closeImageView.setOnClickListener(v -> onBackPressed());
        infoview = findViewById(R.id.info_layout);
        pbar = (ProgressBar) inflatedView.findViewById(R.id.loading_progressBar);
        // The progress bar stays visible until showinfo runs or the detail cannot be requested.
        pbar.setVisibility(View.VISIBLE);
        title = getResources().getString(R.string.recarga_finis_info_title);
        description = "";
        // recargaActiva ends up null when there are no extras or no "filterType" key; in that case
        // no request is sent and the progress bar is hidden, leaving the layout's views as
        // inflated.
        if(getIntent() != null && getIntent().getExtras() != null){
            Bundle extras = getIntent().getExtras();
            if(extras.containsKey("filterType")) {
                recargaActiva = (RecargaActiva) extras.getSerializable("filterType");
                tolog("RECARGA ACTIVA TO FINISH " + recargaActiva);
            }else recargaActiva=null;
        }else recargaActiva=null;
        if (recargaActiva != null) getInfo();
        else pbar.setVisibility(View.INVISIBLE);
    }


    private void getInfo(){

        // Precondition: recargaActiva is non-null, which onCreate checks before calling this. The
        // request is enqueued, so the activity keeps running and the result arrives later through
        // the callback.
        electroMapsApi.getRecargaInfo(session.getLanguage(), session.getToken(),recargaActiva.getSession_id()).enqueue(new Callback<RecargaDetail>() {

            @Override
            public void onResponse(Call<RecargaDetail> call,Response<RecargaDetail> response) {
                tolog("CALL RECARGA INFO  TO STOP CODE" + response.raw().code());
                // The detail is shown only when response.isSuccessful() holds and a_6 is null. Any other
                // response leaves the progress bar visible and the fields empty.
                if (response.isSuccessful() && response.errorBody() == null) {
                    tolog("CALL RECARGA INFO  TO STOP body" + response.body());
                    recargaDetail = response.body();
                    showinfo();
                }
            }

            @Override
            public void onFailure(Call<RecargaDetail> call, Throwable t) {
                tolog("CALL RECARGA INFO  TO STOP failure " + t);
                // On a network failure the spinner is hidden and a generic error dialog is shown,
                // but only while the activity is not finishing, so no dialog is attached to a
                // closing screen.
                if (pbar != null) pbar.setVisibility(View.INVISIBLE);
                if (!isFinishing()) Common_operations.showInformativeDialog(RecargaFinishActicity.this, getString(R.string.error_message_generic_title));
            }
        });

    }

    /**
     * Builds the one-entry request body {"session_id": id} sent by openPurchaseTicket; it
     * dereferences recargaActiva, which is non-null whenever the button that leads here is shown.
     */
    private Map<String, Object> getJsonStop() {
        Map<String, Object> body = new ArrayMap<>();
        body.put("session_id", recargaActiva.getSession_id());
        return body;
    }


    /**
     * The call is only built here, not executed; PdfViewerActivity.openCall receives it together
     * with a saving path derived from the charge session id, or null when recargaActiva is null.
     */
    private void openPurchaseTicket() {
        Call<String> call = electroMapsApi.getRecargaDoc(session.getLanguage(), session.getToken(), "application/json", getJsonStop());
        PdfViewerActivity.openCall(this, call, (recargaActiva!=null)?PdfViewerActivity.getRecargaElectricaSavingPath(recargaActiva.getSession_id()):null);
    }

    /**
     * Runs only after a successful detail response, so it relies on recargaDetail having just been
     * assigned.
     */
    private void showinfo() {
        if(pbar!=null)
            pbar.setVisibility(View.INVISIBLE);
        if(title != null && headetTitleTextView != null) headetTitleTextView.setText(title);
        if(description != null && headerDescriptionTextView != null){
            headerDescriptionTextView.setText(description);
        }
        if(headerActionButton!=null){
            headerActionButton.setVisibility(View.VISIBLE);
            // Each click builds a fresh document call through openPurchaseTicket instead of
            // reusing an earlier one.
            headerActionButton.setOnClickListener(new SlowClickListener(){
                @Override
                public void onSlowClick(View v) {
                    openPurchaseTicket();
                }
            });
        }

        TextView recarga_info = (TextView) findViewById(R.id.title_poi);
        TextView recarga_activacion_info = (TextView) infoview.findViewById(R.id.txvalue_activacion);
        TextView recarga_recarga_info = (TextView) infoview.findViewById(R.id.txvalue_recarga);
        TextView recarga_total_info = (TextView) infoview.findViewById(R.id.txvalue_total);
        TextView recarga_time_info = (TextView) infoview.findViewById(R.id.txvalue_time);

        recarga_info.setText(recargaDetail.getNombre());
        // Costs are shown as plain string concatenation of the getter value followed by the euro
        // sign, with no number formatting applied.
        recarga_activacion_info.setText(recargaDetail.getCosteServicio()+"€");
        recarga_recarga_info.setText(recargaDetail.getCosteRecarga()+"€");
        recarga_total_info.setText(recargaDetail.getCosteTotal()+"€");

        String datetitle = this.getResources().getString(R.string.movement_details_date_title);
        // A colon is appended to the localized date label, giving "<label>:".
        datetitle = datetitle+":";
        TextView title_time = (TextView) infoview.findViewById(R.id.title_time);
        title_time.setText(datetitle);
        String hasta = this.getResources().getString(R.string.pksel_adapter_hasta);
        // Produces "<start> <lowercased pksel_adapter_hasta text>" on the first line and the end
        // date on the second line.
        recarga_time_info.setText(recargaDetail.getFechaIni() + " " + hasta.toLowerCase() +"\n"+recargaDetail.getFechaFin());
    }

    @Override
    public String getTrackableScreenName() {
        return "RecargaFinishActicity";
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default back handling never runs; navigation
        // to targetActivity is delegated entirely to NavigationHandler.
        NavigationHandler.startActivityAnimated(this,targetActivity,true);
    }
}
