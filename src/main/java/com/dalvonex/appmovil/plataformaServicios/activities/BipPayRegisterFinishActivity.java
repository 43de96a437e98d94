/*
 * Shows the final screen of a payment-method registration flow and then sends the user on to the
 * next screen. Callers open it through one of the static start methods. Each one first writes the
 * display mode and user state into static fields, then passes the title, description, bottom-panel
 * visibility and target screen class as intent extras. onCreate reads the extras through
 * getExtrasInfo and sets up the bottom panel and its button for the mode in force: confirmation
 * only, PIN setup, or adding a card by local broadcast. Closing starts the target screen and
 * finishes this one.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.pay.views.SliderPay;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public class BipPayRegisterFinishActivity extends BaseActivity {
    /**
     * Extra keys shared by the start methods, which write them, and getExtrasInfo, which reads
     * them back with defaults when a key is absent.
     */
    public static final String TARGET_ACTIVITY_KEY = "targetActivityKey";
    public static final String HEADER_TITLE_KEY = "headerTitleKey";
    public static final String HEADER_DESCRIPTION_KEY = "headerDescriptionKey";
    public static final String BOTTOM_VIEWS_VISIBILITY_KEY = "bottomViewsVisibilityKey";
    /**
     * Same value that startFinishActivityIbanOffline passes as a literal 666 when it launches this
     * screen.
     */
    public static final int REQUEST_CODE_IBAN = 666;
    /**
     * Display modes stored in modeUse. onCreate tests each value in a separate if, so only the
     * branch that matches the stored value runs. The values 0, 1, 2 and 4 are not contiguous.
     */
    public static final int MODE_USE_ONLINE_UPGRADE = 0;
    public static final int MODE_USE_OFFLINE_CARD = 1;
    public static final int MODE_USE_OFFLINE_IBAN = 2;
    public static final int MODE_USE_ONLINE_CARD = 4;
    /**
     * The start methods and onCreate share these static fields instead of passing them as extras,
     * so each start method must set them before it launches the screen. They keep their values
     * from one launch to the next.
     */
    private static boolean isupgrade = false;
    /**
     * Only the upgrade starter sets this to true, and only when isupgrade is set. The card and
     * IBAN starters set it back to false.
     */
    private static boolean clearStack = false;
    /**
     * Boxed so that null can mean "not given"; onCreate then turns null into -100 before
     * showPinActivity switches on it.
     */
    private static Integer stateuser;
    private static int modeUse = MODE_USE_ONLINE_UPGRADE;
    private SliderPay sliderpay;
    private ImageView headerImageView;
    private TextView headerTitlteTextView;
    private TextView headerDescriptionTextView;
    private View backgroundView;
    private View bottom_info_layout;
    private ImageView closeImageView;
    private Group bottomViewGroup;
    private TextView bottom_info_textView_subtit;
    private Button changePinButton;
    private TextView bottom_info_textView_tit;
    private boolean showBottomViewsVisibility;
    private View toolbar;
    /**
     * Written only by the IBAN starter, but the offline card branch also reads it. An offline card
     * launch therefore sees whatever value the last IBAN launch left.
     */
    public static boolean haspaymethodOnline = false;
    private Class targetActivity;
    private String headerTitleText;
    private String headerDescriptionText;
    /**
     * Holds the launching intent; onCreate logs it.
     */
    private Intent intentresult;

    /**
     * Upgrade mode. clearStack is passed through to NavigationHandler, and once it is true it
     * stays true for later upgrade launches.
     */
    public static void startUpgradeFinishActivity(Activity activity, String headerTitleText, String headerDescriptionText, Class targetActivity, boolean showBottomViewsVisibility) {
        modeUse = MODE_USE_ONLINE_UPGRADE;

        if (isupgrade) {
            clearStack = true;
        }
        Bundle extras = new Bundle();
        extras.putString(HEADER_TITLE_KEY, headerTitleText);
        extras.putString(HEADER_DESCRIPTION_KEY, headerDescriptionText);
        extras.putBoolean(BOTTOM_VIEWS_VISIBILITY_KEY, showBottomViewsVisibility);
        extras.putSerializable(TARGET_ACTIVITY_KEY, targetActivity);
        NavigationHandler.startActivityAnimated(activity, BipPayRegisterFinishActivity.class, extras, clearStack);
    }

    /**
     * Offline card mode: PIN setup button. stateuser decides whether the button shows and whether
     * PIN setup adds or modifies.
     */
    public static void startFinishActivityCardOffline(Activity activity, String headerTitleText, String headerDescriptionText, Class targetActivity, boolean showBottomViewsVisibility, Integer stateuser) {

        clearStack = false;
        modeUse = MODE_USE_OFFLINE_CARD;

        BipPayRegisterFinishActivity.stateuser = stateuser;

        Bundle extras = new Bundle();
        extras.putString(HEADER_TITLE_KEY, headerTitleText);
        extras.putString(HEADER_DESCRIPTION_KEY, headerDescriptionText);
        extras.putBoolean(BOTTOM_VIEWS_VISIBILITY_KEY, showBottomViewsVisibility);
        extras.putSerializable(TARGET_ACTIVITY_KEY, targetActivity);
        NavigationHandler.startActivityAnimatedFromMenu(activity, BipPayRegisterFinishActivity.class, extras, false, false, 0);
    }

    /**
     * Online card mode: onCreate opens PIN setup at once unless stateuser is 1.
     */
    public static void startFinishActivityCardOnline(Activity activity, String headerTitleText, String headerDescriptionText, Class targetActivity, boolean showBottomViewsVisibility, Integer stateuser) {

        clearStack = false;
        modeUse = MODE_USE_ONLINE_CARD;

        BipPayRegisterFinishActivity.stateuser = stateuser;

        Bundle extras = new Bundle();
        extras.putString(HEADER_TITLE_KEY, headerTitleText);
        extras.putString(HEADER_DESCRIPTION_KEY, headerDescriptionText);
        extras.putBoolean(BOTTOM_VIEWS_VISIBILITY_KEY, showBottomViewsVisibility);
        extras.putSerializable(TARGET_ACTIVITY_KEY, targetActivity);
        NavigationHandler.startActivityAnimatedFromMenu(activity, BipPayRegisterFinishActivity.class, extras, false, false, 0);
    }

    /**
     * Offline IBAN mode. It is the only starter that records haspaymethodOnline, and it passes the
     * request code 666, so the caller can get the RESULT_OK that returnOKresult sets.
     */
    public static void startFinishActivityIbanOffline(Activity activity, String headerTitleText, String headerDescriptionText, Class targetActivity, boolean showBottomViewsVisibility, Integer stateuser, boolean haspaymethodOnline) {

        modeUse = MODE_USE_OFFLINE_IBAN;

        BipPayRegisterFinishActivity.stateuser = stateuser;
        BipPayRegisterFinishActivity.haspaymethodOnline = haspaymethodOnline;
        clearStack = false;
        Bundle extras = new Bundle();
        extras.putString(HEADER_TITLE_KEY, headerTitleText);
        extras.putString(HEADER_DESCRIPTION_KEY, headerDescriptionText);
        extras.putBoolean(BOTTOM_VIEWS_VISIBILITY_KEY, showBottomViewsVisibility);
        extras.putSerializable(TARGET_ACTIVITY_KEY, targetActivity);
        NavigationHandler.startActivityAnimatedFromMenu(activity, BipPayRegisterFinishActivity.class, extras, false, true, 666);
    }

    public static void startUpgradeFinishActivity(Activity activity, String headerTitleText, String headerDescriptionText, Class targetActivity, boolean showBottomViewsVisibility, boolean isupgrade) {
        // Must be stored before the delegate runs, because the delegate reads it to decide
        // clearStack.
        BipPayRegisterFinishActivity.isupgrade = isupgrade;
        startUpgradeFinishActivity(activity, headerTitleText, headerDescriptionText, targetActivity, showBottomViewsVisibility);
    }

    /**
     * Styles only the first occurrence of the bip_pay text inside the default description. If the
     * description were 30 characters with that text at index 10 and length 7, characters 10 to 16
     * become mustard-coloured and bold. EXCLUSIVE_EXCLUSIVE keeps text added at either edge
     * unstyled. If the text is absent, the plain string is shown.
     */
    private void buildAndSetDescriptionText() {

        String description = getString(R.string.bip_pay_register_finish_secondary_message_text);
        String bipPayText = getString(R.string.bip_pay);

        int index = description.indexOf(bipPayText);
        if (index != -1) {
            SpannableString string = new SpannableString(description);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mostaza)), index, index + bipPayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD), index, index + bipPayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerDescriptionTextView.setText(string);

        } else {
            headerDescriptionTextView.setText(description);
        }
    }

    @Override
    public String getTrackableScreenName() {
        // Screen name reported for tracking.
        return getString(R.string.BipPayFinishRegisterActivity_trackingName);
    }

    @Override
    public void onBackPressed() {
        // Closing goes on to the screen the caller named (MenuActivity unless given).
        NavigationHandler.startActivityAnimated(this, targetActivity, true);
        // Finishing after starting the target removes this screen, so back from the target does
        // not come back here.
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bip_pay_register_finish);

        // Kept only for the logging below; getExtrasInfo reads the intent again on its own.
        intentresult = getIntent();
        tolog("INTENT " + intentresult.toString());
        tolog("INTENT eex " + intentresult.getExtras());

        // Must run before the views are filled in, since it sets the title, description, bottom
        // visibility and target used below.
        getExtrasInfo(getIntent());

        // backImageView comes from the base activity. INVISIBLE hides it but keeps its space in
        // the layout.
        backImageView.setVisibility(View.INVISIBLE);
        toolbar = findViewById(R.id.toolbar_layout);

        headerImageView = findViewById(R.id.header_icon);
        headerTitlteTextView = findViewById(R.id.main_message_textView);
        headerTitlteTextView.setText(headerTitleText);

        headerDescriptionTextView = findViewById(R.id.secondary_message_textView);
        headerDescriptionTextView.setText(headerDescriptionText);

        backgroundView = findViewById(R.id.bottom_info_background_view);
        // SRC_ATOP tints the drawable with the colour. Each mode branch below replaces this grey
        // tint with agua_marina.
        backgroundView.getBackground().setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);

        closeImageView = findViewById(R.id.close_imageView);
        // The close icon reuses onBackPressed, so it goes to the same target screen.
        closeImageView.setOnClickListener(view -> onBackPressed());
        changePinButton = findViewById(R.id.change_pin_button);

        bottomViewGroup = findViewById(R.id.bottom_view_group);
        bottomViewGroup.setVisibility(showBottomViewsVisibility ? View.VISIBLE : View.GONE);
        bottom_info_textView_tit = findViewById(R.id.bottom_info_textView_1);
        bottom_info_textView_subtit = findViewById(R.id.bottom_info_textView_2);
        sliderpay = findViewById(R.id.pay_slider);
        bottom_info_layout = findViewById(R.id.bottom_info_layout);

        // -100 marks a user state that was not passed in
        if (stateuser == null) {
            stateuser = -100;
        }


        // Online card: like upgrade mode below, but it also opens PIN setup right away. A null
        // state turns into -100, which gives the "pinMethodAdd" variant.
        if (modeUse == MODE_USE_ONLINE_CARD) {
            setToolbarTitle("");
            toolbar.setVisibility(View.INVISIBLE);
            String msg = this.getResources().getString(R.string.tx_msgsub_pay_finish);
            bottom_info_textView_tit.setText(msg);

            bottom_info_textView_subtit.setVisibility(View.GONE);
            backgroundView.getBackground().setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
            changePinButton.setVisibility(View.GONE);
            sliderpay.setActivity(this);

            if (stateuser != 1) {
                showPinActivity();
            }
        }


        if (modeUse == MODE_USE_ONLINE_UPGRADE) {
            setToolbarTitle("");
            toolbar.setVisibility(View.INVISIBLE);

            String msg = this.getResources().getString(R.string.tx_msgsub_pay_finish);
            bottom_info_textView_tit.setText(msg);

            bottom_info_textView_subtit.setVisibility(View.GONE);
            backgroundView.getBackground().setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
            changePinButton.setVisibility(View.GONE);
            sliderpay.setActivity(this);
        }


        // Offline card: the message depends on haspaymethodOnline, which only the IBAN starter
        // sets.
        if (modeUse == MODE_USE_OFFLINE_CARD) {
            setToolbarTitle("");
            toolbar.setVisibility(View.INVISIBLE);

            String msgsuferencia = this.getResources().getString(R.string.tx_msgsub_pay_finish_offline_card_not_pin);

            String msg = haspaymethodOnline ? this.getResources().getString(R.string.tx_msgsub_pay_finish) : msgsuferencia;

            bottom_info_textView_tit.setText(msg);

            bottom_info_textView_subtit.setVisibility(View.GONE);
            backgroundView.getBackground().setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
            sliderpay.setActivity(this);
            // Shown here for the styling below. The visibility is decided again further down from
            // stateuser.
            changePinButton.setVisibility(View.VISIBLE);

            changePinButton.getBackground().setColorFilter(getResources().getColor(R.color.mostaza), PorterDuff.Mode.SRC_ATOP);
            changePinButton.setTextColor(getResources().getColor(R.color.white));
            changePinButton.setText(getResources().getString(R.string.bt_finish_pay_config_pin));

            changePinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPinActivity();
                }
            });

            // A state of 1 hides the PIN button; any other value, -100 included, shows it.
            boolean changePinSettingVisible = stateuser != 1;
            TrackableActivity.tolog("TEST PAY bt_change_pay_method visible   " + changePinSettingVisible);
            changePinButton.setVisibility(changePinSettingVisible ? View.VISIBLE : View.GONE);
        }

        // Offline IBAN: the button invites adding a card instead of setting a PIN.
        if (modeUse == MODE_USE_OFFLINE_IBAN) {

            setToolbarTitle("");
            toolbar.setVisibility(View.INVISIBLE);

            String textadd = this.getResources().getString(R.string.tx_msgsub_pay_finish_offline_card_not_pin);

            String textnot = this.getResources().getString(R.string.tx_msgsub_pay_finish_not_online_card);

            String msg = haspaymethodOnline ? this.getResources().getString(R.string.tx_msgsub_pay_finish) : textnot;


            bottom_info_textView_tit.setText(msg);

            bottom_info_textView_subtit.setVisibility(View.GONE);
            backgroundView.getBackground().setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
            sliderpay.setActivity(this);
            changePinButton.getBackground().setColorFilter(getResources().getColor(R.color.mostaza), PorterDuff.Mode.SRC_ATOP);
            changePinButton.setTextColor(getResources().getColor(R.color.white));
            changePinButton.setText(getResources().getString(R.string.bt_finish_pay_add_card));

            changePinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends a local broadcast with action "addPayIntent" that only receivers
                    // inside this app can get. It then finishes with RESULT_OK so the caller that
                    // waits for request 666 can go on.
                    Intent intent = new Intent();
                    intent.setAction("addPayIntent");
                    LocalBroadcastManager.getInstance(BipPayRegisterFinishActivity.this).sendBroadcast(intent);
                    returnOKresult();

                }
            });
            // hasBipPayEnabled comes from the base activity. The add-card button shows only when
            // it is true and no online payment method exists.
            boolean changePinSettingVisible = hasBipPayEnabled && !haspaymethodOnline;
            TrackableActivity.tolog("TEST PAY bt_change_pay_method visible   " + changePinSettingVisible);
            changePinButton.setVisibility(changePinSettingVisible ? View.VISIBLE : View.GONE);
        }


        // Replaces the text set earlier only when the caller gave no description or gave the
        // default one, so custom descriptions stay unstyled.
        if (headerDescriptionText == null || headerDescriptionText.equals(getString(R.string.bip_pay_register_finish_secondary_message_text)))
            buildAndSetDescriptionText();


    }

    private void returnOKresult() {
        // Hands the launching intent back unchanged as the result data.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    public void showPinActivity() {

        Bundle bundle = new Bundle();

        // Unboxes stateuser, so it relies on onCreate having replaced null with -100. -100 and -1
        // give "pinMethodAdd", and 1 to 5 give "pinMethodModify". For example, state 3 gives
        // modify. Any other value launches with an empty bundle.
        switch (stateuser) {
            case -100:
            case -1:
                bundle.putString("pinMethodKey", "pinMethodAdd");
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                bundle.putString("pinMethodKey", "pinMethodModify");
                break;
        }


        NavigationHandler.startActivityAnimatedFromMenu(this, BipPayPinConfigurationActivity.class, bundle, false, true, 1);

        TrackableActivity.tolog(" PIN AACTIVITY ");
    }


    private void getExtrasInfo(Intent intent) {
        Bundle extras;
        if (intent != null) {
            extras = intent.getExtras();
        } else {
            extras = new Bundle();
        }

        if (extras == null) {
            extras = new Bundle();
        }
        // The target class travels as a Serializable. MenuActivity is used when the key is
        // missing.
        targetActivity = (extras.containsKey(TARGET_ACTIVITY_KEY)) ? (Class) extras.getSerializable(TARGET_ACTIVITY_KEY) : MenuActivity.class;
        tolog(" pin targetActivity " + this.targetActivity.getClass());

        // Each missing key falls back to the default strings, and the bottom views stay visible
        // unless the caller set the flag to false.
        headerTitleText = extras.getString(HEADER_TITLE_KEY, getString(R.string.bip_pay_register_finish_main_message_text));
        headerDescriptionText = extras.getString(HEADER_DESCRIPTION_KEY, getString(R.string.bip_pay_register_finish_secondary_message_text));
        showBottomViewsVisibility = extras.getBoolean(BOTTOM_VIEWS_VISIBILITY_KEY, true);
    }


}
