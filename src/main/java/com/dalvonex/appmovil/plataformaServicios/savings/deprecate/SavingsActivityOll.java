/*
 * Loads the user's monthly expense records once the screen's entry animation ends, sums their
 * savings by type, and shows the result as a line chart, one tab and pager page per month, and a
 * total since the first month. The response is stored in expensesList. processExpensesList then
 * fills per-month lists that share one index, and updateViews builds the pager and chart from
 * those lists. Selecting a tab or a chart point ends in onSelectedMonthChanged, which updates the
 * shown amount and the highlighted point. Which of the loading, content and empty-screen views is
 * visible depends on totalSaving at the moment setLoadingViewsVisibility runs.
 */
package com.dalvonex.appmovil.plataformaServicios.savings.deprecate;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.FacturadorAPIv2;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.fragments.EmptyScreenInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.savings.SavingsFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Expense;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MonthExpenses;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.common.base.strings.DebugLog;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

import retrofit2.Call;

public class SavingsActivityOll extends BaseActivity {

    private String language;

    private ViewGroup rootLayout;
    private ViewGroup headerLayout;
    //Chart
    private LineChart chart;
    private ViewGroup chartValuesLayout;
    private TextView chartValuesTitleTextView;
    //Tab layout
    private TabLayout tabLayout;
    //ViewPager
    private ViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    //Total saving
    private ViewGroup totalSavingsLayout;
    private ImageView totalSavingIconImageView;
    private TextView totalSavingTitleTextView;
    private TextView totalSavingSubtitleTextView;
    private TextView totalSavingMainValueTextView;
    private TextView bipPaySavingsTitleTextView;
    private TextView directSavingsTitleTextView;
    //Empty screen
    private EmptyScreenInfoFragment emptyScreenFragment;
    //Data by month
    private List<MonthExpenses> expensesList;
    /**
     * Sums over every month. totalSaving adds type 1 and type 2 amounts, while the other two add
     * only their own type. All three are reset to zero at each processExpensesList call.
     */
    private double totalSaving;
    private double totalSavingBipPay;
    private double totalSavingDirect;
    /**
     * titles, fragments, expensesTotalSavingsList and chartEntries each hold one item per entry of
     * expensesList, at the same index. A tab position, a pager page and a chartEntries index
     * therefore all refer to the same month.
     */
    private List<String> titles;
    private List<SavingsFragment> fragments;
    private List<Double> expensesTotalSavingsList;
    //Chart
    private List<Entry> chartEntries;
    private LineDataSet lineDataSet;
    private LineData chartLineData;
    //Chart line data points
    private Drawable unselectedPointDrawable;
    private Drawable selectedPointDrawable;
    /**
     * The data set actually plotted: a copy point at x 0 followed by the same Entry objects held
     * in chartEntries.
     */
    private List<Entry> lineDataPoints;
    //Loading view
    private ProgressBar progressBar;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.SavingsActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_savings);
        selectedMenuOption = MenuOptions.EXPENSES;
        setToolbarTitle(getString(R.string.SavingsActivity));
        language = session.getLanguage();

        rootLayout = findViewById(R.id.root_layout);
        //Main layout with children
        headerLayout = findViewById(R.id.header_layout);
        chart = findViewById(R.id.chart_layout);
        // Sets up axes, legend and touch behaviour once, before any data exists; data is attached
        // later in buildChartContent.
        initializeChart();
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        chartValuesLayout = findViewById(R.id.chart_values_layout);
        chartValuesTitleTextView = findViewById(R.id.chart_values_title_textView);
        totalSavingsLayout = findViewById(R.id.total_saving_layout);
        totalSavingIconImageView = findViewById(R.id.total_saving_imageView);
        totalSavingTitleTextView = findViewById(R.id.total_saving_title_textView);
        totalSavingSubtitleTextView = findViewById(R.id.total_saving_subtitle_textView);
        totalSavingMainValueTextView = findViewById(R.id.total_saving_main_value_textView);
        bipPaySavingsTitleTextView = findViewById(R.id.bippay_savings_title_textView);
        directSavingsTitleTextView = findViewById(R.id.direct_savings_title_textView);
        progressBar = findViewById(R.id.progressBar);
        //Empty screen fragment
        emptyScreenFragment = (EmptyScreenInfoFragment) getSupportFragmentManager().findFragmentById(R.id.empty_savings_fragment);
        if (emptyScreenFragment != null) {
            emptyScreenFragment.setContent(
                    R.drawable.background_gradient_bip_pay,
                    R.drawable.no_savings_image,
                    getString(R.string.savings_empty_screen_title),
                    getString(R.string.savings_empty_screen_subtitle),
                    0, null,
                    0, null,
                    0, null);
        }

        // The expenses request starts only from onScreenAnimationFinish, after this listener
        // reports that the entry animation is done.
        addScreenAnimationListener();

        // totalSaving is still 0 here, so only the progress bar shows, and both the content and
        // the empty screen stay hidden.
        setLoadingViewsVisibility(true);
    }

    @Override
    public void onScreenAnimationFinish() {
        doGetExpensesCommunication();
    }

    private void doGetExpensesCommunication() {
        Call<List<MonthExpenses>> apiCall = ((FacturadorAPIv2)RestClient.get(RestClient.RestClientType.FACTURADOR_V2)).getExpenses(session.getToken(), null, null);

        // A 404 response is handled below in informError as a user with no expenses.
        apiCall.enqueue(new BaseCallback<List<MonthExpenses>>(this, 0, Collections.singletonList(404)) {
            @Override
            public void success(Call<List<MonthExpenses>> call, Response<List<MonthExpenses>> response) {
                if(response.errorBody() == null && response.isSuccessful()){
                    DebugLog.log(DebugLog.builder(" getExpenses Listado de gastos"), response.body());
                    expensesList = response.body();
                    // A null or empty body is replaced by one blank month so the processing below
                    // still runs. That month yields zero savings, so the empty screen is shown.
                    if (expensesList == null || expensesList.isEmpty()) {
                        expensesList = new ArrayList<>();
                        expensesList.add(new MonthExpenses());
                    }

                    DebugLog.builder("Listado de gastos recuperado: ").append(expensesList).toString();

                    // Order matters here: processExpensesList sets totalSaving, and both
                    // updateViews and setLoadingViewsVisibility read it to choose between the
                    // content and the empty screen.
                    processExpensesList();

                    updateViews();
                    setLoadingViewsVisibility(false);
                }
            }

            @Override
            public void fail(Call<List<MonthExpenses>> call, Throwable t) { }

            @Override
            public void informError(int statusCode, String message) {
                super.informError(statusCode, message);

                // Uses the same single blank month as an empty body, so a 404 ends on the empty
                // screen; other status codes get only the base handling above.
                if (statusCode == 404) {
                    expensesList = new ArrayList<>();
                    expensesList.add(new MonthExpenses());
                    setLoadingViewsVisibility(false);
                    processExpensesList();
                    updateViews();
                }
            }
        });
    }

    /**
     * Walks expensesList once and rebuilds every per-month list and the three totals from scratch.
     * Example: a month with a type 1 amount of 10, a type 2 amount of 5 and a type 3 amount of 7
     * gives monthSaving 15, BipPay 10 and direct 5. The type 3 amount is not counted.
     */
    private void processExpensesList() {
        //Process expenses to use it in chart and tabs
        SimpleDateFormat serviceDateFormat = MonthExpenses.getDateFormat(session.getLanguage());
        // The current month in the service's own format. It is compared as text with each month
        // string to pick the "this month" title.
        String today = serviceDateFormat.format(new Date());
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        expensesTotalSavingsList = new ArrayList<>();
        chartEntries = new ArrayList<>();

        totalSaving = 0;
        totalSavingBipPay = 0;
        totalSavingDirect = 0;

        for (int i = 0; i < expensesList.size(); i++) {
            MonthExpenses monthExpenses = expensesList.get(i);
            // A month title is added for a non-empty month that parses, otherwise an empty title.
            // The saving, chart entry and fragment below are added for every entry.
            if (monthExpenses.getMonth() != null && !monthExpenses.getMonth().isEmpty()) {
                try {
                    Date monthDate = serviceDateFormat.parse(monthExpenses.getMonth());

                    if (monthExpenses.getMonth().equalsIgnoreCase(today)) {
                        titles.add(getString(R.string.this_month).toUpperCase());
                    } else {
                        SimpleDateFormat monthDateFormat = MonthExpenses.getOutDateFormat(session.getLanguage());
                        String monthWithFirstLetterCapitalized = monthDateFormat.format(monthDate).toUpperCase();
                        titles.add(monthWithFirstLetterCapitalized);
                    }
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
            // Keeps titles aligned with the month index. If the month string was missing or failed
            // to parse, nothing was added above, so a blank title fills slot i.
            if (titles.size() <= i) {
                titles.add("");
            }

            double monthSaving = 0;
            double monthSavingBipPay = 0;
            double monthSavingDirect = 0;

            if (monthExpenses.getSavings() != null) {
                for (Expense expense : monthExpenses.getSavings()) {
                    if (expense.getType() == 1) {
                        monthSaving += expense.getAmount();
                        monthSavingBipPay += expense.getAmount();
                    } else if (expense.getType() == 2) {
                        monthSaving += expense.getAmount();
                        monthSavingDirect += expense.getAmount();
                    }
                }
            }

            totalSaving += monthSaving;
            totalSavingBipPay += monthSavingBipPay;
            totalSavingDirect += monthSavingDirect;

            expensesTotalSavingsList.add(monthSaving);
            // x starts at 1, leaving x 0 for the leading copy point added in buildChartContent.
            chartEntries.add(new Entry(i + 1, (float) monthSaving));

            // Each month gets its own fragment holding its two subtotals, and the pager shows them
            // in expensesList order.
            SavingsFragment fragment = new SavingsFragment();
            fragment.setContent(monthSavingBipPay, monthSavingDirect);
            fragments.add(fragment);
        }
    }

    /**
     * Builds the pager, chart and totals only when the summed saving is positive. Otherwise these
     * views are left untouched, and the empty screen comes from setLoadingViewsVisibility.
     */
    private void updateViews() {
        boolean hasSavings = totalSaving > 0;

        if (hasSavings) {
            //Hide empty screen
            emptyScreenFragment.setVisibility(false);
            //Set up view pager only when there are savings
            buildViewPager();

            //Create chart data
            buildChartContent();

            //Get first month title and add "Desde" to total label
            String firstMonth = (String)pagerAdapter.getPageTitle(0);

            // Turns the upper-case first tab title into a capitalised word, for example "ABC"
            // becomes "Abc". A blank or one-letter title is kept as it is.
            if(firstMonth != null && firstMonth.length() > 1){
                String firstMonthFirstLetterCap = firstMonth.substring(0, 1).toUpperCase();
                firstMonth = firstMonthFirstLetterCap + firstMonth.substring(1).toLowerCase();
            }

            totalSavingSubtitleTextView.setText(getString(R.string.desde)+ " "+ firstMonth);
            totalSavingMainValueTextView.setText(Common_operations.formatAmount(totalSaving, language));

            bipPaySavingsTitleTextView.setText(Common_operations.formatAmount(totalSavingBipPay, language));
            directSavingsTitleTextView.setText(Common_operations.formatAmount(totalSavingDirect, language));
        }
        // Animates the layout changes made under rootLayout in this frame, including the
        // visibility changes applied right after this call.
        TransitionManager.beginDelayedTransition(rootLayout);
    }

    /**
     * Content views need loading to be finished and totalSaving to be positive; the empty screen
     * needs loading finished and no savings. Chart, values row and tabs become INVISIBLE and keep
     * their space, while the totals and pager become GONE.
     */
    private void setLoadingViewsVisibility(boolean isLoading) {
        boolean hasSavings = totalSaving > 0;

        chart.setVisibility(!isLoading && hasSavings ? View.VISIBLE : View.INVISIBLE);
        chartValuesLayout.setVisibility(!isLoading && hasSavings ? View.VISIBLE : View.INVISIBLE);

        totalSavingsLayout.setVisibility(!isLoading && hasSavings ? View.VISIBLE : View.GONE);

        tabLayout.setVisibility(!isLoading && hasSavings ? View.VISIBLE : View.INVISIBLE);
        viewPager.setVisibility(!isLoading && hasSavings ? View.VISIBLE : View.GONE);

        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        emptyScreenFragment.setVisibility(!isLoading && !hasSavings);
    }

    private void buildViewPager() {
        // The adapter reads the fragments and titles lists at call time, so it must be created
        // after processExpensesList has filled them.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {
            @Override
            public Fragment getItem(int position) {
                return fragments != null && !fragments.isEmpty() ? fragments.get(position) : null;
            }

            @Override
            public int getCount() {
                return fragments != null ? fragments.size() : 0;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles != null && !titles.isEmpty() ? titles.get(position) : "";
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);

        // Every tab selection, including the one made at the end of this method, updates the shown
        // month amount and the highlighted chart point.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onSelectedMonthChanged(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        //Set tab mode depending on numbers of tab
        tabLayout.setTabMode(pagerAdapter.getCount() <= 3 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        //Update tabs
        tabLayout.setupWithViewPager(viewPager);
        //Set view pager tab views
        setViewPagerCustomViews();
        //Set current tab title to show the last month tab
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1);

        // Selecting the last tab explicitly fires the listener above, so the most recent month
        // starts highlighted.
        TabLayout.Tab newSelectedTab = tabLayout.getTabAt(pagerAdapter.getCount() - 1);
        if (newSelectedTab != null) {
            newSelectedTab.select();
        }
    }

    /**
     * Must run after setupWithViewPager, because that call rebuilds the tabs from the adapter and
     * would drop any custom views set earlier. Each tab gets an inflated text view showing the
     * title at the same index.
     */
    private void setViewPagerCustomViews() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.padding_text_tab_layout, null, false);
            ((TextView)tabView.findViewById(R.id.textView)).setText(titles.get(i));
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }
    }

    private void buildChartContent() {
        unselectedPointDrawable = getResources().getDrawable(R.drawable.unselected_chart_point);
        selectedPointDrawable = getResources().getDrawable(R.drawable.selected_chart_point);

        AxisBase xAxis = chart.getXAxis();
        // The range from 0.5 to size + 0.5 leaves half a step of margin around the real months and
        // keeps the x 0 point out of view. Example: 3 months sit at x 1, 2 and 3, and the axis
        // spans 0.5 to 3.5.
        xAxis.setAxisMinimum(0.5f);
        xAxis.setAxisMaximum(chartEntries.size() + 0.5f);

        lineDataPoints = new ArrayList<Entry>();
        if (chartEntries != null && !chartEntries.isEmpty()) {
            // A copy of the first month's value placed at x 0, so the curved line enters from the
            // left edge at that height.
            Entry fakeInitialPoint = new Entry(0, chartEntries.get(0).getY());
            lineDataPoints.add(fakeInitialPoint);
            lineDataPoints.addAll(chartEntries);
        }
        lineDataSet = new LineDataSet(lineDataPoints, getString(R.string.savings_month_expenses_chart_text));

        //Line color
        lineDataSet.setColor(getResources().getColor(R.color.white));
        //Line width
        lineDataSet.setLineWidth(1.5f);
        //Line curve
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawValues(false);
        //Points draw
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        //Point circle color
        lineDataSet.setCircleColor(getResources().getColor(android.R.color.transparent));
        // Points appear only through per-entry icons, which updateChartDrawables sets on
        // chartEntries. The x 0 copy point never receives an icon.
        lineDataSet.setDrawIcons(true);
        //Hide chart value when tap point
        lineDataSet.setDrawHighlightIndicators(false);

        chartLineData = new LineData(lineDataSet);
        chart.setData(chartLineData);

        chart.notifyDataSetChanged();

        if (chartEntries != null && !chartEntries.isEmpty()) {
            // Highlights the most recent month, matching the last tab selected in buildViewPager.
            onSelectedMonthChanged(chartEntries.size() - 1);
        }

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // The x 0 copy point is not in chartEntries, so tapping it gives -1 and is
                // ignored. Any other index matches a pager position.
                int selectedIndex = chartEntries != null ? chartEntries.indexOf(entry) : -1;
                if (selectedIndex != -1) {
                    //Select month; the tab listener then calls onSelectedMonthChanged
                    viewPager.setCurrentItem(selectedIndex, true);
                }
            }

            @Override
            public void onNothingSelected() { }
        });
    }

    //Utils
    //region CHART
    private void initializeChart() {
        ComponentBase yAxis = chart.getAxisLeft();
        ComponentBase yAxis2 = chart.getAxisRight();
        ComponentBase xAxis = chart.getXAxis();

        //Whether the grid background is enabled or not
        chart.setDrawGridBackground(false);

        //Chart legend
        ComponentBase legend = chart.getLegend();
        legend.setEnabled(false);

        chart.getDescription().setEnabled(false);

        //Disable pinch zoom
        chart.setPinchZoom(false);
        //Disable double tap zoom in chart
        chart.setDoubleTapToZoomEnabled(false);

        chart.setExtraLeftOffset(0);
        chart.setExtraTopOffset(0);
        chart.setExtraRightOffset(0);
        chart.setExtraBottomOffset(0);

        //Chart in vertical padding helps centered point selected to not be clipped
        float pointPadding = getResources().getDimensionPixelSize(R.dimen.selected_chart_point_radius_shadow);
        chart.setViewPortOffsets(0, pointPadding, 0, pointPadding);

        //Y right axis
        yAxis2.setEnabled(false);
        //Y left axis
        yAxis.setEnabled(false);
        //X axis
        xAxis.setEnabled(false);

        chart.invalidate();
    }

    /**
     * The index is a month position shared by the tabs, the pager pages and chartEntries.
     */
    private void onSelectedMonthChanged(int newSelectedTabIndex) {
        if (expensesTotalSavingsList != null && newSelectedTabIndex >= 0 && newSelectedTabIndex <= expensesTotalSavingsList.size()) {
            double newSavingValue = expensesTotalSavingsList.get(newSelectedTabIndex);
            chartValuesTitleTextView.setText(Common_operations.formatAmount(newSavingValue, language));

            //Update line drawables
            updateChartDrawables(newSelectedTabIndex);
        }
    }

    /**
     * Only the entry at selectedIndex gets the selected drawable; every other month gets the
     * unselected one. The chart is then redrawn.
     */
    private void updateChartDrawables(int selectedIndex) {
        for (int i = 0; i < chartEntries.size(); i++) {
            chartEntries.get(i).setIcon(i == selectedIndex ? selectedPointDrawable: unselectedPointDrawable);
        }

        chart.invalidate();
    }
    //endregion
}
