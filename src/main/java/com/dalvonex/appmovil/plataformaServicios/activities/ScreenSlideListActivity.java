/*
 * Shows a vertical list of slide entries fetched from the content service, using the source key
 * and title passed in the launching intent. onCreate reads both extras, wires an empty list into a
 * ScreenSlideAdapter and registers for the screen animation. The request starts only when that
 * animation finishes, with a progress bar shown over the back image. The response refills the
 * shared items list in place and notifies the adapter, while a network failure shows a dialog
 * whose confirmation leaves the screen.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.adapters.ScreenSlideAdapter;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ScreenSlideListActivity extends BaseActivity {

    /**
     * Filter value sent to the content service for clients in the AGRUPACION_CAIXA collective;
     * other clients get the literal used in getContentCommunication.
     */
    private final static String CAIXA_HELP_CONTENT_KEY = "caixa";

    /**
     * Intent extra keys the launching code must set: title becomes the toolbar text and sourceKey
     * is sent as the first argument of getScreenSlidesInfo.
     */
    public final static String TITLE_KEY = "title";
    public final static String SOURCE_KEY = "sourceKey";

    /**
     * Título que se mostrará en la vista.
     */
    private String title;

    /**
     * Clave del origen de los datos a cargar.
     */
    private String source;

    /**
     * Barra de progreso.
     */
    private ProgressBar progressBar;

    /**
     * Lista de la información a mostrar.
     */
    private RecyclerView recyclerView;

    /**
     * Adaptador para el recyclerView.
     */
    private RecyclerView.Adapter recyclerViewAdapter;

    /**
     * Manejador de layout para el recyclerView de la información.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Items a mostrar.
     */
    private List<ScreenSlideInfo> items;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ScreenSlideListActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide_list);

        Bundle args = getIntent().getExtras();
        // Without extras there is neither title nor source, so the screen backs out and returns
        // before any view or listener is set up, leaving those fields null.
        if (args == null) {
            //Activity ha sido llamado sin información de origen válida, se cierra la activity
            onBackPressed();
            return;
        }

        this.title = args.getString(TITLE_KEY);
        this.source = args.getString(SOURCE_KEY);

        this.selectedMenuOption = MenuOptions.PROFILE;

        this.setToolbarTitle(title);

        // The list is created once and later only cleared and refilled, never reassigned, because
        // this same instance is handed to the adapter.
        items = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerViewAdapter = new ScreenSlideAdapter(this, R.layout.screen_slide_item, items);
        recyclerView.setAdapter(recyclerViewAdapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Loading waits for onScreenAnimationFinish instead of starting here.
        addScreenAnimationListener();
    }

    @Override
    public void onScreenAnimationFinish() {
        getContentCommunication();
    }


    private void getContentCommunication() {
        //Se obtiene el servicio ante el CMS para obtener el contenido
        ContentAPI contentAPI = (ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT);

        progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina);

        //Se obtiene el tipo de cliente (Caixa o general)
        String filterKey;
        // The choice depends on the client cached in CachedData: a client in the AGRUPACION_CAIXA
        // collective sends "caixa", and any other client sends g11.
        if (Client.checkClientColective(Client.AGRUPACION_CAIXA, CachedData.getInstance(this).getClient())) {
            filterKey = CAIXA_HELP_CONTENT_KEY;
        } else {
            filterKey = "g11";
        }

        // The request carries the source extra, the filter chosen above and the session language,
        // and the result arrives asynchronously through BaseCallback.
        contentAPI.getScreenSlidesInfo(source, filterKey, session.getLanguage()).enqueue(new BaseCallback<List<ScreenSlideInfo>>(this) {
            @Override
            public void success(Call<List<ScreenSlideInfo>> call, Response<List<ScreenSlideInfo>> response) {

                // Only a successful response with no error body and a non-null body replaces the
                // items; otherwise the list already shown stays, which is empty on the first load.
                if (response.errorBody() == null && response.isSuccessful()
                        && response.body() != null) {
                    items.clear();
                    items.addAll(response.body());
                    recyclerViewAdapter.notifyDataSetChanged();
                }

                // The progress bar is removed whatever the response was.
                Common_operations.removePlaceHolderProgressBar(progressBar);
            }

            @Override
            public void fail(Call<List<ScreenSlideInfo>> call, Throwable t) {
                Common_operations.removePlaceHolderProgressBar(progressBar);
                // Confirming dismisses the dialog and leaves the screen, cancelling does nothing,
                // and setMessages passes null as the third label.
                NotificationDialog dialog = new NotificationDialog(ScreenSlideListActivity.this) {
                    @Override
                    public void onConfirmClick() {
                        dismiss();
                        ScreenSlideListActivity.this.onBackPressed();
                    }

                    @Override
                    public void onCancelClick() {}
                };
                dialog.setMessages(getString(R.string.error_message_1), getString(R.string.accept), null);
                dialog.show();
            }
        });
    }
}
