package com.dalvonex.appmovil.plataformaServicios.customListeners;

import android.os.SystemClock;
import android.view.View;

/**
 *  *Evitar doble al hacer click.*
 *  Por default hay 300 ms entre dos clicks.
 */
public abstract class SlowClickListener implements View.OnClickListener {

    private static final int clickDurationInMillis = 300;

    private long lastTimeOnClickExecuted = 0;
    private final long clickDuration;

    public SlowClickListener() {
        this(clickDurationInMillis);
    }

    /**
     * Construtor
     *
     * @param minClickDuration the duration in milliseconds between two clicks. f.e. if you put 500 here, the user will not be able to click on the View more often than once in 500ms
     */
    public SlowClickListener(long minClickDuration) {
        clickDuration = minClickDuration;
    }

    @Override
    public void onClick(View v) {
        // Strictly greater, so a click exactly clickDuration ms after the last accepted one is
        // still ignored.
        if (SystemClock.elapsedRealtime() - lastTimeOnClickExecuted > clickDuration) {
            // Only accepted clicks reset the timer. With 300 ms, taps at 1000, 1200 and 1350 run
            // only at 1000 and 1350.
            lastTimeOnClickExecuted = SystemClock.elapsedRealtime();
            onSlowClick(v);
        }
    }

    /**
     * Called instead of onClick() once enough time has passed since the last accepted click
     */
    public abstract void onSlowClick(View view);
}
