/*
 * Shows the signed-in user's notifications in a vertical list and marks them as read when tapped.
 * onCreate builds the list and an adapter that shares the appNotifications list, sets up the empty
 * panel, then starts one fetch. The fetch callback parses the JSON string in the response into
 * AppNotification objects, appends them to that shared list and switches between the list and the
 * empty panel. Tapping an unread item sends a mark-as-read request and updates the row at once.
 * The reply then sets the final read flag and shows a Snackbar if marking failed.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.adapters.NotificationsAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.utils.AppNotification;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationsActivity extends BaseActivity implements NotificationsAdapter.Listener {
    private RecyclerView recyclerView;
    private NotificationsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ViewGroup emptyLayout;
    /**
     * The same list object is handed to the adapter, so the fetch callback fills it in place and
     * notifyDataSetChanged picks up the new rows.
     */
    private List<AppNotification> appNotifications;
    /**
     * Keeps the spinner returned by attachPlaceHolderProgressBar so showLoadingViews(false) can
     * remove that same instance.
     */
    private ProgressBar progressBar;


    @Override
    public String getTrackableScreenName() {
        return getString(R.string.NotificationsActivity_trackingName);
    }

    // Methods


    private void configureEmptyLayout() {
        // Puts the no-alerts message in the empty panel's info text; the panel only appears when
        // showInfoPanel(true) runs.
        TextView infoTextview2 = emptyLayout.findViewById(R.id.tv_info_empty_list_1);
        infoTextview2.setText(getResources().getString(R.string.no_alerts_info));
    }

    /**
     * The list and the empty panel are always switched together, so exactly one of them is
     * visible.
     */
    private void showInfoPanel(boolean show) {
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showLoadingViews(boolean show) {
        if (show) {
            progressBar = Common_operations.attachPlaceHolderProgressBar(recyclerView, R.color.agua_marina);
        } else {
            Common_operations.removePlaceHolderProgressBar(progressBar);
        }
    }

    // Default Activity events


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        selectedMenuOption = MenuOptions.HOME;

        setToolbarTitle(getResources().getString(R.string.title_my_alerts_activity));

        appNotifications = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter gets this activity as its click listener and the shared list as its data.
        adapter = new NotificationsAdapter(this, this, appNotifications);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        // setup empty panel
        emptyLayout = (ViewGroup) findViewById(R.id.empty_layout);
        configureEmptyLayout();

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = getResources().getDrawable(R.drawable.recyclerview_divider);
        // The divider drawable is tinted with the screen background colour before it is used as
        // the item decoration.
        horizontalDivider.setColorFilter(getResources().getColor(R.color.screen_background), PorterDuff.Mode.SRC_ATOP);
        dividerItemDecoration.setDrawable(horizontalDivider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The list stays visible while the request runs; the fetch callback chooses the final
        // panel.
        showInfoPanel(false);
        doGetNotificationsCommunication();
    }

    // Adapter listener


    @Override
    public void onItemClick(int position, AppNotification notification) {
        // Read items are ignored. For unread ones the request is sent and the adapter is updated
        // with true straight away, before any reply arrives.
        if (!notification.isRead()) {
            doMarkAsReadCommunication(notification);
            adapter.updateNotification(notification, true);
        }
    }

    // Service calls


    private void doGetNotificationsCommunication() {
        // The request carries the session token and language; the spinner is attached only after
        // the call object exists.
        Call<ServiceResponse<String>> call = ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).getNotificacionesCliente(session.getToken(), session.getLanguage());

        showLoadingViews(true);
        call.enqueue(new BaseCallback<ServiceResponse<String>>(this) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                showLoadingViews(false);

                // Stays true unless parsing gives at least one item, so a missing body, an error
                // flag, a non-2xx status, malformed JSON or an empty array all end with the empty
                // panel.
                boolean noItems = true;

                if (response.body() != null && !response.body().isHayError() && response.isSuccessful()) {
                    try {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<AppNotification>>() {
                        }.getType();

                        // addAll appends to whatever is already in the list; a reply holding two
                        // objects adds two rows.
                        appNotifications.addAll(gson.fromJson(response.body().getRespuesta(), listType));
                        if (!appNotifications.isEmpty()) {
                            adapter.notifyDataSetChanged();
                            noItems = false;
                        }
                    } catch (JsonSyntaxException exception) {
                        // do nothing, noItems has default value true
                    }
                }

                showInfoPanel(noItems);
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable error) {
            }
        });
    }

    private void doMarkAsReadCommunication(AppNotification notification) {
        Call<ServiceResponse<String>> call = ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).getHistoricoNotificacion(session.getToken(), notification.getId(), session.getLanguage());

        call.enqueue(new BaseCallback<ServiceResponse<String>>(this) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                if (response.body() != null && !response.body().isHayError() && response.isSuccessful()) {
                    // parseBoolean gives true only for "true", ignoring case; any other text,
                    // including null, counts as failure and puts the item back to unread.
                    boolean success = Boolean.parseBoolean(response.body().getRespuesta());

                    notification.setRead(success);
                    // Both branches pass false to updateNotification once the reply is known,
                    // unlike the true passed at tap time.
                    if (adapter != null) {
                        adapter.updateNotification(notification, false);
                    }

                    if (!success) {
                        Snackbar.make(recyclerView, getString(R.string.saving_notification_error_text), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // A missing body, an error flag or a non-2xx status also reverts the item to
                    // unread and shows the error Snackbar.
                    notification.setRead(false);
                    if (adapter != null) {
                        adapter.updateNotification(notification, false);
                    }
                    Snackbar.make(recyclerView, getString(R.string.saving_notification_error_text), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable error) {
            }
        });
    }
}
