/*
 * Holds the timing of one activity's screen: its start time, an optional finish time, an optional
 * pretty name, and stopped and paused flags. Elapsed time is banked in lastSessionTimeMs.
 * pauseTracking adds the running time to it and clears startTime, resumeTracking starts a new
 * clock, and finishTracking fixes finishTime so getTimeOnScreenMs stops growing. equals and
 * hashCode both use the activity and the start time.
 */
package com.dortaro.moca.stateobservers;

import android.app.Activity;

import com.dortaro.moca.utils.logger.MLog;

import java.util.Date;
import java.util.Objects;

public class TrackedScreen {
    private final Activity activity;
    private Date startTime;
    private Date finishTime ;
    private String customName;
    private boolean stopped;
    private boolean paused ;
    /**
     * Time counted before the latest resume; stays 0 for a screen that was never paused.
     */
    private long lastSessionTimeMs = 0;

    public TrackedScreen(Activity activity, Date now) {
        this.stopped = false;
        this.paused = false ;
        this.activity = activity;
         this.startTime = now;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        TrackedScreen other = (TrackedScreen) obj;
        // Two screens match only for the same activity and the same start instant.
        return this.activity.equals(other.activity) && this.startTime.equals(other.startTime);
    }


    public synchronized void finishTracking() {
        // A second call only logs; the first finish time is kept.
        if (this.stopped) {
            MLog.e("ScreenTracking for " + this.getProgrammaticName() + "Already stopped");
            return;
        }
        this.stopped = true;
        this.finishTime = new Date();
        MLog.d("ScreenTracking for " + getProgrammaticName() + " finished. Total Time: " + getTimeOnScreenMs()/1000 + " seconds");

    }
    public Activity getActivity() {
        return activity;
    }
    public String getPrettyName() {
        return customName;
    }

    public String getProgrammaticName() {
       return activity.getLocalClassName();
    }

    /**
     * While paused, returns the stored total. Otherwise it adds the stored total to the time from
     * startTime up to finishTime, or up to now if unfinished. Example: start 1 000 ms, finish
     * 6 000 ms gives 5 000 ms.
     */
    public long getTimeOnScreenMs() {
        // finishTracking does not clear paused, so a screen finished while paused still reports
        // its banked total.
        if (paused) {
            return lastSessionTimeMs;
        }
        Date nowDate = new Date();
        long finishTimeMs = this.finishTime != null ?
                this.finishTime.getTime() : nowDate.getTime();
        return lastSessionTimeMs + finishTimeMs - startTime.getTime();
    }

    @Override
    public int hashCode() {
        return Objects.hash(activity, startTime);
    }

    public boolean isActivityCurrentlyActive() {
        // True only when the screen is neither finished nor paused.
        return !this.stopped && !this.paused;
    }
    public boolean isTrackingFinished()  {
        return this.stopped;
    }

    public boolean isTrackingPaused()  {
        return this.paused;
    }

    public synchronized void pauseTracking() {
        if (stopped) {
            MLog.e("Cannot pause a stopped tracked screen");
            return;
        }
        // The total so far is stored before startTime is cleared, so the time so far survives
        // the pause.
        this.lastSessionTimeMs =  getTimeOnScreenMs();
        // startTime stays null until resumeTracking sets it again.
        this.startTime = null;
        this.paused = true ;

        MLog.d("Screen Tracking for screen: " +
                this.getProgrammaticName() + " paused after " + lastSessionTimeMs /1000 + " seconds");
    }

    public synchronized void resumeTracking() {
        if (stopped) {
            MLog.e("" + this.getProgrammaticName() + ": Cannot resume a stopped screen tracking object. ");
            return ;
        }
        if (!this.paused) {
            MLog.e("" + this.getProgrammaticName() + ": Cannot resume a non paused screen tracking object. ");
            return ;
        }
        this.paused = false ;
        // Example: with 5 000 ms banked, resuming and running 3 000 ms more gives 8 000 ms.
        this.startTime = new Date();
    }

    public TrackedScreen setCustomName(String customName) {
        // Returns this so it can be chained after the constructor.
        this.customName = customName;
        return this;
    }
}
