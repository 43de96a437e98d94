/*
 * Finishes the given activity after a delay in milliseconds, 2000 by default, by posting a
 * runnable from the constructor.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.app.Activity;
import android.os.Handler;

public class FinishActivityDelayedHandler {

    public static final int DEFAULT_DELAY = 2000;

    public FinishActivityDelayedHandler(final Activity activity) {
        this(activity, DEFAULT_DELAY);
    }

    public FinishActivityDelayedHandler(final Activity activity, int delay) {
        // The no-argument Handler uses the calling thread's Looper, so it must be constructed on a
        // thread that has a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, delay);
    }

}
