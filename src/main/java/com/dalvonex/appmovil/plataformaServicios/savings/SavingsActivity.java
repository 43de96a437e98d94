/*
 * Shows the user's savings per month. Once the screen's entry animation ends, it requests the
 * month list over the network and turns each month into a tab title, a SavingsFragment page, a
 * chart point and running totals. It then fills the pager, the line chart and the summary panel.
 * processExpensesList must run before updateViews and before the loading state is cleared, since
 * both read the lists and totals it rebuilds. Index i means the same month in expensesList,
 * titles, fragments, expensesTotalSavingsList and chartEntries; choosing a tab or a chart point
 * moves all views to that index.
 */
package com.dalvonex.appmovil.plataformaServicios.savings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.savings.model.MonthExpensesV3;
import com.dalvonex.appmovil.plataformaServicios.savings.views.SavingsInfo;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.FacturadorAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Expense;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MonthExpenses;
import com.dalvonex.appmovil.utils.Common_operations;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.common.base.strings.DebugLog;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

import retrofit2.Call;

public class SavingsActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private SavingsAdapter savingsAdapter;
    private ViewPager viewPager;
    private ViewGroup rootLayout;
    private ViewGroup headerLayout;
    private SavingPanel savingPanel;
    private TextView toolbarActionTextView;
    private LineChart chart;
    private ViewGroup chartValuesLayout;
    private TextView chartValuesTitleTextView;

    private FragmentStatePagerAdapter pagerAdapter;
    private String language;

    /**
     * Months as received. After a 404, or a null or empty body, it holds one blank
     * MonthExpensesV3, so every view still gets exactly one page.
     */
    private List<MonthExpensesV3> expensesList;
    private List<String> titles;
    private List<SavingsFragment> fragments;
    /**
     * Per-month sum of savings types 1, 2 and 3, read by onSelectedMonthChanged for the amount
     * label above the chart.
     */
    private List<Double> expensesTotalSavingsList;
    private View emptyScreen;

    private Drawable unselectedPointDrawable;
    private Drawable selectedPointDrawable;
    /**
     * Totals over all months, rebuilt by processExpensesList. totalSaving is the sum of the other
     * three and decides whether the filled or the empty layout is shown.
     */
    private double totalSaving;
    private double totalSavingBipPay;
    private double totalSavingDirect;

    private double totalDiscounts;


    /**
     * One entry per month at x = 1, 2, and so on, whose icons mark the selected month.
     * lineDataPoints holds these same objects after one leading synthetic point, so changing an
     * icon here changes what the chart draws.
     */
    private List<Entry> chartEntries;
    private List<Entry> lineDataPoints;
    private LineDataSet lineDataSet;
    private LineData chartLineData;
    private ListView list_view_savings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savings_new);
        selectedMenuOption = BaseActivity.MenuOptions.EXPENSES;
        setToolbarTitle(getString(R.string.SavingsActivity));
        // The panel hides itself in its constructor and is made visible only by updateViews.
        savingPanel = new SavingPanel(this);
        toolbarActionTextView = findViewById(R.id.toolbar_action_textView);
        toolbarActionTextView.setOnClickListener(v -> showPopupInfo());
        language = session.getLanguage();

        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        headerLayout = (ViewGroup) findViewById(R.id.header_layout);
        chart = (LineChart) findViewById(R.id.chart_layout);
        initializeChart();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        chartValuesLayout = (ViewGroup) findViewById(R.id.chart_values_layout);
        chartValuesTitleTextView = (TextView) findViewById(R.id.chart_values_title_textView);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        list_view_savings = findViewById(R.id.list_view_savings);
        savingsAdapter = new SavingsAdapter(this,language);
        list_view_savings.setAdapter(savingsAdapter);

        emptyScreen = findViewById(R.id.empty_view);
        if (emptyScreen != null) {
            emptyScreen.setVisibility(View.GONE);
        }

        addScreenAnimationListener();
        // Starts in the loading state; the request itself is sent from onScreenAnimationFinish.
        setLoadingViewsVisibility(true);
    }

    @Override
    public void onScreenAnimationFinish() {
        doGetExpensesCommunication();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ExpensesActivity_trackingName);
    }

    private void initializeChart() {
        ComponentBase yAxisLeft = chart.getAxisLeft();
        ComponentBase yAxisRight = chart.getAxisRight();
        ComponentBase xAxis = chart.getXAxis();

        chart.setDrawGridBackground(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        /*
         Sin márgenes extra; el área del gráfico deja arriba y abajo el radio del punto seleccionado
         */
        chart.setExtraLeftOffset(0.f);
        chart.setExtraTopOffset(0.f);
        chart.setExtraRightOffset(0.f);
        chart.setExtraBottomOffset(0f);
        // The top and bottom viewport offsets equal the selected dot's shadow radius, so a
        // selected point at the highest or lowest value is not clipped; left and right stay at
        // zero.
        float selectedDotRadius = getResources().getDimensionPixelSize(R.dimen.selected_chart_point_radius_shadow);
        chart.setViewPortOffsets(0f, selectedDotRadius, 0f, selectedDotRadius);

        //Ejes deshabilitados
        yAxisRight.setEnabled(false);
        yAxisLeft.setEnabled(false);
        xAxis.setEnabled(false);

        chart.invalidate();
    }

    private void buildViewPager() {
        // The second argument 1 is FragmentStatePagerAdapter's
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT. The adapter reads the fragments and titles fields
        // at call time, so it must be built after processExpensesList fills them.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {
            @Override
            public int getCount() {
                return fragments != null ? fragments.size() : 0;
            }

            @Override
            public Fragment getItem(int position) {
                return (fragments != null && !fragments.isEmpty()) ? fragments.get(position) : null;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return (titles != null && !titles.isEmpty()) ? titles.get(position) : "";
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is the month index; it goes first to the list adapter and then
                // to the amount label and chart dots.
                savingsAdapter.setMont(tab.getPosition());

                onSelectedMonthChanged(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Con pocas pestañas se usa el modo fijo
        tabLayout.setTabMode(pagerAdapter.getCount() <= 3 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the custom tab
        // views must be set after it.
        tabLayout.setupWithViewPager(viewPager);
        setViewPagerCustomViews();
        // Opens on the last month in the list; its tab is also selected directly so that tab and
        // pager agree.
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
        TabLayout.Tab tab = tabLayout.getTabAt(pagerAdapter.getCount() - 1);
        if (tab != null) {
            tab.select();
        }
    }

    private void setViewPagerCustomViews() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Each tab gets an inflated padded TextView showing titles.get(i). titles gains one
            // entry per fragment, so the index stays in range.
            View view = LayoutInflater.from(this).inflate(R.layout.padding_text_tab_layout, null, false);
            ((TextView) view.findViewById(R.id.textView)).setText(titles.get(i));
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(view);
            }
        }
    }

    private void buildChartContent() {
        unselectedPointDrawable = getResources().getDrawable(R.drawable.unselected_chart_point);
        selectedPointDrawable = getResources().getDrawable(R.drawable.selected_chart_point);

        AxisBase xAxis = chart.getXAxis();
        // Months sit at x = 1 to n, so limits of 0.5 and n + 0.5 leave half a step at each end;
        // with three months the axis runs from 0.5 to 3.5.
        xAxis.setAxisMinimum(0.5f);
        xAxis.setAxisMaximum((float) chartEntries.size() + 0.5f);

        /*
        Poner el primer punto con el mismo valor del primero
         */
        lineDataPoints = new ArrayList<>();
        if (chartEntries != null && !chartEntries.isEmpty()) {
            // The extra point at x = 0 repeats the first month's value and lies left of the 0.5
            // minimum, so the curve enters from the left edge level with the first month. For
            // example, values 10, 40 and 25 become the points (0,10), (1,10), (2,40) and (3,25).
            Entry firstPoint = new Entry(0f, chartEntries.get(0).getY());
            lineDataPoints.add(firstPoint);
            lineDataPoints.addAll(chartEntries);
        }

        lineDataSet = new LineDataSet(lineDataPoints, getString(R.string.savings_month_expenses_chart_text));
        lineDataSet.setColor(getResources().getColor(R.color.white));
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleColor(getResources().getColor(android.R.color.transparent));
        // Circles are off; each month is drawn as the icon that updateChartDrawables sets on its
        // entry.
        lineDataSet.setDrawIcons(true);
        lineDataSet.setDrawHighlightIndicators(false);

        chartLineData = new LineData(lineDataSet);
        chart.setData(chartLineData);
        chart.notifyDataSetChanged();
        if (chartEntries != null && !chartEntries.isEmpty()) {
            // Repeats the selection of the last month now that the point drawables are loaded; any
            // call made from tab selection in buildViewPager ran before they were set.
            onSelectedMonthChanged(chartEntries.size() - 1);
        }

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Only month entries are looked up. The synthetic point at x = 0 is not in
                // chartEntries, so it yields -1 and is ignored. Moving the pager selects the
                // matching tab, which then updates the label and dots.
                int pos = chartEntries != null ? chartEntries.indexOf(e) : -1;
                if (pos != -1) {
                    viewPager.setCurrentItem(pos, true);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    private void onSelectedMonthChanged(int pos) {
        // Skips the update while the totals list is not built yet or when pos is negative.
        if (expensesTotalSavingsList != null && pos >= 0 && pos <= expensesTotalSavingsList.size()) {
            double value = expensesTotalSavingsList.get(pos);
            // The label shows the selected month's total, not the overall total.
            chartValuesTitleTextView.setText(Common_operations.formatAmount(value, language));
            updateChartDrawables(pos);
        }
    }

    private void updateChartDrawables(int selectedDotPos) {
        /*
         Modificamos la imagen de todos los puntos unseleccionados y el del seleccionado
         */
        for (int i = 0; i < chartEntries.size(); i++) {
            // Every dot is reset, so only one is marked. With four months and selectedDotPos 2,
            // the third dot gets the selected drawable and the other three the unselected one.
            chartEntries.get(i).setIcon((i == selectedDotPos) ? selectedPointDrawable : unselectedPointDrawable);
        }
        chart.invalidate();
    }

    private void doGetExpensesCommunication() {
        FacturadorAPIv3 api = (FacturadorAPIv3) RestClient.get(RestClient.RestClientType.FACTURADOR_V3);
        // 404 is passed to BaseCallback in the list of codes; informError below handles that code.
        api.getExpenses(session.getToken(), null, null).enqueue(new BaseCallback<List<MonthExpensesV3>>(this, 0, Collections.singletonList(404)) {
            @Override
            public void informError(int responseCode, String responseDescription) {
                super.informError(responseCode, responseDescription);
                // A 404 is shown as one blank month, so the pager, chart and panel still get one
                // page with zero totals. On this path the loading views are updated before
                // processExpensesList, so they use the totals held before this response.
                if (responseCode == 404) { // 404: se trata como un mes sin ahorros
                    expensesList = new ArrayList<>();
                    expensesList.add(new MonthExpensesV3());
                    setLoadingViewsVisibility(false);
                    processExpensesList();
                    updateViews();
                }
            }

            @Override
            public void success(Call<List<MonthExpensesV3>> call, Response<List<MonthExpensesV3>> response) {
                // Non-success responses return here without leaving the loading state.
                if (response.errorBody() != null || !response.isSuccessful()) {
                    return;
                }

                DebugLog.log(DebugLog.builder(" getExpenses Listado de gastos"), response.body());

                expensesList = response.body();
                // A null or empty body becomes one blank month, so the views always have at least
                // one page.
                if (expensesList == null || expensesList.isEmpty()) {
                    expensesList = new ArrayList<>();
                    expensesList.add(new MonthExpensesV3());
                }
                DebugLog.builder("Listado de gastos recuperado: ").append(expensesList).toString();
                // Totals are computed before setLoadingViewsVisibility, which decides the chart
                // and tab visibility from totalSaving.
                processExpensesList();
                setLoadingViewsVisibility(false);

                updateViews();
            }

            @Override
            public void fail(Call<List<MonthExpensesV3>> call, Throwable throwable) {
            }
        });
    }

    /**
     * Rebuilds every per-month list and all four totals from expensesList, so a second call
     * replaces the earlier results instead of adding to them.
     */
    private void processExpensesList() {
        DateFormat dateFormatCurrent = MonthExpenses.getDateFormat(session.getLanguage());
        // Formats today with the same format used to parse the server's months, so the current
        // month can be matched as text.
        String current = dateFormatCurrent.format(new Date());
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        expensesTotalSavingsList = new ArrayList<>();
        chartEntries = new ArrayList<>();
        totalSaving = 0;
        totalSavingBipPay = 0;
        totalSavingDirect = 0;
        totalDiscounts =0;
        savingsAdapter.setContent(expensesList);
        int idx = 0;

        for (MonthExpensesV3 monthExpenses : expensesList) {
            if (monthExpenses.getMonth() != null && !monthExpenses.getMonth().isEmpty()) {
                try {
                    DateFormat dateFormatIn = MonthExpenses.getDateFormat(session.getLanguage());
                    Date date = dateFormatIn.parse(monthExpenses.getMonth());
                    // A month whose text equals the current month, ignoring case, gets the
                    // localized this-month label; other months are reformatted with the output
                    // format. Both are upper-cased.
                    if (monthExpenses.getMonth().equalsIgnoreCase(current)) {
                        titles.add(getString(R.string.this_month).toUpperCase());
                    } else {
                        DateFormat dateFormatOut = MonthExpenses.getOutDateFormat(session.getLanguage());
                        titles.add(dateFormatOut.format(date).toUpperCase());
                    }
                } catch (ParseException e) {
                    e.getMessage();
                    // An unparsable month keeps its raw text as the title. A missing month gets an
                    // empty title, so titles still line up with fragments.
                    titles.add(monthExpenses.getMonth().toUpperCase());
                }
            } else {
                titles.add("");
            }
            double totalSavingsByMonth = 0;
            double totalSavingsBipPay = 0;
            double totalSavingsDirect = 0;
            // This local total shadows the field of the same name; the running total is updated
            // through this.totalDiscounts below.
            double totalDiscounts = 0;

            if (monthExpenses.getSavings() != null) {
                for (Expense expense : monthExpenses.getSavings()) {
                    // Types 1, 2 and 3 are summed separately, and any other type is left out of
                    // every total. For example, amounts of 10 (type 1), 5 (type 2), 2 (type 3) and
                    // 7 (type 4) give a month total of 17.
                    if (expense.getType() == 1) {
                        totalSavingsBipPay += expense.getAmount();
                    } else if (expense.getType() == 2) {
                        totalSavingsDirect += expense.getAmount();
                    } else if (expense.getType() == 3) {
                        totalDiscounts += expense.getAmount();
                    }
                }
            }
            totalSavingsByMonth = totalSavingsBipPay + totalSavingsDirect + totalDiscounts;

            totalSaving += totalSavingsByMonth;
            totalSavingBipPay += totalSavingsBipPay;
            totalSavingDirect += totalSavingsDirect;
            this.totalDiscounts += totalDiscounts;
            expensesTotalSavingsList.add(totalSavingsByMonth);
            // The pre-increment puts the first month at x = 1, leaving x = 0 for the synthetic
            // point added in buildChartContent.
            chartEntries.add(new Entry(++idx, (float) totalSavingsByMonth));

            SavingsFragment fragment = new SavingsFragment();
            // The page receives only the type 1 and type 2 sums; discounts appear only in the
            // totals.
            fragment.setContent(totalSavingsBipPay, totalSavingsDirect);
            fragments.add(fragment);
        }
    }

    private void updateViews() {
        // The chart, tabs and pager are built in both branches. The branches differ in the empty
        // screen, the month list and the letter case of the subtitle.
        if (totalSaving > 0) {
            emptyScreen.setVisibility(View.GONE);
            buildViewPager();
            buildChartContent();

            // The subtitle uses the first page's title, which belongs to expensesList.get(0).
            String monthString = pagerAdapter.getPageTitle(0) != null ? (String) pagerAdapter.getPageTitle(0) : null;
            // Titles of one character or less are left unchanged. With several months "MARCH"
            // becomes "March"; with a single month it becomes "march".
            if (monthString != null && monthString.length() > 1) {
                monthString = monthString.substring(0, 1).toUpperCase() + monthString.substring(1).toLowerCase();
                if (expensesList.size() > 1) {
                    monthString = monthString.substring(0, 1).toUpperCase() + monthString.substring(1).toLowerCase();
                } else {
                    monthString = monthString.substring(0, 1).toLowerCase() + monthString.substring(1).toLowerCase();
                }
            }
            String startFrom = getString(R.string.desde);
            startFrom += " " + monthString;
            savingPanel.setTotalSavingSubtitle(startFrom);
            savingPanel.setTotalSavingAmount(Common_operations.formatAmount(totalSaving ,language));
            savingPanel.SetTotalDiscounts(Common_operations.formatAmount(totalDiscounts, language));
            savingPanel.SetTotalSavingsServices(Common_operations.formatAmount(totalSavingBipPay, language));
            savingPanel.SetTotalSavingsDirect(Common_operations.formatAmount(totalSavingDirect, language));

            savingPanel.show();

        } else {
            emptyScreen.setVisibility(View.VISIBLE);
            buildViewPager();
            buildChartContent();

            // In the empty case the title is always fully lower-cased, so "MARCH" becomes "march".
            String monthString = pagerAdapter.getPageTitle(0) != null ? (String) pagerAdapter.getPageTitle(0) : null;
            if (monthString != null && monthString.length() > 1) {
                monthString = monthString.substring(0, 1).toLowerCase() + monthString.substring(1).toLowerCase();
            }
            TrackableActivity.tolog("SAVING monthString" + monthString);

            TrackableActivity.tolog("SAVING monthString" + monthString);
            String startFrom = getString(R.string.desde);
            startFrom += " " + monthString;
            savingPanel.setTotalSavingSubtitle(startFrom);
            savingPanel.setTotalSavingAmount(Common_operations.formatAmount(totalSaving, language));
            savingPanel.SetTotalDiscounts(Common_operations.formatAmount(totalDiscounts, language));
            savingPanel.SetTotalSavingsServices(Common_operations.formatAmount(totalSavingBipPay, language));
            savingPanel.SetTotalSavingsDirect(Common_operations.formatAmount(totalSavingDirect, language));
            savingPanel.show();

            // Hides the month list and shows the empty screen, which setLoadingViewsVisibility hid
            // earlier for the same response when there were no savings.
            list_view_savings.setVisibility(View.GONE);

            showEmpty(true);
        }
        TransitionManager.beginDelayedTransition(rootLayout);
    }

    /**
     * Valida si se muestran las vistas relacionadas con la carga
     * de gastos. Debe ejecutarse antes o después de consultar el
     * asíncronamente el listado de gastos para mostrar o esconder
     * la barra de progreso, el gráfico y la información del panel
     * inferior.
     *
     * @param isLoading True si se están cargando los gastos o
     *                  false en otro caso (ocurrió un error o se terminó
     *                  de consultar).
     */
    private void setLoadingViewsVisibility(boolean isLoading) {
        // hasSavings reads the field, so the result depends on processExpensesList having run for
        // the current data. For example, isLoading false with totalSaving 0 keeps the chart, label
        // and tabs INVISIBLE and the pager GONE.
        boolean hasSavings = totalSaving > 0;
        chart.setVisibility(!isLoading && hasSavings ? View.VISIBLE : View.INVISIBLE);
        chartValuesLayout.setVisibility(!isLoading && hasSavings ? View.VISIBLE : View.INVISIBLE);
        tabLayout.setVisibility(!isLoading && hasSavings ? View.VISIBLE : View.INVISIBLE);
        // The pager uses GONE, while the chart, label and tabs use INVISIBLE and keep their space
        // in the layout.
        viewPager.setVisibility(!isLoading && hasSavings ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        // When loading ends with no savings, the empty screen is hidden here; updateViews shows it
        // again afterwards.
        if (emptyScreen != null && !isLoading && !hasSavings) {
            emptyScreen.setVisibility(View.GONE);
        }
    }

    private void showPopupInfo() {
        new SavingsInfo(this);
    }

    public void showEmpty(boolean show) {
        if(emptyScreen != null) {
            if (show) {
                emptyScreen.setVisibility(View.VISIBLE);
            } else {
                emptyScreen.setVisibility(View.GONE);
            }
        }
    }
}
