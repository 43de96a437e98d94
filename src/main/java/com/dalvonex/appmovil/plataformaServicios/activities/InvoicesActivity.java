/*
 * Shows the user's invoices as a sticky-header list, a line chart of savings per invoice date and
 * a header with the saving bag balance. onCreate builds the date formats, views, chart styling and
 * adapter around an empty list. requestContent then starts two network calls, once, when the enter
 * transition ends or is cancelled or the enter animation completes. The invoice reply goes through
 * updateContent, which hands the list to the adapter and rebuilds chartEntries and
 * chartEntriesLabels before redrawing the chart; the balance reply only fills the chart title. The
 * x-axis formatter and updateChartDrawables both read those chart lists, so the two lists must be
 * rebuilt together.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.FacturadorAPIv2;
import com.dalvonex.appmovil.plataformaServicios.adapters.InvoicesAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.FacturadorAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Invoice;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.SavingsBag;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.Common_operations;
import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registered as the adapter's listener in onCreate, so taps on a row arrive at onInvoiceClick.
 */
@SuppressWarnings("FieldCanBeLocal")
public class InvoicesActivity extends BaseActivity implements InvoicesAdapter.Listener {

    // <editor-fold desc="Members">

    private ViewGroup rootLayout;
    private ViewGroup emptyListLayout;
    private ViewGroup headerLayout;
    private TextView chartTextView;
    private LineChart chart;
    private RecyclerView recyclerView;
    private InvoicesAdapter adapter;
    private StickyLayoutManager layoutManager;

    private List<Invoice> invoices;
    /**
     * True when the cached client has a personal client; passed to the adapter at creation and
     * again on every content update, so the list is split the same way both times.
     */
    private boolean splitUserFilter;
    /** The invoices were asked for, so a transition and the window's enter animation load them once. */
    private boolean contentRequested;
    private TextView emptyListTextView;
    /**
     * dateFormat parses the "yyyy-MM-dd" date strings used as chart labels and outDateFormat
     * renders their short month name, both in the session language.
     */
    private SimpleDateFormat dateFormat, outDateFormat;
    /**
     * One entry per distinct invoice date, with x running from 1 to the number of dates;
     * chartEntriesLabels holds the matching date strings in reply order, and lineDataPoints is
     * this list plus a leading origin point.
     */
    private List<Entry> chartEntries;
    private List<String> chartEntriesLabels;
    private List<Entry> lineDataPoints;

    private LineData chartLineData;
    private LineDataSet lineDataSet;
    private Drawable selectedPointDrawable, unselectedPointDrawable;

    // </editor-fold>

    // <editor-fold desc="Activity lifecycle">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoices);

        selectedMenuOption = MenuOptions.EXPENSES;

        setToolbarTitle(getString(R.string.InvoicesActivity));

        /**
         * define date formats
         */
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale(session.getLanguage()));
        outDateFormat = new SimpleDateFormat("MMM", new Locale(session.getLanguage()));

        /**
         * split the list when the client has a personal client
         */
        splitUserFilter = cache.getClient() != null && cache.getClient().getPersonalClient() != null;

        /**
         * an array for the data is needed, even when the screen opens we are already waiting for data
         */
        invoices = new ArrayList<>();

        /**
         * cast references
         */
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        emptyListLayout = (ViewGroup) findViewById(R.id.no_invoices_layout);
        emptyListTextView = (TextView) emptyListLayout.findViewById(R.id.tv_info_empty_list_1);
        emptyListTextView.setText(R.string.no_invoices_info);
        headerLayout = (ViewGroup) findViewById(R.id.header_layout);
        chartTextView = (TextView) findViewById(R.id.header_chart_title_textView);
        chart = (LineChart) findViewById(R.id.chart_layout);
        initializeChart();

        // create recyclerView and set items
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter gets the same list object held in invoices, which stays empty until the
        // invoice reply arrives.
        adapter = new InvoicesAdapter(this, this, invoices, splitUserFilter);
        recyclerView.setAdapter(adapter);
        layoutManager = new StickyLayoutManager(this, StickyLayoutManager.VERTICAL, false, adapter);
        recyclerView.setLayoutManager(layoutManager);

        /**
         * custom divider for recycler
         */
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.recyclerview_divider_small);
        drawable.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);

        // invoke service when transition is over
        getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The flag in requestContent keeps this call and onEnterAnimationComplete from
                // loading the content twice.
                requestContent();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                // A cancelled transition still loads the content, so the list does not stay on its
                // placeholder.
                requestContent();
            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });

    }

    /** Opened without a scene transition (a push's notification), no transition listener is called. */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        requestContent();
    }

    /**
     * The flag is set before the calls start, so whichever of the three triggers comes first
     * starts the invoice and balance requests and every later trigger returns at once.
     */
    private void requestContent() {
        if (contentRequested) return;
        contentRequested = true;
        doGetInvoicesCommunication();
        doSumDiscountCommunication();
    }

    // </editor-fold>

    // <editor-fold desc="Trackable implementation">

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.InvoicesActivity_trackingName);
    }

    // </editor-fold>

    // <editor-fold desc="Content get and update">

    private void updateContent(List<Invoice> items) {
        // The field now points at the reply's list, the same one the adapter receives.
        this.invoices = items;
        adapter.setContentAndNotifyChanges(items, splitUserFilter);

        buildChartList(items);
        buildChartContent();
    }

    /**
     * Sums the absolute saving of invoices that share exactly the same date string, keeping the
     * first-seen order of dates from the reply, then turns the sums into chart entries; a null or
     * empty list leaves both chart lists empty.
     */
    private void buildChartList(List<Invoice> items) {
        chartEntries = new ArrayList<>();
        chartEntriesLabels = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            // sum month data
            LinkedHashMap<String, Float> months = new LinkedHashMap<>();
            for (Invoice invoice : items) {
                if (months.containsKey(invoice.getDate())) {
                    // Savings are added by magnitude, so a saving of -3.5 and one of 2 on the same
                    // date sum to 5.5.
                    months.put(invoice.getDate(), months.get(invoice.getDate()) + (float) Math.abs(invoice.getSaving()));
                } else {
                    months.put(invoice.getDate(), (float) Math.abs(invoice.getSaving()));
                }
            }
            // make chart list
            ArrayList<Map.Entry<String, Float>> monthsEntryList = new ArrayList<>(months.entrySet());
            // Walks the dates backwards so the first date of the reply gets the largest x: for
            // dates A, B, C the entries are (1,C), (2,B), (3,A), while the labels stay [A, B, C]
            // because each key is inserted at the front.
            for (int i = monthsEntryList.size() - 1; i >= 0; i--) {
                Map.Entry<String, Float> monthItem = monthsEntryList.get(i);
                chartEntries.add(new Entry(monthsEntryList.size() - i, monthItem.getValue()));
                chartEntriesLabels.add(0, monthItem.getKey());
            }
        }
    }

    /**
     * Rebuilds the data set from chartEntries on every call, so it has to run after
     * buildChartList.
     */
    private void buildChartContent() {
        unselectedPointDrawable = getResources().getDrawable(R.drawable.unselected_chart_point_light);
        selectedPointDrawable = getResources().getDrawable(R.drawable.selected_chart_point_light);

        lineDataPoints = new ArrayList<>();
        if (chartEntries != null && !chartEntries.isEmpty()) {
            // The origin point is kept out of chartEntries, so it never gets an icon and the label
            // formatter returns an empty label for x = 0.
            lineDataPoints.add(new Entry(0f, 0f)); // for first point's shadow visibility
            lineDataPoints.addAll(chartEntries);
        }

        // create a dataset and give it a type
        lineDataSet = new LineDataSet(lineDataPoints, "Consumo mensual");
        lineDataSet.setColor(getResources().getColor(R.color.mostaza));
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleColor(getResources().getColor(android.R.color.transparent));
        // Circles are off and icons on, so points appear only through the drawables set in
        // updateChartDrawables.
        lineDataSet.setDrawIcons(true);
        lineDataSet.setDrawHighlightIndicators(false);

        // cache the line data
        chartLineData = new LineData(lineDataSet);
        chart.setData(chartLineData);

        // constraint the amount of visible entries
        XAxis xAxis = chart.getXAxis();
        // With 5 dates the axis spans 0.5 to 5.5, so the points at x = 1 and x = 5 are not cut at
        // the edges; with no dates both bounds are 0.
        xAxis.setAxisMinimum(chartEntries.size() * 0.1f);
        xAxis.setAxisMaximum(chartEntries.size() * 1.1f);
        // At most 8 x units fit in the viewport at once; longer histories are reached by moving
        // the viewport.
        chart.setVisibleXRangeMaximum(8.0f);

        // move the viewport to the end
        float targetX = chartEntries.size();
        // Shows the end holding the largest x, which is the first date of the reply.
        chart.moveViewToX(targetX);
        xAxis.setGranularity(1f);

        // XAxis label style
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularityEnabled(true);
        xAxis.setTextColor(getResources().getColor(R.color.light_grey));
        xAxis.setTextSize(9);
        xAxis.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        xAxis.setValueFormatter((value, axis) -> {
            String label = "";
            if (chartEntriesLabels != null) {
                // Reverses the x mapping of buildChartList: with labels [A, B, C], x = 1 gives
                // index 2 (C) and x = 3 gives index 0 (A); x = 0 gives index 3, out of range, so
                // its label is empty.
                int i = chartEntriesLabels.size() - (int) value;
                if (i >= 0 && i < chartEntriesLabels.size()) {
                    try {
                        // A date that fails to parse leaves the label empty; dots are stripped
                        // from the short month name before it is upper-cased.
                        String date = chartEntriesLabels.get(i);
                        // set label using only the short month name
                        label = outDateFormat.format(dateFormat.parse(date)).replace(".", "").toUpperCase();
                    } catch (ParseException e) {
                    }
                }
            }
            return label;
        });

        // Needed after replacing the data so the chart recomputes its ranges before drawing.
        chart.notifyDataSetChanged(); // let the chart know it's data has changed

        // update selected or not drawable
        if (chartEntries != null && !chartEntries.isEmpty()) {
            // Selects the last entry of chartEntries, the point at the largest x, which is the
            // first date in the reply.
            updateChartDrawables(chartEntries.size() - 1);
        }

    }

    // </editor-fold>

    // <editor-fold desc="Network">

    private void doGetInvoicesCommunication() {

        // The placeholder progress bar covers the list until the reply arrives; it is removed only
        // in success.
        ProgressBar progressBar = Common_operations.attachPlaceHolderProgressBar(recyclerView, R.color.agua_marina, 52, 10);

        FacturadorAPIv3 facturadorAPIv3 = (FacturadorAPIv3) RestClient.get(RestClient.RestClientType.FACTURADOR_V3);
        Call<List<Invoice>> apiCall = facturadorAPIv3.getInvoices(session.getToken(), session.getLanguage(), 0);
        apiCall.enqueue(new BaseCallback<List<Invoice>>(this) {
            @Override
            public void success(Call<List<Invoice>> apiCall, Response<List<Invoice>> apiReply) {

                Common_operations.removePlaceHolderProgressBar(progressBar);
                // The header is shown on both branches below, including an error reply.
                headerLayout.setVisibility(View.VISIBLE);

                // An error body or non-2xx status goes to the close-activity dialog, and the list
                // and chart are left as they were.
                if (apiReply.errorBody() != null || !apiReply.isSuccessful()) {
                    Common_operations.showCloseActivityDialog(InvoicesActivity.this);
                } else {

                    List<Invoice> items = null;
                    if (apiReply.body() != null) {
                        items = apiReply.body();
                    }
                    // A missing body counts as no invoices, so updateContent always receives a
                    // non-null list.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    // The empty-list layout is shown for zero invoices and hidden otherwise,
                    // before the adapter and chart are refreshed.
                    if (items.size() == 0) {
                        emptyListLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyListLayout.setVisibility(View.GONE);
                    }
                    updateContent(items);

                    TransitionManager.beginDelayedTransition(rootLayout, new AutoTransition());
                    items.size();
                }

            }

            @Override
            public void fail(Call<List<Invoice>> apiCall, Throwable error) {
            }
        });

    }

    private void doSumDiscountCommunication() {

        FacturadorAPIv2 facturadorAPIv2 = (FacturadorAPIv2) RestClient.get(RestClient.RestClientType.FACTURADOR_V2);
        Call<SavingsBag> apiCall = facturadorAPIv2.getBolsaAhorro(this.session.getToken(), null, null);
        // INVISIBLE keeps the title's space in the header while the balance loads; it becomes
        // visible only when the reply carries a balance.
        chartTextView.setVisibility(View.INVISIBLE);
        CallHandler.getInstance().startCall(apiCall);
        apiCall.enqueue(new BaseCallback<SavingsBag>(this, 0, Arrays.asList(401)) {
            @Override
            public void success(Call<SavingsBag> apiCall, Response<SavingsBag> apiReply) {
                // A missing body or balance leaves the title hidden.
                if (apiReply.body() != null && apiReply.body().getSavingBagBalance() != null) {
                    String formattedAmount = Common_operations.formatAmount(apiReply.body().getSavingBagBalance(),
                            session.getLanguage());
                    SpannableString spannableString = new SpannableString(getString(R.string.invoices_chart_title_text, formattedAmount).toUpperCase());
                    // Colours from one character before the amount to the end, which assumes the
                    // uppercased title ends with the amount: a 20-character title with a
                    // 6-character amount colours indices 13 to 19.
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mostaza)), spannableString.length() - formattedAmount.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    chartTextView.setText(spannableString);
                    chartTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void fail(Call<SavingsBag> apiCall, Throwable error) {
            }
        });

    }

    // </editor-fold>

    // <editor-fold desc="Chart listening">

    private void initializeChart() {

        ComponentBase y = chart.getAxisLeft();
        ComponentBase yr = chart.getAxisRight();
        XAxis x = chart.getXAxis();

        chart.setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        // The top offset is the selected point's shadow radius and the bottom one the section
        // padding; with no side offsets the line reaches both edges of the view.
        int padding = getResources().getDimensionPixelSize(R.dimen.selected_chart_point_radius_shadow);
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.section_vertical_padding);
        chart.setViewPortOffsets(0, padding, 0, bottomPadding);

        // Both y axes are disabled, so only the x-axis month labels are drawn.
        yr.setEnabled(false); // no right yaxis
        y.setEnabled(false); // no left yaxis

        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawGridLines(false);
        x.setDrawAxisLine(false);
        x.setYOffset(12);

        chart.invalidate();

    }

    /**
     * Gives the selected drawable to the entry at selectedIndex and the unselected one to every
     * other entry of chartEntries; an index outside the list leaves every point unselected.
     */
    private void updateChartDrawables(int selectedIndex) {
        for (int i = 0; i < chartEntries.size(); i++) {
            chartEntries.get(i).setIcon(i == selectedIndex ? selectedPointDrawable : unselectedPointDrawable);
        }
        chart.invalidate();
    }

    // </editor-fold>

    // <editor-fold desc="Item listening">

    @Override
    public void onInvoiceClick(Invoice item, View v) {
        // Null rows are ignored, so the viewer is only opened with an invoice's id.
        if (item == null) {
            return;
        }

        // finally launch the invoice's pdf activity
        PdfViewerActivity.openInvoice(this, item.getId());
    }

    // </editor-fold>

}
