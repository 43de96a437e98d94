/*
 * Shows a screen offering two registration plans and fills both plan cards from content fetched
 * from a remote content service. onCreate binds the views, hides each card's subtitle and wires
 * the card clicks. The first card opens UpgradeProcessActivity and the second opens a browser at a
 * configured address. It then calls doLandingCommunication, which hides both cards behind a
 * progress bar and sends an asynchronous request. When that request returns at least two items,
 * the first item fills card one, the second fills card two, and the cards are shown again.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import app.listeners.RegistrationPlansBackListener;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen tracked under a name from string resources; the toolbar fields are public and are
 * reassigned on every setToolbarTitle call.
 */
public class RegistrationPlansActivity extends TrackableActivity {
    public ViewGroup toolbarLayout;
    public TextView toolbarTextView;
    public ImageView backImageView;
    private CachedData cache;
    /**
     * Supplies the language sent with the content request.
     */
    private SessionData session;
    /**
     * Each plan card holds its own title, subtitle and description views; the plan1 fields belong
     * to the first card and the plan2 fields to the second.
     */
    private TextView plan1DescriptionTextView;
    private TextView plan1SubtitleTextView;
    private TextView plan1TitleTextView;
    private TextView plan2DescriptionTextView;
    private TextView plan2SubtitleTextView;
    private TextView plan2TitleTextView;
    private ImageView plan1ImageView;
    private ImageView plan2ImageView;
    private ViewGroup plan1Layout;
    private ViewGroup plan1LayoutContainer;
    private ViewGroup plan2Layout;
    private ViewGroup plan2LayoutContainer;
    private ProgressBar progressBar;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.RegistrationPlansActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_plans);
        tolog(" FORMULARIO " + getLocalClassName());
        this.cache = CachedData.getInstance(this);
        this.session = SessionData.getInstance(this);
        setToolbarTitle(getString(R.string.RegistrationPlansActivity));
        this.plan1LayoutContainer = (ViewGroup) findViewById(R.id.plan1_layout_container);
        this.plan1ImageView = (ImageView) findViewById(R.id.plan1_imageView);
        this.plan1Layout = (ViewGroup) findViewById(R.id.plan1_layout);
        // The lookup is scoped to plan1Layout because both plan layouts use the same child ids, so
        // an activity-wide lookup could return the other card's view.
        this.plan1TitleTextView = (TextView) this.plan1Layout.findViewById(R.id.title_textView);
        this.plan1SubtitleTextView = (TextView) this.plan1Layout.findViewById(R.id.subtitle_textView);
        this.plan1DescriptionTextView = (TextView) this.plan1Layout.findViewById(R.id.description_textView);
        // Subtitles are hidden and are never filled by the content response.
        this.plan1SubtitleTextView.setVisibility(View.GONE);
        // Clicks are wired to the outer container rather than the inner layout, so the whole card
        // area reacts.
        this.plan1LayoutContainer.setOnClickListener(v -> startLiteRegistration());
        this.plan2LayoutContainer = (ViewGroup) findViewById(R.id.plan2_layout_container);
        this.plan2ImageView = (ImageView) findViewById(R.id.plan2_imageView);
        this.plan2Layout = (ViewGroup) findViewById(R.id.plan2_layout);
        this.plan2TitleTextView = (TextView) this.plan2Layout.findViewById(R.id.title_textView);
        this.plan2SubtitleTextView = (TextView) this.plan2Layout.findViewById(R.id.subtitle_textView);
        this.plan2DescriptionTextView = (TextView) this.plan2Layout.findViewById(R.id.description_textView);
        this.plan2SubtitleTextView.setVisibility(View.GONE);
        this.plan2LayoutContainer.setOnClickListener(v -> openWebRegistration());
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the agua_marina colour, drawn over the drawable's
        // own pixels.
        this.progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
        // Must run after every view above is bound, because setIsLoadingViews and the response
        // handler use those fields.
        doLandingCommunication();
    }

    /**
     * Each lookup is null-checked, so a layout without a toolbar, title or back icon is simply
     * left alone; the back icon gets a RegistrationPlansBackListener bound to this activity.
     */
    public void setToolbarTitle(String title) {
        this.toolbarLayout = (ViewGroup) findViewById(R.id.toolbar_layout);
        if (this.toolbarLayout != null) {
            this.toolbarTextView = (TextView) this.toolbarLayout.findViewById(R.id.toolbar_title);
            if (this.toolbarTextView != null) {
                this.toolbarTextView.setText(title);
            }
            this.backImageView = (ImageView) this.toolbarLayout.findViewById(R.id.toolbar_home_imageView);
            if (this.backImageView != null) {
                this.backImageView.setOnClickListener(new RegistrationPlansBackListener(this));
            }
        }
    }

    /**
     * Builds a VIEW intent for the URL stored under canal_alta in the app properties.
     * startActivity throws when no installed app can handle it, and that case shows an informative
     * dialog.
     */
    private void openWebRegistration() {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(Common_operations.getProperties(getApplicationContext()).getProperty("canal_alta"));
        myIntent.setData(uri);
        try {
            startActivity(myIntent);
        } catch (Exception e) {
            Common_operations.showInformativeDialog(this, "No se ha detectado ningún navegador web disponible. Para registrarte, accede a la dirección: registro.example");
        }
    }

    /**
     * Loads the image asynchronously into the second card with no callback, then sets its title
     * and description.
     */
    private void setBipLiteLayoutContent(ScreenSlideInfo screenSlideInfo) {
        Picasso.get().load(screenSlideInfo.getImage()).into(this.plan2ImageView, null);
        this.plan2TitleTextView.setText(screenSlideInfo.getTitle());
        this.plan2DescriptionTextView.setText(screenSlideInfo.getDescription());
    }

    /**
     * Same steps as setBipLiteLayoutContent, but for the first card.
     */
    private void setBipVipLayoutContent(ScreenSlideInfo screenSlideInfo) {
        Picasso.get().load(screenSlideInfo.getImage()).into(this.plan1ImageView, null);
        this.plan1TitleTextView.setText(screenSlideInfo.getTitle());
        this.plan1DescriptionTextView.setText(screenSlideInfo.getDescription());
    }

    private void startLiteRegistration() {
        // Opens UpgradeProcessActivity through NavigationHandler, which applies the transition
        // animation.
        NavigationHandler.startActivityAnimated(this, UpgradeProcessActivity.class);
    }

    /**
     * With true, the spinner is visible and both images and cards are gone; with false, the
     * reverse.
     */
    private void setIsLoadingViews(boolean isLoadings) {
        this.progressBar.setVisibility(isLoadings ? View.VISIBLE : View.GONE);
        this.plan1ImageView.setVisibility(isLoadings ? View.GONE : View.VISIBLE);
        this.plan1LayoutContainer.setVisibility(isLoadings ? View.GONE : View.VISIBLE);
        this.plan2ImageView.setVisibility(isLoadings ? View.GONE : View.VISIBLE);
        this.plan2LayoutContainer.setVisibility(isLoadings ? View.GONE : View.VISIBLE);
    }

    public void doLandingCommunication() {
        setIsLoadingViews(true);
        // Takes the content-type client from RestClient and casts it to ContentAPI.
        ContentAPI contentService = (ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT);
        // Requests slides for the registrationPlans screen with a fixed second key and the
        // session's current language.
        Call<List<ScreenSlideInfo>> call = contentService.getScreenSlidesInfo("registrationPlans", "g11", this.session.getLanguage());
        // enqueue runs the call off the main thread, and the callback reports back through
        // BaseCallback, which is given this activity.
        call.enqueue(new BaseCallback<List<ScreenSlideInfo>>(this) {
            @Override
            public void success(Call<List<ScreenSlideInfo>> apiCall, Response<List<ScreenSlideInfo>> apiResponse) {
                // The list is used only when errorBody() is null and isSuccessful() returns true; any other response
                // leaves the screen unchanged.
                if (apiResponse.errorBody() == null) {
                    if (apiResponse.isSuccessful()) {
                        List<ScreenSlideInfo> screenSlidesInfoList = apiResponse.body();
                        // At least two items are required. A list of three fills the cards from
                        // items 0 and 1 and ignores item 2, while a list of one leaves the spinner
                        // showing.
                        if (screenSlidesInfoList != null && screenSlidesInfoList.size() >= 2) {
                            RegistrationPlansActivity.this.setBipVipLayoutContent(screenSlidesInfoList.get(0));
                            RegistrationPlansActivity.this.setBipLiteLayoutContent(screenSlidesInfoList.get(1));
                            // The cards are revealed only after both have their content, so they
                            // never appear half filled.
                            RegistrationPlansActivity.this.setIsLoadingViews(false);
                        }
                    }
                }

            }

            @Override
            public void fail(Call<List<ScreenSlideInfo>> apiCall, Throwable apiError) {

            }
        });
    }
}
