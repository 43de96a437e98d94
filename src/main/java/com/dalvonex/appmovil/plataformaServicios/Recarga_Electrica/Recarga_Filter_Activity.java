/*
 * Runs the charging-filter screen: two pager tabs, one for connector type and one for power, with
 * a header progress bar, styled tabs and a clear action. The launching intent's filter type picks
 * the opening tab and toolbar title, and each tab change restyles the header through
 * updateTabsProgress. The hosted fragments call back into the public setters, which keep the
 * choices in fields and in the session. Pressing back puts the connector selection and power onto
 * the result intent before the screen closes.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.transition.Transition;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.fragments.FragmentFilterConector;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.fragments.FragmentFilterPotencia;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.ConstraintLayoutUtils;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.common.base.strings.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class Recarga_Filter_Activity extends BaseActivity {

    /**
     * Extra key whose value, FILTER_CONECTOR or FILTER_POTENCIA, chooses the opening tab in
     * initFilter.
     */
    public static final String FILTER_TYPE_RECARGA = "filterType";
    public static final String FILTER_CONECTOR = "conector";
    public static final String FILTER_POTENCIA = "potencia";
    public static final String FILTER_POI_RECARGA = "poirecarga";
    public static final String RECARGA_OPERATION = "operacion";

    private String conectorsSelection;
    private Double potencia;
    /**
     * Filter type read from the launching intent; it stays null when the intent has no extras.
     */
    public String filtertype;
    /**
     * Tab index to open on: 0 for connector, 1 for power, and 0 when no filter type is given.
     */
    public int initialStep;

    private List<Fragment> tabsFragments;
    private List<Integer> tabsIcons;
    private List<String> tabsTitlesDefault;
    private List<String> tabsTitles;
    private TextView toolbarActionTextView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentStatePagerAdapter  pagerAdapter;
    /**
     * Highest tab index whose strip view may be enabled and clicked; updateTabsProgress only ever
     * raises it.
     */
    private int lastCompletedStep;
    private FragmentFilterConector filterConectorFragment;
    private FragmentFilterPotencia filterPotenciaFragment;
    private ConstraintLayout headerLayout;
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recarga_filter_activity);

        // A non-null default lets returnResult unbox the power into putDouble even if no power was
        // ever chosen.
        potencia = 0.0;
        progressBar = findViewById(R.id.progressBar);
        selectedMenuOption = BaseActivity.MenuOptions.HOME;

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        headerLayout = (ConstraintLayout) findViewById(R.id.header_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        toolbarActionTextView = (TextView) findViewById(R.id.toolbar_action_textView_filter_recarga_clear);

        // The clear action only acts on the connector fragment; updateTabsProgress hides it
        // whenever a later tab is selected.
        toolbarActionTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackableActivity.tolog("CLICK CLEAR ALL");
                        if (filterConectorFragment != null){
                           filterConectorFragment.ClearAll();

                        }

                    }

                }
        );


        if (getIntent() != null && getIntent().getExtras() != null ){
            // A missing key falls back to the connector filter, so any extras at all open on tab
            // 0.
            filtertype = getIntent().getExtras().getString(FILTER_TYPE_RECARGA,FILTER_CONECTOR);
            DebugLog.log(DebugLog.startMessage(" recarga filter type "),  filtertype);

            initFilter();

        }





        // The four lists are parallel, indexed by tab position, and addTabItem must fill them
        // before setupTabs builds the adapter.
        tabsFragments = new ArrayList<>();
        tabsTitlesDefault = new ArrayList<>();
        tabsTitles = new ArrayList<>();
        tabsIcons = new ArrayList<>();


        filterConectorFragment = FragmentFilterConector.newInstance();
        filterPotenciaFragment = FragmentFilterPotencia.newInstance();
        // After recreation the fragment manager already holds restored fragments, so those are
        // reused instead of the fresh instances, and the references used by selectAll, unSelectAll
        // and the clear action point at the fragments on screen.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof FragmentFilterConector) {
                filterConectorFragment = (FragmentFilterConector) restored;
            } else if (restored instanceof FragmentFilterPotencia) {
                filterPotenciaFragment = (FragmentFilterPotencia) restored;
            }
        }


        // Insertion order sets tab order: connector is position 0 and power is position 1, which
        // initFilter and updateTabsProgress both assume.
        addTabItem(filterConectorFragment,getString(R.string.filter_conector),null,R.drawable.ic_low_battery);
        addTabItem(filterPotenciaFragment,getString(R.string.filter_potencia),null,R.drawable.ic_filter_potencia);



        setupTabs();
        // Keeps the pager out of the way until the entering shared-element transition has
        // finished, then shows it.
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames,
                                           List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                viewPager.setVisibility(View.VISIBLE);

            }
        });

        // updateTabsProgress is called directly afterwards because selecting the tab that is
        // already current, such as 0, fires no tab-selected event.
        viewPager.setCurrentItem(initialStep,true);
        setDefaultValues();
        updateTabsProgress(initialStep);

    }

    @Override
    public String getTrackableScreenName() {
        return "Recarga_Filter_Activity";
    }

    private void setDefaultValues() {



    }

    /**
     * Sets the opening tab, the unlocked step and the toolbar title from filtertype; an unknown
     * value changes nothing, leaving both steps at 0.
     */
    private void initFilter(){

        if (this.filtertype != null && !this.filtertype.isEmpty()){
            switch(this.filtertype) {
                case FILTER_CONECTOR:
                    this.initialStep = 0;
                    this.lastCompletedStep = 1;
                    setToolbarTitle(getString(R.string.recarga_filter_conector_activity_title));
                    break;

                case FILTER_POTENCIA:
                    this.initialStep = 1;
                    this.lastCompletedStep = 1;
                    setToolbarTitle(getString(R.string.recarga_filter_potencia_activity_title));
                    break;

                default:

                    break;
            }
        }
    }

    /**
     * Reuses the launching intent when there is one, so its original extras travel back to the
     * caller together with the two result keys.
     */
    private void returnResult()
    {

        Intent intent = this.getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        Bundle extras = new Bundle();
        extras.putString("conectorsSelection",this.conectorsSelection);
        extras.putDouble("potencia",this.potencia);
        intent.putExtras(extras);
        // The result is set here only; onBackPressed calls this before finishing so the caller
        // receives it.
        Recarga_Filter_Activity.this.setResult(Activity.RESULT_OK, intent);

    }

    /**
     * Appends one tab to the parallel lists, using the same title as both the current and the
     * default title.
     */
    public void addTabItem(Fragment fragment, String title, String subtitle, Integer iconID){
        tabsFragments.add(fragment);
        tabsTitlesDefault.add(title);
        tabsTitles.add(title);
        tabsIcons.add(iconID);

        TrackableActivity.tolog(" RECARGA TABFRAGMENTTS ADD "+title);
    }


    /**
     * Must run after setupWithViewPager, because only then do the tabs exist for getTabAt to
     * return; each tab gets an inflated icon-and-text view in place of the plain label.
     */
    private void setCustomViews(){
        for(int index=0;index<pagerAdapter.getCount();index++){
            View spotStatusTabCustomView = LayoutInflater.from(this).inflate(R.layout.icon_text_tab_layout,null,false);
            final TextView tabTextView = (TextView) spotStatusTabCustomView.findViewById(R.id.textView);
            tabTextView.setText(tabsTitles.get(index));

            final ImageView imageView = (ImageView) spotStatusTabCustomView.findViewById(R.id.imageView);
            imageView.setImageResource(tabsIcons.get(index));

            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.setCustomView(spotStatusTabCustomView);
            }

        }
    }


    private void setupTabs(){

        //////////////////////////////////////////////////////////////
        //                      TABS SETTINGS                       //
        //////////////////////////////////////////////////////////////
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(),1) {
            @Override
            public int getCount() {
                return (tabsFragments != null) ? tabsFragments.size() : 0;
            }

            @Override
            public Fragment getItem(int position) {
                // A position past the list yields null instead of throwing.
                return (position < tabsFragments.size()) ? tabsFragments.get(position) : null;
            }

            @Override
            public CharSequence getPageTitle(int position)
            {

                // A null entry in tabsTitles falls back to the default title at the same index.
                List<String> tabsTitlesCopy = (tabsTitles.get(position) != null) ? tabsTitles : tabsTitlesDefault;

                return tabsTitlesCopy.get(position);

            }

        };

        viewPager.setAdapter(pagerAdapter);

        // Tab selection, whether by tap or by swiping the pager, re-runs the header styling for
        // the new position.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                updateTabsProgress(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Creates the tabs from the adapter's titles; setCustomViews then replaces their content.
        tabLayout.setupWithViewPager(viewPager);

        setCustomViews();


    }



    /**
     * Restyles the header for the selected tab: toolbar title and clear action, progress indicator
     * width and position, tab colours and fonts, and which tabs are enabled.
     */
    private void updateTabsProgress(int selectedTabPosition)
    {

        // With two tabs each step is 0.5 of the header width.
        float weightStep = 1.0f / (float) pagerAdapter.getCount();

        getDrawable(R.drawable.tabs_progress_background);

        if(selectedTabPosition > 0)
        {
            toolbarActionTextView.setVisibility(View.INVISIBLE);
            setToolbarTitle(getString(R.string.recarga_filter_potencia_activity_title));
        }else{
            toolbarActionTextView.setVisibility(View.VISIBLE);
            setToolbarTitle(getString(R.string.recarga_filter_conector_activity_title));
        }

        ConstraintSet constraintSet = new ConstraintSet();
        // Starts from the header's current constraints so only the progress view's width and bias
        // change.
        ConstraintLayoutUtils.safeClone(constraintSet,headerLayout);
        constraintSet.constrainPercentWidth(R.id.tabLayout_progress_view,weightStep);

        if(selectedTabPosition > 0)
        {
            // Bias is (position + 1) / count; with two tabs, position 1 gives 2 / 2 = 1.0, placing
            // the indicator at the right edge, while position 0 gives bias 0 and the left edge.
            constraintSet.setHorizontalBias(R.id.tabLayout_progress_view,(float)(selectedTabPosition + 1) / (float) pagerAdapter.getCount());

        }
        else
        {
            constraintSet.setHorizontalBias(R.id.tabLayout_progress_view,0.0f / (float) pagerAdapter.getCount());
        }

        constraintSet.applyTo(headerLayout);

        // The first child of the TabLayout holds one view per tab in tab order, used below to
        // enable or disable each tab.
        ViewGroup slidingTabStrip = ((ViewGroup)tabLayout.getChildAt(0));


        // Visiting a later tab unlocks every tab up to it; moving back never locks tabs again.
        if(this.lastCompletedStep < selectedTabPosition)this.lastCompletedStep = selectedTabPosition;

        for(int index=0;index<pagerAdapter.getCount();index++){
            TabLayout.Tab tab = tabLayout.getTabAt(index);

            if (tab != null){
                ViewGroup spotStatusTabCustomView = (ViewGroup) tab.getCustomView();
                if (spotStatusTabCustomView != null){
                    final TextView tabTextView = (TextView) spotStatusTabCustomView.findViewById(R.id.textView);

                    final ImageView imageView = (ImageView) spotStatusTabCustomView.findViewById(R.id.imageView);

                    // The selected tab is drawn white and the others agua_marina; tabs before the
                    // selected one get the medium font weight.
                    boolean selected = (index == selectedTabPosition);

                    tabTextView.setTextColor(getResources().getColor(selected ? R.color.white : R.color.agua_marina));
                    imageView.setColorFilter(getResources().getColor(selected ? R.color.white : R.color.agua_marina));

                    Transition transition = new androidx.transition.AutoTransition();
                    transition.setDuration(200);
                    // Animates the colour, font and text changes in the header over 200 ms.
                    TransitionManager.beginDelayedTransition(headerLayout,transition);

                    tabTextView.setTypeface(Typeface.create(((index < selectedTabPosition) ? "sans-serif-medium" : "sans-serif"), Typeface.NORMAL));

                    List<String> tabsTitlesCopy = (tabsTitles.get(index) != null) ? tabsTitles : tabsTitlesDefault;

                    tabTextView.setText(tabsTitlesCopy.get(index));

                }

                View tabStripAux = slidingTabStrip.getChildAt(index);
                if(tabStripAux != null)
                {
                    // For example, with lastCompletedStep 0 tab 1 stays disabled until it is
                    // reached by swiping; both filter types set it to 1, so both tabs start
                    // enabled.
                    tabStripAux.setEnabled(index <= this.lastCompletedStep);
                    tabStripAux.setClickable(index <= this.lastCompletedStep);
                }

            }

        }


    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no layout space; a missing progress bar
     * view is ignored.
     */
    public void showProgress(Boolean visible){
        if (progressBar != null){
            if (visible){
                progressBar.setVisibility(View.VISIBLE);
            }else{
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The result has to be set before super finishes the activity, or the caller would not receive
     * it.
     */
    @Override
    public void onBackPressed(){

        returnResult();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the connector selection in the field for returnResult and also stores it in the
     * session.
     */
    public void SetConectorsSelections(StringBuilder Conectors){

        this.conectorsSelection = Conectors.toString();

        session.setConectosrsSelection(this.conectorsSelection);

    }

    /**
     * Reloads the selection from the session and overwrites the in-memory field with it.
     */
    public String getConectorsPreference(){

        this.conectorsSelection = session.getConectorsSelection();

        return this.conectorsSelection;
    }

    public String gettoken() { return session.getToken();}

    /**
     * Both select helpers do nothing until the connector fragment reference exists.
     */
    public void selectAll(){

        if (filterConectorFragment != null){
            filterConectorFragment.selectAll();
        }

    }

    public void unSelectAll(){

        if (filterConectorFragment != null){
            filterConectorFragment.unselectAll();
        }

    }

    /**
     * Stores the value in the session as its Double.toString text, such as "22.0" for 22.0.
     */
    public void setPotencia(Double potencia){

        this.potencia = potencia;
        session.setPotenciaSelected(this.potencia.toString());

    }

    /**
     * Overwrites the field with the session value, so a later returnResult reports what the
     * session holds.
     */
    public Double getPotenciaPreference(){

        this.potencia = Double.valueOf(session.getPotencia());

        return this.potencia;
    }

}
