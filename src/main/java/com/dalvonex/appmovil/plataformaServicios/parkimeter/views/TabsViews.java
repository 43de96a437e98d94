/*
 * Builds the two-tab header ("arrival" and "exit") of the date selection screen, with a ViewPager
 * holding empty fragments. addTabItem fills parallel lists of fragments, titles and icons.
 * setupTabs then builds the pager adapter and listeners from those lists and installs the custom
 * tab views. Tab selections are passed to the activity through OnChangeTabs. updateTabsProgress
 * moves a progress bar under the current tab and recolours the tab labels. OnInitSelection and
 * OnExitSelection let the activity move that bar.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.views;

import android.annotation.SuppressLint;
import android.app.SharedElementCallback;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDateSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.ConstraintLayoutUtils;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class TabsViews {
    private List<Fragment> tabsFragments;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<String> tabsTitlesDefault;
    private List<String> tabsTitles;
    private List<Integer> tabsIcons;
    private FragmentStatePagerAdapter pagerAdapter;
    private ParkimeterDateSelectionActivity activity;
    private ConstraintLayout headerLayout;
    /**
     * Tab index last passed by OnInitSelection or OnExitSelection; 0 is arrival and 1 is exit.
     */
    public int positionSelected=0;

    public TabsViews(ParkimeterDateSelectionActivity a) {
        activity=a;
        this.headerLayout = activity.findViewById(R.id.header_layout_pk);
        this.tabLayout =(TabLayout) activity.findViewById(R.id.tabLayout);
        this.viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        tabsFragments = new ArrayList<>();
        this.tabsTitlesDefault= new ArrayList<>();
        tabsTitles= new ArrayList<>();
        tabsIcons= new ArrayList<>();
        // The fragments are blank; the tabs only act as a two-step indicator.
        Fragment a1=new Fragment();
        Fragment a2=new Fragment();
        addTabItem(a1, activity.getString(R.string.pk_llegada_button_text), null, R.drawable.ic_pk_salida);
        addTabItem(a2, activity.getString(R.string.pk_exit_button_buttontext), null, R.drawable.ic_pk_salida);


        // Set up the pager adapter and the tab listeners
        setupTabs();
        // The pager becomes visible once the shared-element enter transition ends.
        activity.setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                viewPager.setVisibility(View.VISIBLE);
            }
        });
        // setupTabs must come first, because updateTabsProgress divides by the adapter's page
        // count.
        viewPager.setCurrentItem(0, true);
        updateTabsProgress(0);
    }

    private void setCustomViews() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            @SuppressLint("InflateParams")
            View tab = LayoutInflater.from(activity).inflate(R.layout.icon_text_tab_layout, null, false);
            ((TextView) tab.findViewById(R.id.textView)).setText(tabsTitles.get(i));
            ((ImageView) tab.findViewById(R.id.imageView)).setImageResource(tabsIcons.get(i));
            TabLayout.Tab tabLayoutItem=tabLayout.getTabAt(i);
            if (tabLayoutItem!=null)
                tabLayoutItem.setCustomView(tab);
        }
    }

    private void setupTabs() {
        // The adapter reads the lists filled by addTabItem, so tabs must be added before this
        // runs.
        pagerAdapter = new FragmentStatePagerAdapter(activity.getSupportFragmentManager(), 1) {
            @Override
            public int getCount() {

                return tabsFragments!=null ? tabsFragments.size() : 0;
            }
            @Override
            public Fragment getItem(int position) {
                return position<tabsFragments.size() ?  tabsFragments.get(position): null;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Falls back to the default title when the tab's current title is null.
                List<String> titles = tabsTitles.get(position) != null ? tabsTitles : tabsTitlesDefault;
                return titles.get(position);
            }


        };
        viewPager.setAdapter(pagerAdapter);

        // Each selection, including a reselection, is sent to the activity so it can switch
        // between arrival and exit.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    TrackableActivity.tolog(" TAB SELECTED " + tab.getPosition());
                    activity.OnChangeTabs(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                activity.OnChangeTabs(tab.getPosition());
            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are set only
        // after it.
        tabLayout.setupWithViewPager(viewPager);
        setCustomViews();
    }

    public void OnExitSelection() {
        positionSelected=1;
        updateTabsProgress(positionSelected);
    }

    public void OnInitSelection() {
        positionSelected=0;
        updateTabsProgress(positionSelected);
    }

    /**
     * Adds the same text to both title lists, so each list keeps one entry per fragment and icon.
     */
    public void addTabItem(Fragment fragment, String text, String secondaryText, Integer iconRes) {
        this.tabsFragments.add(fragment);
        this.tabsTitlesDefault.add(text);
        this.tabsTitles.add(text);
        this.tabsIcons.add(iconRes);
        TrackableActivity.tolog( " RECARGA TABFRAGMENTTS ADD " + text);
    }

    public void  setVisible(boolean visible) {
        if (!visible) {
            this.headerLayout.setVisibility(View.GONE);
        } else {
            this.headerLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sizes the progress bar to one tab's share of the width, moves it under the given tab, and
     * highlights that tab. With two tabs the bar is 0.5 of the width. Tab 0 gives a bias of 0, the
     * left edge; tab 1 gives (1+1)/2 = 1, the right edge.
     */
    public void  updateTabsProgress(int tabindex) {
        final float layoutWidthWeight =1f/pagerAdapter.getCount();
        Drawable backgroundDrawable = activity.getDrawable( R.drawable.tabs_progress_background);
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayoutUtils.safeClone(constraintSet, this.headerLayout);
            constraintSet.constrainPercentWidth(R.id.tabLayout_progress_view, layoutWidthWeight);

        if(tabindex>0) {
            constraintSet.setHorizontalBias(R.id.tabLayout_progress_view, (float) (tabindex + 1) / pagerAdapter.getCount());
        }else {
            constraintSet.setHorizontalBias(R.id.tabLayout_progress_view, 0 / (float) pagerAdapter.getCount());
        }
        constraintSet.applyTo(this.headerLayout);

        // The first child of the TabLayout holds one view per tab; it is used below to re-enable
        // each tab.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tabLayoutItem=tabLayout.getTabAt(i);
            if (tabLayoutItem!=null){
                ViewGroup currentView = (ViewGroup) tabLayoutItem.getCustomView();
                if (currentView!=null) {
                    TextView tabText = (TextView) currentView.findViewById(R.id.textView);
                    ImageView tabIcon = (ImageView) currentView.findViewById(R.id.imageView);

                    // The chosen tab is white and the others are aqua, for both text and icon.
                    boolean isSelectedTab = i == tabindex;
                    tabText.setTextColor(activity.getResources().getColor(isSelectedTab ? R.color.white : R.color.agua_marina));
                    tabIcon.setColorFilter(activity.getResources().getColor(isSelectedTab ? R.color.white : R.color.agua_marina));

                    Transition transition = new AutoTransition();
                    transition.setDuration(200);
                    TransitionManager.beginDelayedTransition(this.headerLayout, transition);
                    // Tabs before the current one get the medium font, marking steps already
                    // passed.
                    tabText.setTypeface(Typeface.create(i < tabindex ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL));
                    List<String> titles = tabsTitles.get(i) != null ? tabsTitles : tabsTitlesDefault;
                    tabText.setText(titles.get(i));
                }

                // Enable tabs
                View tab  = strip.getChildAt(i);
                // Each tab view is switched back to enabled and clickable on every update.
                if (tab != null) {
                    tab.setEnabled(true);
                    tab.setClickable(true);
                }
            }
        }
    }
}
