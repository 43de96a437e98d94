/*
 * Shows a progress bar that fills over the length of the wash, then opens the completed screen
 * with rating. onCreate reads the purchase from the intent extras as JSON and starts a
 * CountDownTimer, using the purchase's wash duration in seconds or DEFAULT_TOTAL_TIME. onDestroy
 * cancels that timer.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.wash;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ProcessCompletedWithRatingActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWash;
import com.google.gson.Gson;

public class WashPurchaseWashingProcessActivity extends BaseActivity {

    public static final String PURCHASE_WASH = "purchaseWash";
    private final Gson gson = new Gson();

    // Used when the purchase has no wash duration
    public static final int DEFAULT_TOTAL_TIME = 1 * 60 * 1000;

    private PurchaseWash purchaseWash;
    // UI
    private ImageView closeImageView;
    private TextView washingProgressTextView;
    private ProgressBar washingProgressBar;
    /**
     * Null until startCountDownTimer runs, which is why onDestroy checks it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Kept as a field so onTick can scale the remaining time against the total.
     */
    private long countDownTotalTime;

    /**
     * Does the needed steps to get information about the wash that will be performed.
     *
     * @param activityIntent Intent that starts the <b>WashPurchaseWashingProcessActivity</b>
     */
    private void getExtrasInfo(Intent activityIntent) {
        Bundle extras;
        if ((null != activityIntent) && (null != activityIntent.getExtras())) {
            extras = activityIntent.getExtras();
        } else {
            extras = new Bundle();
        }

        if (extras.containsKey(PURCHASE_WASH)) {
            purchaseWash = gson.fromJson(extras.getString(PURCHASE_WASH, ""), PurchaseWash.class);
        } else {
            purchaseWash = null;
        }
    }

    /**
     * Starts a new <b>CountDownTimer</b> with the passed total time that fills the progress bar
     * and, when finished, opens the wash completed screen.
     *
     * @param totalTime Total time of the wash process.
     */
    private void startCountDownTimer(int totalTime) {
        countDownTotalTime = totalTime;
        // Ticks every 100 ms, and the timer is started as soon as it is built.
        countDownTimer = new CountDownTimer(countDownTotalTime, 100L) {
            public void onTick(long millisUntilFinished) {
                // Progress is the elapsed fraction of max, computed in long arithmetic because
                // millisUntilFinished is long. Example: with max 100, a total of 60000 and 45000
                // ms left, this gives 100 - 45000 * 100 / 60000 = 100 - 75 = 25.
                washingProgressBar.setProgress((int) (washingProgressBar.getMax() - (millisUntilFinished * washingProgressBar.getMax() / countDownTotalTime)));
            }

            public void onFinish() {
                // The last tick can arrive before the full time has passed, so the bar is set to
                // max explicitly before moving on.
                washingProgressBar.setProgress(washingProgressBar.getMax());

                ProcessCompletedWithRatingActivity.startWashPurchaseCompleted(WashPurchaseWashingProcessActivity.this, purchaseWash);
            }
        };
        countDownTimer.start();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.WashPurchaseWashingProcessActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_purchase_washing_process);

        setTransparentStatusBar();

        selectedMenuOption = MenuOptions.PROFILE;

        setToolbarTitle(getString(R.string.WashPurchaseUseStepsInfoActivity));

        // Close
        closeImageView = findViewById(R.id.close_imageView);
        closeImageView.setOnClickListener(view -> onBackPressed());

        getExtrasInfo(getIntent());

        washingProgressTextView = findViewById(R.id.washing_progress_textView);
        washingProgressBar = findViewById(R.id.washing_progressBar);

        if ((null != purchaseWash) && (null != purchaseWash.getWashDuration())) {
            // The duration is in seconds and converted to milliseconds, so 300 becomes 300000; a
            // missing purchase or duration falls back to one minute.
            startCountDownTimer(purchaseWash.getWashDuration().intValue() * 1000);
        } else {
            startCountDownTimer(DEFAULT_TOTAL_TIME);
        }

        // Update views
        updateViews();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks and the onFinish navigation once the screen is gone.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }

        super.onDestroy();
    }

    public void updateViews() {

        // Static text only; the actual progress is shown by the bar.
        washingProgressTextView.setText(new StringBuilder().append("... ").append(getString(R.string.wash_purchase_washing_process_default_text)).append(" ...").toString());

    }
}
