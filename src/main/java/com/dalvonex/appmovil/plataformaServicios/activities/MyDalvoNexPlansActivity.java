/*
 * Shows a plans menu of three cards, each reusing the same title, subtitle and description child
 * ids. The first card's texts and click target depend on the cached client: clients for which
 * Client.isColectiveWithoutObes holds get the "lite" texts and the upgrade-promotions listener;
 * everyone else, including when cache is null, gets the products texts and listener. The pay card
 * is filled and wired but then hidden. The split card shows only when a personal client exists.
 * The additional-plans header is shown only if the split or pay card is visible, so with pay
 * hidden it follows the split card.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;

import app.listeners.BipPayRegisterNavigationListener;
import app.listeners.MyProductsNavigationListener;
import app.listeners.PrivateZoneNavigationListener;
import app.listeners.UpgradePromotionsNavigationListener;

public class MyDalvoNexPlansActivity extends BaseActivity {

    //region Support Properties
    private TextView additionalPlansHeaderTextView;
    /**
     * References to the child views of the three cards; each group is looked up inside its own
     * card layout.
     */
    private TextView viatTitleTextView;
    private TextView viatSubtitleTextView;
    private TextView viatDescriptionTextView;
    private TextView dalvoNexPayTitleTextView;
    private TextView dalvoNexPaySubtitleTextView;
    private TextView dalvoNexPayDescriptionTextView;
    private TextView splitTitleTextView;
    private TextView splitSubtitleTextView;
    private TextView splitDescriptionTextView;
    /**
     * Card containers; child lookups go through these because all three cards reuse the same child
     * ids.
     */
    private ViewGroup viatLayout;
    private ViewGroup dalvoNexPayLayout;
    private ViewGroup splitLayout;
    //endregion

    @Override
    public String getTrackableScreenName() {
        // Name under which this screen is reported for tracking.
        return getString(R.string.MyDalvoNexPlansActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dalvonex_plans);

        selectedMenuOption = MenuOptions.HOME;

        // Load texts
        this.setToolbarTitle(getString(R.string.MyDalvoNexPlansActivity));

        // Load view references
        viatTitleTextView = ((ViewGroup) (viatLayout = findViewById(R.id.viat_layout))).findViewById(R.id.title_textView);
        // Child views are searched on the card rather than the activity, since a search on the
        // activity would find the first of several views sharing the id title_textView,
        // subtitle_textView or description_textView.
        viatSubtitleTextView = viatLayout.findViewById(R.id.subtitle_textView);
        viatDescriptionTextView = viatLayout.findViewById(R.id.description_textView);

        // A null cache skips the collective check and falls through to the regular products texts
        // and listener.
        if (this.cache != null && Client.isColectiveWithoutObes(this.cache.getClient())) {
            viatTitleTextView.setText(R.string.dalvonex_plans_products_lite_title);
            viatSubtitleTextView.setText(R.string.dalvonex_plans_products_lite_subtitle);
            viatDescriptionTextView.setText(R.string.dalvonex_plans_products_lite_description);
            viatLayout.setOnClickListener(new UpgradePromotionsNavigationListener(this));
        } else {
            viatTitleTextView.setText(R.string.dalvonex_plans_products_title);
            viatSubtitleTextView.setText(R.string.dalvonex_plans_products_subtitle);
            viatDescriptionTextView.setText(R.string.dalvonex_plans_products_description);
            (viatLayout).setOnClickListener(new MyProductsNavigationListener(this));
        }

        additionalPlansHeaderTextView = findViewById(R.id.additional_plans_header_textView);

        // Same pattern as the first card: the assignment inside the cast stores the card, and the
        // following lookups are scoped to it.
        dalvoNexPayTitleTextView = ((ViewGroup) (dalvoNexPayLayout = findViewById(R.id.dalvoNexPay_layout))).findViewById(R.id.title_textView);
        dalvoNexPaySubtitleTextView = dalvoNexPayLayout.findViewById(R.id.subtitle_textView);
        dalvoNexPayDescriptionTextView = dalvoNexPayLayout.findViewById(R.id.description_textView);

        dalvoNexPayTitleTextView.setText(R.string.dalvonex_plans_pay_title);
        dalvoNexPaySubtitleTextView.setText(R.string.dalvonex_plans_pay_subtitle);
        dalvoNexPayDescriptionTextView.setText(R.string.dalvonex_plans_pay_description);
        dalvoNexPayLayout.setOnClickListener(new BipPayRegisterNavigationListener(this));
        // Hidden right after being wired, so its click listener cannot fire and it never counts
        // toward the header's visibility.
        dalvoNexPayLayout.setVisibility(View.GONE);

        splitTitleTextView = ((ViewGroup) (splitLayout = findViewById(R.id.split_layout))).findViewById(R.id.title_textView);
        splitSubtitleTextView = splitLayout.findViewById(R.id.subtitle_textView);
        splitDescriptionTextView = splitLayout.findViewById(R.id.description_textView);
        splitTitleTextView.setText(R.string.dalvonex_plans_dual_title);
        splitSubtitleTextView.setText(R.string.dalvonex_plans_dual_subtitle);
        splitDescriptionTextView.setText(R.string.dalvonex_plans_dual_description);
        splitLayout.setOnClickListener(new PrivateZoneNavigationListener(this));
        // The split card shows only when the client has a personal client. This line reads cache
        // with the same null check used above.
        splitLayout.setVisibility(this.cache != null && this.cache.getClient() != null && this.cache.getClient().getPersonalClient() != null ? View.VISIBLE : View.GONE);

        //Set header visibility if any of the previous options are visible
        additionalPlansHeaderTextView.setVisibility((splitLayout.getVisibility() == View.VISIBLE || dalvoNexPayLayout.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
    }
}
