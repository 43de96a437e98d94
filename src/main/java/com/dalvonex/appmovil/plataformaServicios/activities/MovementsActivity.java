/*
 * Shows the signed-in client's movements from a remote API in a sticky-header list, with
 * filtering, selection and two bulk actions. onCreate reads the optional date and expense-type
 * filters from the launching intent and wires the views. The first fetch waits until the window's
 * enter transition ends or is cancelled. The filter screen's result comes back through
 * onActivityResult, which stores the new filters and fetches again. The adapter reports selection
 * changes through notifySelectedMovementsChange, which copies the selection into fields and drives
 * a collapsible actions bar for moving, downloading and selecting all.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.FacturadorAPIv2;
import com.dalvonex.appmovil.plataformaServicios.adapters.MovementsAdapter;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.TitledImageByD;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.FacturadorAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Movement;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaginatedMovements;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import app.common.base.strings.DebugLog;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the adapter's listener, so the adapter owns the selection and this activity only mirrors
 * it into fields when notified.
 */
public class MovementsActivity extends BaseActivity implements MovementsAdapter.Listener
{
    private ViewGroup rootLayout;
    private ViewGroup emptyLayout;
    private ViewGroup filterLayout;
    private TextView filterTextView;
    private TextView filterValueTextView;

    private ViewGroup actionsLayout;
    private ViewGroup actionsContentLayout;
    private ImageView actionCloseImageView;
    private View actionsMoveDivider;
    private TitledImageByD actionsMoveButton;
    private TitledImageByD actionsDownloadButton;
    private TitledImageByD actionsSelectAllButton;
    private ViewGroup actionsPerformingActionLayout;
    private TextView actionsPerformingActionTextView;

    private RecyclerView recyclerView;
    private StickyLayoutManager layoutManager;
    private MovementsAdapter adapter;
    private ProgressBar progressBar;

    /**
     * True when the adapter reports at least one fixed movement among the selection; it disables
     * the move button and stops moveSelectedMovements from sending a category change.
     */
    private boolean hasFixedMovements;
    /**
     * Both selection lists are null until the adapter first calls notifySelectedMovementsChange,
     * and are refreshed only there.
     */
    private List<Movement> selectedMovements;
    private List<Movement> selectedMovementsFixed;
    /**
     * Holds the last successful response; a missing or empty body is replaced by a new empty
     * PaginatedMovements.
     */
    private PaginatedMovements paginatedMovements;

    /**
     * Set once in onCreate to 1 when the cached client has a personal client and 2 otherwise, then
     * sent unchanged with every movements request.
     */
    private int splitUserFilter;
    /**
     * The date filters and the expense type come from the launching intent; the device and
     * invoice-type filters are set only from the filter screen's result.
     */
    private Date fromDateFilter;
    private Date toDateFilter;
    private String deviceFilter;
    /**
     * A value of 0 means no invoice-type filter: doGetMovementsCommunication sends null instead of
     * 0.
     */
    private int invoiceTypeFilter;
    private String expenseTypeFilter;

    /**
     * Extra keys for callers that open this screen; the two date keys must hold java.util.Date
     * values, because onCreate casts them to Date.
     */
    public static final String FROM_DATE_KEY = "fromDate";
    public static final String TO_DATE_KEY = "toDate";
    public static final String EXPENSE_TYPE_KEY = "expenseType";
    /**
     * Turns the date filters into the yyyy-MM-dd strings the movements request takes.
     */
    private static final SimpleDateFormat serviceDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movements);

        selectedMenuOption = MenuOptions.EXPENSES;
        setToolbarTitle(getString(R.string.MovementsActivity));

        // For example, a cached client whose getPersonalClient() is non-null gives 1; a null
        // client or a null personal client gives 2.
        splitUserFilter = cache.getClient() != null && cache.getClient().getPersonalClient() != null ? 1 : 2;

        // With no extras at all, every intent-driven filter stays null and the request is sent
        // without dates or expense type.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            Bundle bundle = getIntent().getExtras();

            fromDateFilter = (Date)bundle.getSerializable(FROM_DATE_KEY);
            toDateFilter = (Date)bundle.getSerializable(TO_DATE_KEY);
            expenseTypeFilter = bundle.getString(EXPENSE_TYPE_KEY, null);
        }
        else
        {
            fromDateFilter = null;
            toDateFilter = null;
            expenseTypeFilter = null;
        }

        rootLayout = findViewById(R.id.root_layout);

        emptyLayout = findViewById(R.id.no_movements_layout);

        filterLayout = findViewById(R.id.filter_layout);
        filterTextView = filterLayout.findViewById(R.id.filter_textView);
        filterValueTextView = filterLayout.findViewById(R.id.filter_value_textView);

        // Passes the current filters so the filter screen opens with them; the chosen values come
        // back under the same keys in onActivityResult.
        filterLayout.setOnClickListener(v ->
        {
            tolog(DebugLog.builder(" movimientos deviceFilter").append(deviceFilter).toString());
            tolog(" movimientos invoiceTypeFilter" + invoiceTypeFilter);
            tolog(" movimientos expenseTypeFilter" + expenseTypeFilter);
            Bundle bundle = new Bundle();
            bundle.putString(MovementsFilterActivity.DEVICE_FILTER_KEY, deviceFilter);
            bundle.putInt(MovementsFilterActivity.INVOICE_TYPE_FILTER_KEY, invoiceTypeFilter);
            bundle.putString(MovementsFilterActivity.SERVICE_FILTER_KEY, expenseTypeFilter);

            NavigationHandler.startActivityAnimated(this, MovementsFilterActivity.class,
                    bundle, false, true);
        });

        actionsLayout = findViewById(R.id.recyclerView_actions_layout);
        actionsContentLayout = actionsLayout.findViewById(R.id.content_layout);
        actionCloseImageView = actionsLayout.findViewById(R.id.close_imageView);
        actionsMoveDivider = actionsLayout.findViewById(R.id.divider_1);
        actionsMoveButton = actionsLayout.findViewById(R.id.move_imageView);
        actionsDownloadButton = actionsLayout.findViewById(R.id.download_imageView);
        actionsSelectAllButton = actionsLayout.findViewById(R.id.select_all_imageView);
        actionsPerformingActionLayout = actionsLayout.findViewById(R.id.performing_action_layout);
        actionsPerformingActionTextView = actionsLayout.findViewById(R.id.performing_action_textView);

        actionCloseImageView.setOnClickListener(v -> clearSelectedMovements());
        actionsMoveButton.setOnClickListener(v -> moveSelectedMovements());
        // The download button goes through SlowClickListener's onSlowClick, unlike the plain
        // lambdas used for the other buttons.
        actionsDownloadButton.setOnClickListener(new SlowClickListener()
        {
            @Override
            public void onSlowClick(View v)
            {
                downloadSelectedMovements();
            }
        });
        actionsSelectAllButton.setOnClickListener(v -> selectAllMovements());

        // The move action is offered under the same personal-client condition that sets
        // splitUserFilter to 1.
        if (cache.getClient() != null && cache.getClient().getPersonalClient() != null)
        {
            actionsMoveButton.setVisibility(View.VISIBLE);
            actionsMoveDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            actionsMoveDivider.setVisibility(View.GONE);
            actionsMoveButton.setVisibility(View.GONE);
        }

        // Starts the actions bar collapsed to height 0 before any selection exists.
        updateActionsLayoutBasedOnState(false, null);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MovementsAdapter(this, this, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        layoutManager = new StickyLayoutManager(this, RecyclerView.VERTICAL, false, adapter);
        recyclerView.setLayoutManager(layoutManager);

        // The placeholder covers the list until the first response removes it in
        // doGetMovementsCommunication's success callback.
        progressBar = Common_operations.attachPlaceHolderProgressBar(recyclerView, R.color.agua_marina, 52, 10);

        // The first request is issued only when the enter transition ends or is cancelled, so the
        // list is filled after the animation.
        getWindow().getEnterTransition().addListener(new Transition.TransitionListener()
        {
            @Override
            public void onTransitionStart(Transition transition)
            {
                // do nothing
            }

            @Override
            public void onTransitionEnd(Transition transition)
            {
                doGetMovementsCommunication();
            }

            @Override
            public void onTransitionCancel(Transition transition)
            {
                doGetMovementsCommunication();
            }

            @Override
            public void onTransitionPause(Transition transition)
            {
                // do nothing
            }

            @Override
            public void onTransitionResume(Transition transition)
            {
                // do nothing
            }
        });
    }

    @Override
    public String getTrackableScreenName()
    {
        return getString(R.string.MovementsActivity_trackingName);
    }

    /**
     * Only the movement id is passed; the details screen works from that id alone.
     */
    @Override
    public void onMovementClick(Movement movement)
    {
        Bundle bundle = new Bundle();
        bundle.putString(MovementDetailsActivity.MOVEMENT_ID_KEY, movement.getId());

        NavigationHandler.startActivityAnimated(this, MovementDetailsActivity.class, bundle, false);
    }

    /**
     * Called by the adapter after each selection change; it copies both selection lists, then
     * recomputes the move button and the bar's visibility.
     */
    @Override
    public void notifySelectedMovementsChange()
    {
        selectedMovements = adapter.getSelectedMovements();
        selectedMovementsFixed = adapter.getSelectedMovementsFixed();

        hasFixedMovements = selectedMovementsFixed != null && !selectedMovementsFixed.isEmpty();

        // Because hasSplitEnabled already requires a non-null client and personal client, the
        // chained getPersonalClient() call runs only when both exist. Move needs that state, the
        // client's transit-modification permission, and no fixed movement selected.
        boolean moveEnabled = hasSplitEnabled() && cache.getClient().getPersonalClient().getPermiteModificarTransitos() && !hasFixedMovements;
        actionsMoveButton.setEnabled(moveEnabled);

        // The bar opens when the selection is non-empty and collapses when it is empty or null.
        updateActionsLayoutBasedOnState(selectedMovements != null && !selectedMovements.isEmpty(), null);
    }

    /**
     * Convenience overload that never schedules an automatic collapse.
     */
    private void updateActionsLayoutBasedOnState(boolean animate, String performingActionString)
    {
        updateActionsLayoutBasedOnState(animate, performingActionString, 0);
    }

    /**
     * With animate true the bar wraps its content: a non-empty performingActionString shows that
     * text in place of the buttons, otherwise the buttons show. With animate false the bar is
     * collapsed to height 0 and the string is ignored. Any positive dismissAfterMillis schedules a
     * collapse, so 2000 collapses the bar two seconds later, and 0 schedules nothing.
     */
    private void updateActionsLayoutBasedOnState(boolean animate, String performingActionString, int dismissAfterMillis)
    {
        if (animate)
        {
            actionsLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (performingActionString != null && !performingActionString.isEmpty())
            {
                // INVISIBLE rather than GONE keeps the buttons' layout space while the progress
                // text is shown.
                actionsContentLayout.setVisibility(View.INVISIBLE);
                actionsPerformingActionLayout.setVisibility(View.VISIBLE);
                actionsPerformingActionTextView.setText(performingActionString);
            }
            else
            {
                actionsContentLayout.setVisibility(View.VISIBLE);
                actionsPerformingActionLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            actionsLayout.getLayoutParams().height = 0;
        }

        // The new height is applied by requestLayout, after which rootLayout is handed to the
        // project's TransitionManager.
        actionsLayout.requestLayout();
        TransitionManager.beginDelayedTransition(rootLayout);

        if (dismissAfterMillis > 0)
        {
            new Handler().postDelayed(() -> updateActionsLayoutBasedOnState(false, null), dismissAfterMillis);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled; when its first permission is write-external-storage and
        // it was granted, the download is retried.
        if (requestCode == 1)
        {
            if (permissions.length > 0 && permissions[0].
                    equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    downloadSelectedMovements();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result that carries extras is treated as a filter result. Missing keys reset the
        // device and service filters to null and the invoice type to 0, meaning none.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
        {
            // A new placeholder is attached because the previous one was removed when the last
            // response arrived.
            progressBar = Common_operations.attachPlaceHolderProgressBar(recyclerView, R.color.agua_marina, 52, 10);

            Bundle extras = data.getExtras();
            deviceFilter = extras.getString(MovementsFilterActivity.DEVICE_FILTER_KEY, null);
            invoiceTypeFilter = extras.getInt(MovementsFilterActivity.INVOICE_TYPE_FILTER_KEY, 0);
            expenseTypeFilter = extras.getString(MovementsFilterActivity.SERVICE_FILTER_KEY, null);
            tolog(DebugLog.builder(" movimientos deviceFilter").append(deviceFilter).toString());
            tolog( " movimientos invoiceTypeFilter" + invoiceTypeFilter);
            DebugLog.appendAndLog(new StringBuilder().append(" movimientos expenseTypeFilter"), expenseTypeFilter);
            doGetMovementsCommunication();
        }
    }

    /**
     * Collapses the bar right away; the selection fields are updated only when the adapter calls
     * notifySelectedMovementsChange.
     */
    private void clearSelectedMovements()
    {
        adapter.clearSelectedMovements();
        updateActionsLayoutBasedOnState(false, null);
    }

    /**
     * True only when a personal client exists and its getEstado() value equals the string "1".
     */
    private boolean hasSplitEnabled()
    {
        return cache.getClient() != null && cache.getClient().getPersonalClient() != null
                && cache.getClient().getPersonalClient().getEstado().equals("1");
    }

    /**
     * Reads the selection from the adapter rather than from the cached field, so the retry from
     * onRequestPermissionsResult sees the current selection.
     */
    private void downloadSelectedMovements()
    {
        downloadMovements(adapter.getSelectedMovements());
    }

    private void createPdf(List<String> movementsIds)
    {
        PdfViewerActivity.openMovements(this, movementsIds);
    }

    /**
     * Builds one JSON object per movement and flips each movement's professional flag locally
     * before the request. For example, a professional movement is sent with tipoFacturacion 2 and
     * becomes non-professional, while a non-professional one is sent with 1 and becomes
     * professional. An error reported through informError flips every flag back.
     */
    private void changeMovimientosCategory(List<Movement> allSelectedMovements)
    {
        // Shows the change-category progress text in the actions bar until a response arrives.
        updateActionsLayoutBasedOnState(true, getString(R.string.movements_action_change_category_text));

        JsonArray movements = new JsonArray();

        for (Movement m : allSelectedMovements)
        {
            JsonObject movement = new JsonObject();

            movement.addProperty("pan", m.getPan());
            movement.addProperty("idConsumo", m.getId());
            movement.addProperty("tipoFacturacion", m.getProfessional() ? 2 : 1);
            movement.addProperty("origen", Movement.ORIGEN_MODIFICACION_APP);

            movements.add(movement);
            // The flag is flipped inside the same loop, so the payload always carries the value
            // from before the flip.
            m.setProfessional(!m.getProfessional());
        }

        FacturadorAPIv2 call = RestClient.get(RestClient.RestClientType.FACTURADOR_V2);

        call.modificarFacturacionMovimientos(session.getToken(), session.getLanguage(), movements).enqueue(new BaseCallback<ResponseBody>(this)
        {
            @Override
            public void success(Call<ResponseBody> call2, Response<ResponseBody> response)
            {
                updateActionsLayoutBasedOnState(false, null);

                // Only a successful response with no error body clears the selection; the bar is
                // collapsed in either case.
                if (response.errorBody() == null && response.isSuccessful())
                {
                    clearSelectedMovements();
                }
            }

            @Override
            public void informError(int code, String errorMessage)
            {
                updateActionsLayoutBasedOnState(false, null);
                revertProfessionalFlags(allSelectedMovements);
            }

            @Override
            public void fail(Call<ResponseBody> call2, Throwable throwable)
            {
            }
        });
    }

    /**
     * Uses the selection cached by the last notifySelectedMovementsChange; a category change is
     * sent only when no fixed movement is selected.
     */
    private void moveSelectedMovements()
    {
        if (selectedMovementsFixed != null && !selectedMovementsFixed.isEmpty())
        {

        }
        else
        {
            changeMovimientosCategory(selectedMovements);
        }
    }

    /**
     * Flipping again undoes the flip made in changeMovimientosCategory, but only if it gets the
     * same list and Movement instances.
     */
    private void revertProfessionalFlags(List<Movement> movementsToRevert)
    {
        for (Movement m : movementsToRevert)
        {
            m.setProfessional(!m.getProfessional());
        }
    }

    private void selectAllMovements()
    {
        adapter.selectAllMovements();
    }

    /**
     * Sends every current filter: dates as yyyy-MM-dd strings or null, invoice type 0 as null, and
     * splitUserFilter as is. A successful response replaces the adapter's content and toggles the
     * empty view. An unsuccessful one shows the empty view and leaves the adapter's previous
     * content in place.
     */
    private void doGetMovementsCommunication()
    {
        String fromDate = fromDateFilter != null ? serviceDateFormat.format(fromDateFilter) : null;
        String toDate = toDateFilter != null ? serviceDateFormat.format(toDateFilter) : null;
        FacturadorAPIv3 call = RestClient.get(RestClient.RestClientType.FACTURADOR_V3);

        call.getMovements(session.getToken(), session.getLanguage(), deviceFilter,
            invoiceTypeFilter == 0 ? null : invoiceTypeFilter,
            splitUserFilter,
            expenseTypeFilter, fromDate,
            toDate).enqueue(new BaseCallback<PaginatedMovements>(this)
        {
            @Override
            public void success(Call<PaginatedMovements> call2, Response<PaginatedMovements> response)
            {
                // The placeholder is removed before the response is checked, so it goes away on
                // both good and error responses.
                Common_operations.removePlaceHolderProgressBar(progressBar);

                if (response.errorBody() == null && response.isSuccessful())
                {
                    paginatedMovements = response.body();

                    // A null body, a null list or an empty list all count as empty, and the
                    // adapter then gets the new PaginatedMovements' list.
                    if (paginatedMovements == null || paginatedMovements.getMovements() == null || paginatedMovements.getMovements().isEmpty())
                    {
                        paginatedMovements = new PaginatedMovements();

                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        emptyLayout.setVisibility(View.GONE);
                    }

                    int movementsCount = paginatedMovements.getMovements().size();

                    adapter.setContentAndNotifyChanges(paginatedMovements.getMovements(), false);
                }
                else
                {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void fail(Call<PaginatedMovements> call2, Throwable throwable)
            {
            }
        });
    }

    /**
     * Collects the ids in selection order; an empty selection opens no PDF.
     */
    private void downloadMovements(List<Movement> allSelectedMovements)
    {
        List<String> allMovementsIds = new ArrayList<>();
        for (Movement m : allSelectedMovements)
        {
            allMovementsIds.add(m.getId());
        }

        if (allMovementsIds.size() > 0)
        {
            createPdf(allMovementsIds);
        }
    }
}
