/*
 * Shows the upgrade landing screen: a header image with a title and subtitle, a vertical list of
 * linked rows, and a button that opens the promotion selection screen. onCreate binds the views
 * and shows only the progress bar. The slide request starts when onScreenAnimationFinish is
 * called. On a successful response the first slide becomes the header and the remaining slides
 * fill upgradeContentList. updateViews then turns that list into LinkableListItem rows inside
 * recyclerViewList, the same list the adapter was built over, before the content group replaces
 * the progress bar.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.upgrade;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.LinkableListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.ConstraintLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UpgradeLandingActivity extends BaseActivity
{
    /**
     * Root ConstraintLayout whose constraints setLoadingViews clones, edits and reapplies to
     * switch between the loading and content states.
     */
    private ConstraintLayout rootLayout;

    /**
     * Shown and hidden as one unit, always opposite to progressBar.
     */
    private Group contentGroup;
    private ProgressBar progressBar;

    private ImageView closeImageView, headerImageView;
    private TextView headerTitleTextView, headerSubtitleTextView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LinkableListAdapter adapter;
    /**
     * Handed to the adapter in onCreate and later cleared and refilled in place, so the adapter
     * and this field keep referring to one list instance.
     */
    private final List<LinkableListItem> recyclerViewList = new ArrayList<>();
    private Button actionButton;

    /**
     * First slide of the response; it is assigned on a successful response before updateViews
     * reads it.
     */
    private ScreenSlideInfo upgradeContentHeader;
    /**
     * Slides after the header, one per list row.
     */
    private final List<ScreenSlideInfo> upgradeContentList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_landing);
        setTransparentStatusBar();
        selectedMenuOption = MenuOptions.NOONE;

        rootLayout = (ConstraintLayout) findViewById(R.id.root_layout);

        contentGroup = (Group) findViewById(R.id.content_group);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        closeImageView = (ImageView) findViewById(R.id.close_imageView);
        closeImageView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
               onBackPressed();
            }
        });

        headerImageView = (ImageView) findViewById(R.id.header_imageView);
        headerTitleTextView = (TextView) findViewById(R.id.header_title_textView);
        headerSubtitleTextView = (TextView) findViewById(R.id.header_subtitle_textView);

        // Initialize the RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The list is still empty here, so no rows appear until updateRecyclerViewContent fills
        // it.
        adapter = new LinkableListAdapter(this, R.layout.upgrade_landing_list_item, recyclerViewList);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The base offsets are computed first and only the bottom value is replaced, so
                // each row gets a fixed gap below it.
                super.getItemOffsets(outRect, view, parent, state);
                // The spacing follows the long screen padding instead of the drawable's intrinsic height.
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.screen_long_padding);
            }
        };
        // The drawable's bottom bound is set to the same padding and the drawable is tinted
        // transparent, so the divider draws nothing visible and the gap between rows comes from
        // the item offset.
        Drawable dividerDrawable = getResources().getDrawable(R.drawable.recyclerview_divider_long);
        //resize
        int dividerBoundsWidth = dividerDrawable.getBounds().left;
        int dividerBoundsTop = dividerDrawable.getBounds().top;
        int dividerBoundsRight = dividerDrawable.getBounds().right;
        // Only the bottom bound changes; left, top and right keep the drawable's current bounds.
        int dividerBoundsBottom = getResources().getDimensionPixelSize(R.dimen.screen_long_padding);//new bottom sized
        dividerDrawable.setBounds(dividerBoundsWidth, dividerBoundsTop, dividerBoundsRight, dividerBoundsBottom);
        //erase color
        dividerDrawable.setTint(getResources().getColor(android.R.color.transparent));
        divider.setDrawable(dividerDrawable);

        recyclerView.addItemDecoration(divider);

        actionButton = (Button) findViewById(R.id.action_button);
        actionButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                NavigationHandler.startActivityAnimated(UpgradeLandingActivity.this, UpgradePromotionsSelectionActivity.class);

            }
        });

        // Content stays hidden behind the progress bar until data arrives; the request itself is
        // started from onScreenAnimationFinish rather than here.
        setLoadingViews(true);
        addScreenAnimationListener();
    }

    @Override
    public void onScreenAnimationFinish()
    {
        // The slide request waits until the screen animation has finished.
        doGetUpgradeLandingCommunication();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.UpgradeLandingActivity_trackingName);
    }

    //region UI

    private void doGetUpgradeLandingCommunication()
    {
        ContentAPI contentAPI = (ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT);
        // Asks for the slides of the "upgrade" screen with the fixed "g11" argument and the
        // session language.
        contentAPI.getScreenSlidesInfo("upgrade", "g11",  session.getLanguage()).enqueue(new BaseCallback<List<ScreenSlideInfo>>(this)
        {
            @Override
            public void success(Call<List<ScreenSlideInfo>> call, Response<List<ScreenSlideInfo>> response)
            {
                // Views change only when there is no error body and the response is successful; in
                // any other case nothing here runs and the progress bar stays visible.
                if (response.errorBody() == null && response.isSuccessful())
                {
                    // The header is reset to an empty ScreenSlideInfo and the list cleared, so an
                    // empty or null body gives blank header fields and no rows instead of stale
                    // data.
                    upgradeContentHeader = new ScreenSlideInfo();
                    upgradeContentList.clear();

                    if (response.body() != null && !response.body().isEmpty())
                    {
                        // remove(0) takes the header out of the response list so addAll copies
                        // only the rest; for example, 4 slides give 1 header and 3 rows.
                        upgradeContentHeader = response.body().remove(0);
                        upgradeContentList.addAll(response.body());
                    }

                    // Views are filled before the content group is revealed.
                    updateViews();
                    setLoadingViews(false);
                }
            }

            @Override
            public void fail(Call<List<ScreenSlideInfo>> call, Throwable error) {

            }
        });
    }

    /**
     * true shows the progress bar and hides the content group; false does the reverse. Only these
     * two visibilities are changed in the cloned set before it is applied back.
     */
    private void setLoadingViews(boolean isLoading)
    {
        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayoutUtils.safeClone(constraintSet, rootLayout);

        constraintSet.setVisibility(contentGroup.getId(), isLoading ? View.GONE : View.VISIBLE);
        constraintSet.setVisibility(progressBar.getId(), isLoading ? View.VISIBLE : View.GONE);

        constraintSet.applyTo(rootLayout);
    }

    /**
     * Rebuilds the rows: each slide's title, description and image become a row's title, subtitle
     * and image URL, tinted agua_marina. A null or empty input leaves the list empty, and the
     * adapter is notified in every case so old rows disappear.
     */
    private void updateRecyclerViewContent(List<ScreenSlideInfo> recyclerViewContent) {
        recyclerViewList.clear();

        if (recyclerViewContent != null && !recyclerViewContent.isEmpty())
        {
            LinkableListItem tmpListItem;

            for (ScreenSlideInfo infoItem : recyclerViewContent)
            {
                tmpListItem = new LinkableListItem();
                tmpListItem.setTitle(infoItem.getTitle());
                tmpListItem.setSubtitle(infoItem.getDescription());
                tmpListItem.setImageUrl(infoItem.getImage());
                tmpListItem.setImageTint(getResources().getColor(R.color.agua_marina));
                recyclerViewList.add(tmpListItem);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void updateViews()
    {
        // A missing image falls back to empty_icon.
        ViewUtils.setImageView(headerImageView, upgradeContentHeader.getImage(), R.drawable.empty_icon);
        ViewUtils.setTextViewText(headerTitleTextView, upgradeContentHeader.getTitle());
        ViewUtils.setTextViewText(headerSubtitleTextView, upgradeContentHeader.getDescription());

        // The rows come from every slide except the header.
        updateRecyclerViewContent(upgradeContentList);
    }

    //endregion

}
