/*
 * Shows a four-page charging tutorial in a pager linked to a tab strip, and swaps a separate image
 * to match the selected tab. Each page is a SlideTutorialFragment numbered 1 to 4 before it is
 * added, and the home image closes the screen.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class Recarga_Tutorial_Activity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Page fragments in display order; the adapter serves them by index.
     */
    private List<SlideTutorialFragment> viewPagerFragments;
    private int position;
    private ImageView imagentuto;

    public static void tolog(String message) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_recarga);

        ImageView imghome = this.findViewById(R.id.imgini);

        imghome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fin();
            }
        });

        imagentuto= this.findViewById(R.id.imagetuto);

        viewPager = findViewById(R.id.view_pager);

        viewPagerFragments = new ArrayList<>();

        // Every page uses the same fragment class, set apart only by the step number given before
        // it is added.
        SlideTutorialFragment s1 = new SlideTutorialFragment();
        SlideTutorialFragment s2 = new SlideTutorialFragment();
        SlideTutorialFragment s3 = new SlideTutorialFragment();
        SlideTutorialFragment s4 = new SlideTutorialFragment();


        s1.setIdStep(1);
        s2.setIdStep(2);
        s3.setIdStep(3);
        s4.setIdStep(4);


        viewPagerFragments.add(s1);
        viewPagerFragments.add(s2);
        viewPagerFragments.add(s3);
        viewPagerFragments.add(s4);

        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(),1) {
            @Override
            public int getCount() {
                return (viewPagerFragments != null) ? viewPagerFragments.size() : 0;
            }

            @Override
            public Fragment getItem(int position) {

                // An empty list or a position of -1 yields a blank Fragment instead of throwing.
                if(!viewPagerFragments.isEmpty() && (position != -1)) {

                    return viewPagerFragments.get(position);

                }

                else
                    return new Fragment();

            }



        };

        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tab_layout);
        // Builds one tab per adapter page; the listener is added afterwards, so it only reacts to
        // selection changes made after this call.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setPosition(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



    }

    private void fin() {
        finish();
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    private void hideSystemUI() {

        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN      // Hide status bar

        );
    }

    /**
     * Tab positions 0 to 3 map to the four tutorial drawables; any other position leaves the
     * current image in place.
     */
    private void setPosition(int position){

        if(position==0){imagentuto.setImageDrawable(getDrawable(R.drawable.tutorial_a));}
        if(position==1){imagentuto.setImageDrawable(getDrawable(R.drawable.tutorial_b));}
        if(position==2){imagentuto.setImageDrawable(getDrawable(R.drawable.tutorial_c));}
        if(position==3){imagentuto.setImageDrawable(getDrawable(R.drawable.tutorial_d));}

    }

}
