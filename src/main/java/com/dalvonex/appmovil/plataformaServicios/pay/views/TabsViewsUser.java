/*
 * Builds the payment-method tabs for MyPaymentMethodsActivity and connects them to its ViewPager,
 * with a Personal tab only when the activity has a split and a Professional tab always. The
 * fragments are empty placeholders held in two parallel lists of pages and titles. Selecting a tab
 * passes its position to the activity as the user mode.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.views;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewPagerByD;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.common.base.strings.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class TabsViewsUser {
	private MyPaymentMethodsActivity activity;
	private TabLayout tabLayout;
	public ViewPagerByD viewPager;
	private FragmentStatePagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private List<String> fragmentsTitles;

	private Fragment personalListFragment;

	private Fragment professionalListFragment;

	private int mode = 0;

	/**
	 * The tab order depends on hasSplit: with a split Personal is 0 and Professional is 1, and
	 * without one Professional is 0.
	 */
	public TabsViewsUser(MyPaymentMethodsActivity activity) {
		this.activity = activity;
		fragments = new ArrayList<>();
		fragmentsTitles = new ArrayList<>();
		if(this.activity.hasSplit) {
			personalListFragment = new Fragment();

			addTabItem(personalListFragment, this.activity.getString(R.string.personal).toUpperCase());
		}
		professionalListFragment = new Fragment();
		addTabItem(professionalListFragment, this.activity.getString(R.string.professional).toUpperCase());

		tabLayout = (TabLayout) this.activity.findViewById(R.id.tabLayout);
		viewPager = (ViewPagerByD) this.activity.findViewById(R.id.viewPager);
		if (viewPager != null) {
			viewPager.setOffscreenPageLimit(1);
		}
		// Behavior 1 is the FragmentStatePagerAdapter mode in which only the current fragment is
		// resumed.
		pagerAdapter = new FragmentStatePagerAdapter(this.activity.getSupportFragmentManager(), 1) {
			@Override
			public int getCount() {
				return fragments != null ? fragments.size() : 0;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments != null && !fragments.isEmpty() ? fragments.get(position) : null;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				TrackableActivity.tolog("CHANGE TAB POSITION adapter" + position);
				// Titles and fragments are always added in pairs, so checking the fragment count
				// also bounds the title index.
				return fragmentsTitles != null && fragments.size() > position ? fragmentsTitles.get(position) : "";
			}
		};
		viewPager.setAdapter(pagerAdapter);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int selectedTabPosition = tab.getPosition();
				updateTabsProgress(selectedTabPosition);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

		});
		// ViewPager clamps an index past the last page, so with only the Professional tab this
		// lands on 0.
		viewPager.setCurrentItem(1);
		tabLayout.setupWithViewPager(viewPager);
		if(this.activity.hasSplit){
			viewPager.setCurrentItem(0);
		}else{
			// With a single page the tab strip has nothing to choose between, so it is hidden.
			tabLayout.setVisibility(View.GONE);
		}
	}

	private void addTabItem(Fragment fragment, String title) {
		fragments.add(fragment);
		fragmentsTitles.add(title);
	}

	private void updateTabsProgress(int tab) {
		DebugLog.printValue("CHANGE TAB POSITION", tab);
		// The mode is the raw tab position, so its meaning changes with hasSplit.
		mode = tab;
		activity.SetModeUser(mode);
	}
}
