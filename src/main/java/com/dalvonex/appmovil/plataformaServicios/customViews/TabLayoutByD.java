/*
 * A Material TabLayout that marks the selected tab's text with bold sans-serif in the selected
 * color. The text that was marked before goes back to normal weight in the plain color. The colors
 * come from the textColor and selectedTextColor attributes, with color resources as defaults. One
 * listener, added once under a flag, sends select, unselect and reselect to updateTabsStyle. That
 * method remembers a single TextView as the one currently marked.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.google.android.material.tabs.TabLayout;

public class TabLayoutByD extends TabLayout {

    private int tabTextColor;
    private int tabSelectedTextColor;
    /**
     * The text view currently styled as selected; each update resets it before choosing the next
     * one.
     */
    private TextView lastTabTextView;
    private boolean defaultTabListenerAdded;


    public static final int MAX_TABS_FIXED = 3;

    public TabLayoutByD(Context context) {
        this(context, null);
    }

    public TabLayoutByD(Context context, AttributeSet attrs) {
        this(context, attrs, 0);


    }

    public TabLayoutByD(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        tolog(" Constructor");

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabLayoutByD);

        // When an attribute is absent, the color comes from the given color resource instead.
        tabTextColor = typedArray.getColor(R.styleable.TabLayoutByD_textColor, getResources().getColor(R.color.translucent_light_50p));
        tabSelectedTextColor = typedArray.getColor(R.styleable.TabLayoutByD_selectedTextColor, getResources().getColor(R.color.white));

        addDefaultChangeTabListener();

        typedArray.recycle();
    }




    private void addDefaultChangeTabListener(){

        tolog(" addDefaultChangeTabListenerr");
        // The flag keeps the listener from being added twice, since setPersonalTextColor calls
        // this method again.
        if (defaultTabListenerAdded) {
            return;
        }
        defaultTabListenerAdded = true;

        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(final Tab tab) {
                // Every callback ends by marking the tab it receives, so the last callback in a
                // switch decides which tab is left bold.
                updateTabsStyle(tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                updateTabsStyle(tab);
            }

            @Override
            public void onTabReselected(Tab tab) {
                updateTabsStyle(tab);
            }
        });
    }

    /**
     * Resets the previously marked text, finds the given tab's text view, and then marks it.
     */
    private void updateTabsStyle(Tab tab){
        if(lastTabTextView != null){
            lastTabTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            lastTabTextView.setTextColor(tabTextColor);
        }

        if (tab.getCustomView() != null){
            // If the custom view has no view with this id, lastTabTextView becomes null and
            // nothing is marked.
            lastTabTextView = tab.getCustomView().findViewById(R.id.textView);
        } else {
            // Without a custom view, the tab's view is taken from the first child by tab position,
            // and its second child is used when it is a TextView.
            ViewGroup vg = (ViewGroup) getChildAt(0);
            if (vg != null){
                ViewGroup tabContent = (ViewGroup) vg.getChildAt(tab.getPosition());
                if (tabContent != null){
                    View tabTextView = tabContent.getChildAt(1);
                    if (tabTextView instanceof TextView){
                        lastTabTextView = (TextView) tabTextView;
                    }
                }
            }
        }

        if(lastTabTextView != null){
            lastTabTextView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            lastTabTextView.setTextColor(tabSelectedTextColor);
        }

    }


    public void updatealltabs()
    {
        // The loop leaves the last tab marked, so the selected tab is styled once more at the end.
        // With 3 tabs and tab 1 selected, the loop ends with tab 2 bold, and the final call resets
        // it and marks tab 1.
        for (int i = 0; i < this.getTabCount(); i++) {
            this.updateTabsStyle(this.getTabAt(i));
        }
        int selected = this.getSelectedTabPosition();
        if (selected != -1) {
            this.updateTabsStyle(this.getTabAt(selected));
        }
    }

    /**
     * Gives both text colors and the indicator one color, so selected and unselected tabs then
     * differ only by weight. Tabs already shown are not restyled until the next update or a call
     * to updatealltabs.
     */
    public void setPersonalTextColor(int color)
    {

        tolog("setPersonalTextColor");
        tabTextColor = color;
        tabSelectedTextColor = color;
        this.setSelectedTabIndicatorColor(color);
        this.addDefaultChangeTabListener();
    }



    /**
     * The body is empty, so calls to this method have no effect.
     */
    public static void tolog(String texto)
    {
    }

}
