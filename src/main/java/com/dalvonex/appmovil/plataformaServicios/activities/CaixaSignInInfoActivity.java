/*
 * Shows a sign-in information screen: a fragment displays up to four slides fetched from a content
 * service, and a send button opens an external app. onCreate installs the fragment, turns on the
 * loading state and registers for the screen animation. Only when that animation finishes does
 * doGetContentCommunication request the slides; its success callback fills the fragment and clears
 * the loading state. The progressBar field is shared between setLoadingViews calls, so the
 * placeholder is attached once and later removed.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fragments.EmptyScreenInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CaixaSignInInfoActivity extends BaseActivity {

    private EmptyScreenInfoFragment emptyScreenInfoFragment;

    private View scrollView;
    private ProgressBar progressBar;
    private View sendLayout;

    /**
     * Opens the app link with ACTION_VIEW, and NEW_TASK plus CLEAR_TASK start it in a fresh task.
     * If startActivity throws, for instance when nothing can handle the link, it opens the app's
     * store listing instead, with the session language as a query parameter; that second start is
     * not inside the try.
     */
    private void openCaixaApp() {

        Uri uri = Uri.parse("https://caixabankpay.powlink.io/tarjetas/inicio?entw=YOUR_ENTW_ID");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);


        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        try {
            startActivity(intent);
        } catch (Exception e) {
            //Couldn't open App, might not be installed on device
            //Redirect to WebSite to get the App
            uri = Uri.parse("https://play.google.com/store/apps/details?id=es.lacaixa.hceicon2&hl=" + SessionData.getInstance(this).getLanguage());
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(storeIntent);
        }
    }

    /**
     * Disables the send button while loading. A placeholder is attached only when none is held
     * yet, and the field keeps its reference after removal, so later calls with true attach no new
     * one.
     */
    private void setLoadingViews(boolean isLoading) {

        sendLayout.setEnabled(!isLoading);

        if (progressBar == null && isLoading) {

            progressBar = Common_operations.attachPlaceHolderProgressBar(scrollView,
                    R.color.agua_marina, 52, 10);
        } else if (!isLoading) {
            Common_operations.removePlaceHolderProgressBar(progressBar);
        }
    }

    /**
     * Pads the list to four slides with empty ScreenSlideInfo objects, so a list of two leaves
     * slides three and four blank; entries past the fourth are ignored. Only the first slide's
     * description is passed on. A null list returns without touching the fragment or the loading
     * state.
     */
    private void updateViews(List<ScreenSlideInfo> screenSlideInfoList) {

        if (screenSlideInfoList == null)
            return;

        ScreenSlideInfo screenSlideInfo1;
        ScreenSlideInfo screenSlideInfo2;
        ScreenSlideInfo screenSlideInfo3;
        ScreenSlideInfo screenSlideInfo4;

        if (screenSlideInfoList.size() > 0)
            screenSlideInfo1 = screenSlideInfoList.get(0);
        else
            screenSlideInfo1 = new ScreenSlideInfo();

        if (screenSlideInfoList.size() > 1)
            screenSlideInfo2 = screenSlideInfoList.get(1);
        else
            screenSlideInfo2 = new ScreenSlideInfo();

        if (screenSlideInfoList.size() > 2)
            screenSlideInfo3 = screenSlideInfoList.get(2);
        else
            screenSlideInfo3 = new ScreenSlideInfo();

        if (screenSlideInfoList.size() > 3)
            screenSlideInfo4 = screenSlideInfoList.get(3);
        else
            screenSlideInfo4 = new ScreenSlideInfo();

        emptyScreenInfoFragment.setContent(R.drawable.background_gradient,
                screenSlideInfo1.getImage(),
                screenSlideInfo1.getTitle(),
                screenSlideInfo1.getDescription(),
                screenSlideInfo2.getImage(),
                screenSlideInfo2.getTitle(),
                screenSlideInfo3.getImage(),
                screenSlideInfo3.getTitle(),
                screenSlideInfo4.getImage(),
                screenSlideInfo4.getTitle(),
                getResources().getDimensionPixelSize(R.dimen.section_content_horizontal_padding_long));
    }

    /**
     * The two fixed arguments select the content to load, and the language comes from the session.
     */
    public void doGetContentCommunication() {

        ContentAPI contentAPI = (ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT);
        Call<List<ScreenSlideInfo>> slidesInfoCall = contentAPI.getScreenSlidesInfo("inicioCaixa", "g11", session.getLanguage());

        slidesInfoCall.enqueue(new BaseCallback<List<ScreenSlideInfo>>(this) {
            @Override
            public void success(Call<List<ScreenSlideInfo>> call, Response<List<ScreenSlideInfo>> response) {

                // Only a successful response with no error body reaches the update and clears the
                // loading state; in every other case the placeholder and the disabled button stay.
                if (response.errorBody() != null || !response.isSuccessful())
                    return;


                List<ScreenSlideInfo> screenSlideInfoList = response.body();
                updateViews(screenSlideInfoList);

                setLoadingViews(false);
            }

            @Override
            public void fail(Call<List<ScreenSlideInfo>> call, Throwable throwable) {

            }
        });
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.CaixaSignInInfoActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa_sign_in_info);

        selectedMenuOption = MenuOptions.PROFILE;
        setToolbarTitle(getString(R.string.CaixaSignInInfoActivity));

        scrollView = findViewById(R.id.scrollView);

        sendLayout = findViewById(R.id.send_layout);

        sendLayout.setOnClickListener(view -> openCaixaApp());

        // Created with its own layout and placed in the container before any content arrives;
        // updateViews fills it later.
        emptyScreenInfoFragment = new EmptyScreenInfoFragment(R.layout.caixa_empty_screen_info_fragment);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(R.id.empty_screen_info_layout, emptyScreenInfoFragment);
        transaction.commit();

        // Loading starts at once, so the button stays disabled until content arrives.
        setLoadingViews(true);

        // Defers the request: onScreenAnimationFinish runs after the entry animation and starts
        // the fetch.
        addScreenAnimationListener();
    }

    @Override
    public void onScreenAnimationFinish() {
        doGetContentCommunication();
    }
}
