/*
 * Entry screen that decides, from the intent and the stored session, whether to log in
 * automatically or to show the landing carousel with sign-up and sign-in tabs. onCreate and
 * onNewIntent read the link target and any caixaToken from the intent. They then route to
 * initHomeLoadingScreen when a token exists, or to initLandingScreen when none does, and
 * currentViewMode keeps either layout from being set up twice. Login work goes to
 * LoginServicesHandler, which reports back through the Listener methods here, while the sign-up
 * and sign-in fragments report through the AuthenticationFragment.Listener methods. On success the
 * user is sent to targetActivity, which defaults to MenuActivity, and on error the landing screen
 * is shown.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.gcm.RegistrationIntentService;
import com.dalvonex.appmovil.plataformaServicios.MgM.MgMDiscountsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewPagerByD;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.dialogs.LoadingProcessDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.SlideContentFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.authentication.AuthenticationFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.authentication.SignInFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.authentication.SignUpFragment;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.ServiceCodes;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.LoginServicesHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.updateapp.GoogleUpdateManager;
import com.dalvonex.appmovil.utils.ConstraintLayoutUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.tabs.TabLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class LandingActivity extends TrackableActivity implements LoginServicesHandler.Listener,
        AuthenticationFragment.Listener {

    /**
     * Intent extra keys read by getExtrasInfo: a Class under TARGET_ACTIVITY and an optional
     * Bundle that is passed on to that screen.
     */
    public final static String TARGET_ACTIVITY = "targetActivity";
    public final static String TARGET_ACTIVITY_EXTRAS = "targetActivityExtras";
    // The screens that links and notifications open through TARGET_ACTIVITY; any other class opens the menu.
    private final static List<Class<?>> LINK_TARGET_ACTIVITIES = Arrays.asList(MenuActivity.class, MyProfileActivity.class,
            ReservationsActivity.class, ExpensesActivity.class, MyDalvoNexPlansActivity.class, MyVehiclesActivity.class,
            MyPaymentMethodsActivity.class, UpgradePromotionsSelectionActivity.class, MapsAroundMeActivity.class,
            MapsParkingMeterActivity.class, MgMDiscountsActivity.class);

    /**
     * Values of currentViewMode; both init methods compare against them so that a layout already
     * on screen is not set up again.
     */
    public final static String VIEW_MODE_LANDING = "viewModeLanding";
    public final static String VIEW_MODE_LOADING = "viewModeLoading";

    private final static String BIP_DRIVE_ACCESS_SCHEME = "DalvoNex";
    private final static String BIP_DRIVE_ACCESS_CAIXA_HOST = "accessCaixa";
    private final static String BIP_DRIVE_ACCESS_CAIXA_DATA_KEY = "data";
    /**
     * Encoded URI path that handleIntentData matches exactly to take a caixaToken from the link
     * instead of resolving a navigation target.
     */
    public final static String APPLINK_ENCODED_PATH_ACCESS_CAIX =  "/accessCaixa/android";

    private SessionData session;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<SlideContentFragment> viewPagerFragments;
    private FragmentStatePagerAdapter pagerAdapter;

    private TabLayout authenticationTabLayout;
    private ViewPagerByD authenticationViewPager;
    private List<AuthenticationFragment> authenticationFragments;
    private SignUpFragment signUpFragment;
    private SignInFragment signInFragment;
    private ImageView authenticationBackImageView;
    private ViewGroup caixaAuthenticationLayout;
    private FragmentStatePagerAdapter authenticationPagerAdapter;
    /**
     * Set when a tab is selected and cleared when the panel is closed from the back image or a
     * reselect; the authentication callbacks lock and unlock its form fields, and its type picks
     * the dialog text.
     */
    private AuthenticationFragment authenticationSelectedFragment;

    /**
     * Whether the authentication panel is expanded; only changeAuthenticationViewsVisibility
     * changes it, and the back key reads it.
     */
    private boolean authenticationViewVisibility;

    private LoadingProcessDialog authenticationStatusDialog;

    private ViewGroup loadingRootLayout;
    private ImageView loadingImageView;
    private ProgressBar loadingProgressBar;
    private TextView loadingTextView;

    /**
     * Login token taken from an app link; handleIntentData resets it to null for each intent, and
     * when it is non-null it overrides the stored session token.
     */
    private String caixaToken;

    /**
     * Screen opened after a successful login: MenuActivity, unless the launch extras or an app
     * link select another.
     */
    private Class<? extends Activity> targetActivity;
    private Bundle targetActivityExtras;

    /**
     * Null until the first layout is chosen, then VIEW_MODE_LANDING or VIEW_MODE_LOADING.
     */
    private String currentViewMode;


    @Override
    public String getTrackableScreenName() {
        return getString(R.string.LandingActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(null);

        tolog(" init LANDING");

        //Check for required minimal device android version
        if (!checkMinAndroidVersion()) {
            return;
        }

        //Check for intent extras & data
        getExtrasInfo();
        // Runs after getExtrasInfo, so a target resolved from the intent's data URI replaces one
        // taken from the extras.
        handleIntentData(getIntent());

        //Load cached user session data
        session = SessionData.getInstance(this);
        String appVersion = session.getAppVersion();

        // When no version is stored or it differs from the hard-coded one, the new value is saved
        // and the user session data is cleared, before the token is read further down.
        if (session.getAppVersion()==null || !session.getAppVersion().equalsIgnoreCase("2021.06.001")) {
            appVersion = "2021.06.001";
            session.setAppVersion(appVersion);
            cleanSharedData();
        }

        processAppLanguage();

        //Register for push messages: the GCM token goes with the sign-in
        startService(new Intent(this, RegistrationIntentService.class));

        //Initialize loading process dialog
        if (authenticationStatusDialog ==null) authenticationStatusDialog = new LoadingProcessDialog(this) {
            @Override public void onConfirmClick() {dismiss();}
        };

        //Initiate proccess for get remote firebase configuration in background
        getFirebaseConfiguration();

        //Initiate proccess for get async update availability in background
        googleUpdateManager = new GoogleUpdateManager(this);

        //Check if user is logged in
        String token = session.getToken();
        if (token!=null && token.contains("ñ")) token = null; //Tokens containing "ñ" are treated as missing
        // A caixaToken from the link wins over a stored token: the current user is logged out and
        // the caixa login path runs. With neither token, the landing screen is shown.
        if (caixaToken != null) {
            //Disconnect current user
            com.dalvonex.appmovil.utils.Common_operations.doLogoutCommunication(this);
            //Proced to loading screen
            initHomeLoadingScreen(caixaToken, true);
        } else if (token != null) {
            //Proced to loading screen
            initHomeLoadingScreen(token);
        } else {
            //Proced to landing screen
            initLandingScreen();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //Check for intent data
        handleIntentData(intent);

        if (caixaToken != null) {
            // Resetting the mode stops initHomeLoadingScreen from returning early when the loading
            // layout is already up, so each new link starts a fresh caixa login.
            currentViewMode = null;
            //Disconnect current user
            com.dalvonex.appmovil.utils.Common_operations.doLogoutCommunication(this);
            //Proced to loading screen
            initHomeLoadingScreen(caixaToken, true);
        } else {
            //Proced to landing screen
            initLandingScreen();
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
        tolog(" Landing onRestart()");
    }

    @Override
    public void onStart() {
        super.onStart();
        tolog(" Landing on Start");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The update manager is resumed with the activity and finished on destroy; both calls are
        // skipped if it was never created.
        if (googleUpdateManager!=null) googleUpdateManager.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleUpdateManager!=null) googleUpdateManager.finish();
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an open authentication panel; otherwise finishAffinity
        // closes this activity and the ones below it in the task that share its affinity.
        if (authenticationViewVisibility) {
            changeAuthenticationViewsVisibility(false);
        } else {
            finishAffinity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result from the update flow marks the update as failed; RESULT_CANCELED is
        // also recorded as declined, so a cancel triggers both calls.
        if (googleUpdateManager!=null && requestCode == GoogleUpdateManager.MY_REQUEST_CODE) {

            if (resultCode != RESULT_OK) googleUpdateManager.failUpdate();

            if (resultCode == RESULT_CANCELED) {
                googleUpdateManager.declined(true);
            }

        }
    }

    /**
     * Picks the app language. A stored non-empty language is kept and applied with setLocale only
     * when it differs from the device default. Otherwise the device language is used if it is ca
     * or en, and es is used in every other case: a device set to fr stores es.
     */
    private void processAppLanguage(){
        String appLanguage  = session.getLanguageOrNull();
        String defLanguage = Locale.getDefault().getLanguage();

        if (appLanguage!=null && !appLanguage.isEmpty()) {
            if (!appLanguage.equals(defLanguage))
                setLocale(appLanguage);
        } else {
            String languageSelected = "es";
            switch (defLanguage) {
                case "ca": languageSelected = "ca"; break;
                case "en": languageSelected = "en"; break;
            }
            session.setLanguage(languageSelected);
            appLanguage = languageSelected;
        }
        session.setLanguage(appLanguage);

    }

    private void setTransparentStatusBar() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setStatusBarColor(0);
        getWindow().setAttributes(attributes);
    }

    /**
     * Starts from MenuActivity and accepts the TARGET_ACTIVITY extra only when it is one of
     * LINK_TARGET_ACTIVITIES; with a missing or unlisted class the default stays and
     * TARGET_ACTIVITY_EXTRAS is ignored.
     */
    private void getExtrasInfo() {
        targetActivity = MenuActivity.class;
        if (getIntent()!=null && getIntent().getExtras()!=null) {
            Bundle bundle = getIntent().getExtras();
            if (LINK_TARGET_ACTIVITIES.contains(bundle.getSerializable(TARGET_ACTIVITY))) {
                targetActivity = (Class) bundle.getSerializable(TARGET_ACTIVITY);
                targetActivityExtras = bundle.getBundle(TARGET_ACTIVITY_EXTRAS);
            }
        }
    }

    /**
     * Sorts a data URI into two cases. The exact caixa path yields a token only for ACTION_VIEW
     * with a data query parameter, and every other URI is resolved by NavigationHandler into
     * targetActivity and its extras. Intents without data leave the target unchanged.
     */
    private void handleIntentData(Intent intent){
        caixaToken = null;

        if (intent != null && intent.getData() != null) {

            String action = intent.getAction();
            Uri data = intent.getData();
            String path = data.getEncodedPath()!=null?data.getEncodedPath():"";
            if (APPLINK_ENCODED_PATH_ACCESS_CAIX.equals(path)) {
                if (Intent.ACTION_VIEW.equals(action) && data.getQueryParameter(BIP_DRIVE_ACCESS_CAIXA_DATA_KEY)!=null)
                    caixaToken = data.getQueryParameter(BIP_DRIVE_ACCESS_CAIXA_DATA_KEY);
            } else {
                targetActivity = NavigationHandler.appLinkTargetActivity(data);
                targetActivityExtras = NavigationHandler.appLinkTargetActivityExtras(data);
            }

        }
    }

    /**
     * Entry point for a stored session token: records the login screen for tracking, then runs the
     * non-caixa loading path.
     */
    private void initHomeLoadingScreen(String token) {
        tolog("init A");
        mocaTrackScreen("bd_screen_login", LandingActivity.this);
        initHomeLoadingScreen(token, false);
    }

    private void initHomeLoadingScreen(String token, boolean isCaixaToken) {
        // Guard that stops the loading layout from being inflated again and a second login from
        // starting while this mode is active.
        if (VIEW_MODE_LOADING.equalsIgnoreCase(currentViewMode)) return;
        currentViewMode = VIEW_MODE_LOADING;
        setContentView(R.layout.bip_drive_main_loading_layout);

        loadingRootLayout = findViewById(R.id.root_layout);
        loadingProgressBar = findViewById(R.id.progressBar);
        loadingImageView = findViewById(R.id.imageView);
        loadingTextView = findViewById(R.id.textView);

        // getIdentifier returns 0 when a platform resource is absent, so the margin is set only
        // when both the navigation bar height and the show-navigation-bar flag exist and the flag
        // is true.
        final int navBarId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        final int hasMenuKeyId = getResources().getIdentifier("config_showNavigationBar", "bool", "android");

        // Push the splash logo down by the navigation bar height when the navigation bar is shown
        if (navBarId > 0 && hasMenuKeyId > 0) {
            if (getResources().getBoolean(hasMenuKeyId)) {
                ((ViewGroup.MarginLayoutParams) loadingImageView.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(navBarId);
            }
        }

        //Initiate automatic login proccess
        LoginServicesHandler loginService = new LoginServicesHandler(this, this);
        // The token's source decides which LoginServicesHandler call runs; the outcome arrives in
        // the notify methods further down.
        if (isCaixaToken) {
            loginService.initCaixaLogin(token);
        } else {
            loginService.initLogin(token);
        }
    }

    private void initLandingScreen() {

        tolog(" initLandingScreen");

        // Same guard for the landing layout: a repeat call, such as after a login error while the
        // landing screen is already shown, changes nothing.
        if (VIEW_MODE_LANDING.equalsIgnoreCase(currentViewMode)) return;

        //Set landing  main layout
        currentViewMode = VIEW_MODE_LANDING;
        setContentView(R.layout.activity_landing);
        mocaTrackScreen("bd_screen_landing", LandingActivity.this);

        //Initialize main view pager
        initLandingViewPager();

        //Initialize authentication views
        initAuthenticationViews();

        //Initiate proccess for get highlight contents to show into landing screen
        doLandingCommunication();
    }

    /**
     * Carousel pager backed by viewPagerFragments, which starts empty and is replaced when
     * doLandingCommunication receives slides.
     */
    private void initLandingViewPager() {
        viewPager = findViewById(R.id.view_pager);
        viewPagerFragments = new ArrayList<>();

        // Behavior 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
        // the visible page is resumed.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {

            @Override
            public int getCount() {
                return viewPagerFragments != null?viewPagerFragments.size():0;
            }

            @Override
            public androidx.fragment.app.Fragment getItem(int position) {
                // Returns a blank Fragment instead of indexing an empty list or position -1;
                // getCount keeps the other positions inside the list.
                return !viewPagerFragments.isEmpty() && position != -1?
                        viewPagerFragments.get(position):
                        new androidx.fragment.app.Fragment();
            }

        };
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tab_layout);

        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Builds the two-page authentication pager, with sign-up at index 0 and sign-in at 1 to match
     * getPageTitle. It hooks tab events to open or toggle the panel and sends the caixa entry to
     * CaixaSignInInfoActivity; the panel starts closed.
     */
    private void initAuthenticationViews() {

        //Initialize back image and event
        authenticationBackImageView = findViewById(R.id.authentication_back_imageView);
        // The back image toggles the panel and forgets the selected form.
        authenticationBackImageView.setOnClickListener(v -> {
            changeAuthenticationViewsVisibility(!authenticationViewVisibility);
            authenticationSelectedFragment = null;
        });

        //Initialize authentication view pager
        authenticationViewPager = findViewById(R.id.authentication_view_pager);

        //Initialize authentication fragments
        signUpFragment = SignUpFragment.newInstance();
        signInFragment = SignInFragment.newInstance();
        authenticationFragments = new ArrayList<>();
        authenticationFragments.add(signUpFragment);
        authenticationFragments.add(signInFragment);

        authenticationPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {

            @Override
            public int getCount() {
                return authenticationFragments != null?authenticationFragments.size():0;
            }

            @Override
            public androidx.fragment.app.Fragment getItem(int position) {
                return !authenticationFragments.isEmpty() && position != -1?
                        authenticationFragments.get(position):
                        new androidx.fragment.app.Fragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 gets the sign-up title and every other position gets the sign-in
                // title, in upper case.
                String value = getString(position==0?R.string.sign_up_text:R.string.sign_in_text);
                return value.toUpperCase();
            }

        };
        authenticationViewPager.setAdapter(authenticationPagerAdapter);

        //Initialize authentication tab layout
        authenticationTabLayout = findViewById(R.id.authentication_tab_layout);
        authenticationTabLayout.setupWithViewPager(authenticationViewPager);

        authenticationViewVisibility = false;
        authenticationTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting either tab opens the panel and records which form is active.
                changeAuthenticationViewsVisibility(true);
                authenticationSelectedFragment = (AuthenticationFragment) authenticationPagerAdapter.getItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again toggles the panel; closing it drops the active
                // form.
                changeAuthenticationViewsVisibility(!authenticationViewVisibility);
                if(!authenticationViewVisibility)
                    authenticationSelectedFragment = null;
            }
        });

        //Initialize caixa authentication
        caixaAuthenticationLayout = findViewById(R.id.sign_in_caixa_layout);
        caixaAuthenticationLayout.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                NavigationHandler.startActivityAnimated(LandingActivity.this, CaixaSignInInfoActivity.class);
            }
        });
        // Once remote config values are fetched and activated, the current panel state is applied
        // again so that the caixa_enabled_pre flag takes effect in the layout.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> changeAuthenticationViewsVisibility(authenticationViewVisibility));
    }

    private boolean checkMinAndroidVersion() {
        //No minimal version is currently required
        return true;
    }

    /**
     * Opens or closes the panel by rewriting root-layout constraints. Open pins the tab layout's
     * top under header_textView, and closed pins its bottom to the top of sign_in_caixa_layout.
     * Nothing happens when rootLayout is absent, as in the loading layout.
     */
    private void changeAuthenticationViewsVisibility(final boolean visible) {

        final ConstraintLayout rootLayout = findViewById(R.id.rootLayout);
        if (rootLayout!=null) {

            authenticationViewVisibility = visible;

            // Runs before this method clones rootLayout, so the caixa layout's new constraint is
            // already in place when this method builds and applies its own set.
            updateCaixaAuthenticationVisibility();

            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayoutUtils.safeClone(constraintSet, rootLayout);

            if (authenticationViewVisibility) {

                if (authenticationTabLayout!=null) {
                    authenticationTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
                    authenticationTabLayout.setTabTextColors(getResources().getColor(R.color.translucent_light_40p), getResources().getColor(R.color.white));
                }

                // In ConstraintSet, side 3 is TOP and 4 is BOTTOM: the bottom anchor is dropped
                // and the top is tied below header_textView with a margin.
                constraintSet.clear(R.id.authentication_tab_layout, 4);
                constraintSet.connect(R.id.authentication_tab_layout, 3, R.id.header_textView, 4, getResources().getDimensionPixelSize(R.dimen.notification_dialog_margin));
                if (authenticationViewPager != null)
                    authenticationViewPager.setPadding(0,0,0,0);

            } else {

                if (authenticationTabLayout!=null) {
                    authenticationTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
                    authenticationTabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
                }

                // Padding stays 0 unless caixa_enabled_pre is on; then one short section padding
                // sits between the tabs and the caixa layout and at the top of the pager.
                int padding = 0;
                constraintSet.clear(R.id.authentication_tab_layout, 3);
                if (firebaseRemoteConfig.getBoolean("caixa_enabled_pre")) {
                    padding = getResources().getDimensionPixelSize(R.dimen.section_content_vertical_padding_short);
                }
                constraintSet.connect(R.id.authentication_tab_layout, 4, R.id.sign_in_caixa_layout, 3, padding);
                if (authenticationViewPager != null)
                    authenticationViewPager.setPadding(0,padding,0,0);

            }

            constraintSet.applyTo(rootLayout);
            rootLayout.setConstraintSet(null);

            if (authenticationBackImageView !=null)
                authenticationBackImageView.setVisibility(!authenticationViewVisibility?View.GONE:View.VISIBLE);

            // The carousel fades out while the panel is open and fades back in when it closes.
            if (viewPager!=null)
                viewPager.animate().alpha(authenticationViewVisibility?0.f:1.f).start();

            TransitionManager.beginDelayedTransition(rootLayout, new androidx.transition.ChangeBounds());
        }

    }

    /**
     * Shows the caixa sign-in layout only when caixa_enabled_pre is on and the panel is closed, by
     * clearing its top constraint. Otherwise its top is tied to the bottom of the parent (id 0 is
     * PARENT_ID), which places it below the visible area.
     */
    private void updateCaixaAuthenticationVisibility() {
        final ConstraintLayout rootLayout = findViewById(R.id.rootLayout);
        if (rootLayout!=null) {
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayoutUtils.safeClone(constraintSet, rootLayout);
            if (firebaseRemoteConfig.getBoolean("caixa_enabled_pre") && !authenticationViewVisibility) {
                constraintSet.clear(R.id.sign_in_caixa_layout, 3);
            } else {
                constraintSet.connect(R.id.sign_in_caixa_layout, 3, 0, 4, 0);
            }
            constraintSet.applyTo(rootLayout);
            rootLayout.setConstraintSet(null);
        }
    }

    /**
     * Fetches landing slides for the session language and fills the carousel; a failed call leaves
     * the pager as it was.
     */
    private void doLandingCommunication() {
        //Initiate a rest communication to get landing slides information
        final retrofit2.Call<List<ScreenSlideInfo>> httpAsyncCall = ((ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT))
                .getScreenSlidesInfo("landing", "g11", session.getLanguage());

        // The service error codes and the maintenance codes go to BaseCallback together as one
        // list.
        List<Integer> codesToExclude = new ArrayList<>();
        codesToExclude.addAll(ServiceCodes.getErrorsList());
        codesToExclude.addAll(RestClient.maintenaceCodes);

        httpAsyncCall.enqueue(new BaseCallback<List<ScreenSlideInfo>>(LandingActivity.this, 0, codesToExclude) {

            @Override
            public void success(retrofit2.Call<List<ScreenSlideInfo>> response, Response<List<ScreenSlideInfo>> serviceResponse) {
                if (serviceResponse.errorBody() == null && serviceResponse.isSuccessful()) {
                    List<ScreenSlideInfo> contentScreenSlides = serviceResponse.body();
                    if (contentScreenSlides!=null && !contentScreenSlides.isEmpty()) {
                        //Create an empty array of activity screen slide content fragment
                        SlideContentFragment[] landingSlideFragments = new SlideContentFragment[contentScreenSlides.size()];
                        for (ScreenSlideInfo slideInfo : contentScreenSlides) {
                            // Slides are placed by their 1-based order, and orders outside 1..size
                            // or already taken are skipped. For example, orders 2, 1, 2 fill
                            // indexes 1 and 0 and drop the second 2; the empty index 2 is then
                            // removed as null, leaving two pages.
                            if (slideInfo.getOrder() > 0 && slideInfo.getOrder() <= landingSlideFragments.length
                                    && landingSlideFragments[slideInfo.getOrder()-1]==null) {
                                landingSlideFragments[slideInfo.getOrder()-1] =
                                        SlideContentFragment.newInstance(R.layout.fragment_slide_content, null,
                                                slideInfo.getImage(), slideInfo.getTitle(), slideInfo.getDescription());
                            }
                        }

                        viewPagerFragments = new ArrayList<>(Arrays.asList(landingSlideFragments));
                        viewPagerFragments.removeAll(Collections.singleton(null));

                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void fail(retrofit2.Call<List<ScreenSlideInfo>> response, Throwable t) {
            }

        });
    }

    private void cleanSharedData() {
        session.clearUserSessionData();
    }

    public void resetAppConfiguration() {
        CachedData cachedData = CachedData.getInstance(this);
        cachedData.clearAppConfiguration();
    }

    public void testapplink() {
        startActivity(new Intent(this, com.dalvonex.appmovil.plataformaServicios.activities.AppLinksActivity.class));
    }

    //#region LoginServicesHandler.Listener

    @Override
    public void notifyCurrentProccess(String message) {
        // Progress text goes to the dialog on the landing screen and to the loading text view
        // otherwise.
        if (VIEW_MODE_LANDING.equalsIgnoreCase(currentViewMode)) {
            if (authenticationStatusDialog != null)
                authenticationStatusDialog.showLoadingView(message);
        } else {
            ViewUtils.setTextViewText(loadingTextView, message);
            TransitionManager.beginDelayedTransition(loadingRootLayout);
        }
    }

    /**
     * DISMISS_POPUP_ERROR_KEY is a marker that only closes the dialog, and other messages are
     * shown as errors. A null message shows a generic error chosen by whether a caixaToken was
     * used. Social sessions are then signed out and the landing screen is shown.
     */
    @Override
    public void notifyLoginCompletedWithError(String messageError) {
        String textError;
        if (authenticationStatusDialog != null) {
            if (messageError != null) {
                if ("DISMISS_POPUP_ERROR_KEY".equalsIgnoreCase(messageError)) {
                    authenticationStatusDialog.dismiss();
                } else {
                    authenticationStatusDialog.showErrorView(messageError);
                }
            } else {
                textError = getString(caixaToken!=null?R.string.unkwnown_caixa_user_error:R.string.login_error);
                authenticationStatusDialog.showErrorView(textError);
            }
        }
        clearSocialCredentials();
        initLandingScreen();
    }

    @Override
    public void notifyLoginCompletedSucessfully() {
        // On the landing screen the sign-in form is re-enabled; on the loading screen the status
        // text and spinner are cleared. In both cases the target screen opens, with its extras
        // when any were given.
        if (VIEW_MODE_LANDING.equalsIgnoreCase(currentViewMode)) {
            if (signInFragment!=null) signInFragment.enableAuthenticationFormFields(true);
        } else {
            ViewUtils.setTextViewText(loadingTextView, null);
            if (loadingProgressBar != null) loadingProgressBar.setVisibility(View.GONE);
        }

        if (targetActivityExtras != null) {
            NavigationHandler.startActivityAnimated(this, targetActivity, targetActivityExtras, true);
        } else {
            NavigationHandler.startActivityAnimated(this, targetActivity, true);
        }
    }

    /**
     * Signs out of the Facebook and Google sign-in SDKs, so that a failed login leaves no provider
     * session behind for the next attempt.
     */
    private void clearSocialCredentials() {

        // Social login provider logout
        LoginManager.getInstance().logOut();

        // GoogleSignInManager
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();
        GoogleSignInClient logout = GoogleSignIn.getClient(LandingActivity.this, gso);
        logout.signOut();
    }

    //#endregion

    //#region AuthenticationFragment.Listener

    @Override
    public void onAuthenticationStarted() {
        // Locks the active form and pager swiping while a request runs; the dialog says
        // credentials are being validated for sign-in, and data for any other form or none.
        if (authenticationSelectedFragment != null)
            authenticationSelectedFragment.enableAuthenticationFormFields(false);
        if (authenticationViewPager!=null)
            authenticationViewPager.setSwipable(false);
        if (authenticationStatusDialog != null) {
            int message = authenticationSelectedFragment instanceof SignInFragment?
                    R.string.validating_credentials_text:R.string.validating_data;
            authenticationStatusDialog.showLoadingView(message);
        }
    }

    @Override
    public void onAuthenticationFinished(String valueOrToken, String idOrExternalToken, AuthenticationFragment.LoginStatus loginStatus, String errorMessage) {

        // The form and swiping are unlocked before the outcome is handled.
        if (authenticationSelectedFragment != null)
            authenticationSelectedFragment.enableAuthenticationFormFields(true);
        if (authenticationViewPager!=null)
            authenticationViewPager.setSwipable(true);

        switch (loginStatus) {

            // A successful form result starts the server login with both returned values; the
            // result comes back through the notify methods.
            case SUCCESS:
                LoginServicesHandler loginService = new LoginServicesHandler(this, this);
                loginService.initLogin(valueOrToken, idOrExternalToken);
                break;

            // Failure shows the message and signs out the social providers; cancel only closes the
            // dialog.
            case FAIL:
                if (authenticationStatusDialog != null) {
                    authenticationStatusDialog.showErrorView(errorMessage);
                }
                clearSocialCredentials();
                break;

            case CANCEL:
                if (authenticationStatusDialog != null) {
                    authenticationStatusDialog.dismiss();
                }
                break;
        }

    }

    //#endregion

}
