/*
 * Schedules and cancels the SDK's recurring sync jobs through the Firebase JobDispatcher Play
 * driver, and also runs them in-process. Each schedule call reads the interval last stored in
 * shared preferences under the job's tag. It schedules only when the job's current interval
 * differs, then stores the new interval. Cancelling stores Long.MAX_VALUE, so the next schedule
 * call for that tag goes through. Scheduling and cancelling run on AsyncTask's executor.
 * monitorSyncExecution starts a loop on a caller-provided HandlerThread that asks each of the six
 * jobs to run if due, every five minutes.
 */
package com.dortaro.moca.jobs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.firebase.jobdispatcher.ValidationEnforcer;
import com.dortaro.moca.MOCA;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.ThreadUtils;
import com.dortaro.moca.utils.logger.MLog;


import java.util.concurrent.TimeUnit;

/**
 * It manages the schedule of various sync tasks (campaigns sync, proximity sync etc)
 */
public class EntitySyncTaskScheduler {

    /**
     * Interval for sync tasks when the SDK is not initialized
     */
    static final public long INTERVAL_MS_MOCA_DISABLED = TimeUnit.HOURS.toMillis(24);


    /**
     * Delay between monitor passes. After the first 10-second delay each pass reposts itself with
     * this delay, so passes fall at about 10 s, 5 min 10 s, 10 min 10 s and so on.
     */
    private static final long MONITOR_THREAD_RUN_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

    private HandlerThread monitorThread;

    /**
     * The fixed set of six jobs that executeDueTasks walks in this order. The same objects are
     * reused on every monitor pass.
     */
    private MOCAFcmJob[] tasks = new MOCAFcmJob []{
            new JobInstanceSync(),
            new JobProximitySync(),
            new JobRecoSync(),
            new JobTagSync(),
            new JobUploadEvents(),
            new JobUserCrmSync()
    };

    final private Context appContext;

    public EntitySyncTaskScheduler(final Context appContext){
        this.appContext = appContext;
    }

    /**
     * Runs off the calling thread. After cancelling the dispatcher job with this tag, it stores
     * Long.MAX_VALUE, the same default lastSyncIntervalForKey returns for a missing key. The tag
     * then counts as never scheduled, and the next schedule call for it proceeds.
     */
    private void cancelTask (final String tag){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                new GooglePlayDriver(appContext).cancel(tag);
                persistScheduledInterval(tag, Long.MAX_VALUE);
            }
        });
    }

    private boolean isRecommendationsEnabled(){
        // Checked first so the config is only read once the SDK is up. A null config also counts
        // as disabled.
        if(!MOCA.initialized()) return false;
        MOCAConfig config = MOCA.getConfig();
        return (config != null && config.isRecoServiceEnabled());
    }

    private long lastSyncIntervalForKey (final String syncKey){
        // Gives Long.MAX_VALUE when nothing is stored, so a first schedule proceeds for any finite
        // interval.
        return AndroidUtils.getSharedLongPreference(appContext, syncKey, Long.MAX_VALUE);
    }

    private void persistScheduledInterval (final String syncKey, final long interval){
        AndroidUtils.putSharedPreference(appContext, syncKey, interval);
    }

    /**
     * Returns false and does nothing when intervalMs equals the stored currentIntervalMs.
     * Otherwise it builds a recurring job that replaces any job with the same tag, and returns
     * true. Example: proximity is stored at 1 h and the config now gives 2 h; since 2 h differs
     * from 1 h, the job is rescheduled with the new window.
     */
    private boolean scheduleTask (
            final String tag, final long intervalMs, final long currentIntervalMs,
            final Class<? extends JobService> taskClass){

        MLog.st();
        if(intervalMs == currentIntervalMs){
            MLog.d("Periodic task " + tag + " already scheduled with time interval " + intervalMs);
            return false;
        }

        GooglePlayDriver dispatcher = new GooglePlayDriver(appContext);
        ValidationEnforcer validationEnforcer = new ValidationEnforcer(dispatcher.getValidator());

        // Execution window of the trigger, from 10% to 110% of the interval
        int window_start = (int)(TimeUnit.MILLISECONDS.toSeconds(intervalMs) * 0.1d);
        // Example: 3 h = 10,800 s gives a window of 1,080 to 11,880 seconds. The
        // double-to-int cast saturates at Integer.MAX_VALUE for intervals above about
        // 1,952,000,000 s.
        int window_end = (int)(TimeUnit.MILLISECONDS.toSeconds(intervalMs) * 1.1d);

        MOCAConfig config = MOCA.getConfig();
        // A missing config takes the same branch as Wi-Fi-only being disabled.
        boolean wifiOnlyConfig = config != null && config.isWiFiOnlyEnabled();
        int wifiConstraint = wifiOnlyConfig ? 1 : 2;

        Job.Builder builder = new Job.Builder(validationEnforcer);
        builder.setService(taskClass);
        builder.setTag(tag);
        builder.setRecurring(true);
        builder.setLifetime(2);
        builder.setTrigger(Trigger.executionWindow(window_start, window_end));
        // Replacing the current job lets a changed interval take effect on the existing tag
        // instead of adding a second job.
        builder.setReplaceCurrent(true);
        builder.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);
        builder.setConstraints(wifiConstraint);
        builder.setService(taskClass);
        // build() validates through the enforcer and throws on an invalid job. In that case
        // nothing after it runs, so the stored interval is left unchanged and a later call tries
        // again.
        dispatcher.schedule(builder.build());
        return true;
    }

    /**
     * Schedules a task, only if it isnt already scheduled.
     * @param task - a {@link MOCAFcmJob} to run
     */
    private void scheduleTaskIfNotScheduledAsync(
            final MOCAFcmJob task){

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                String syncTag = task.getTag();
                long lastSyncInterval = lastSyncIntervalForKey(syncTag);
                long scheduleInterval = task.getIntervalMs();

                boolean scheduled =
                        scheduleTask(syncTag, scheduleInterval, lastSyncInterval,
                                task.getClass());

                // Nothing is persisted when the interval was unchanged, since the stored value
                // already matches.
                if(scheduled == false){
                    return;
                }

                // Persist this interval to avoid scheduling again in the future
                persistScheduledInterval(syncTag, scheduleInterval);
            }
        });
    }

    public void cancelCrmSyncTask(){
        cancelTask(new JobUserCrmSync().getTag());
    }

    /**
     * Returns at once: the loop runs on a separate thread started by ThreadUtils, and each job
     * decides for itself whether it is due.
     */
    public void executeDueTasks(final Context context){
        ThreadUtils.runAsyncSafe("entity-sync-task", new Runnable() {
            @Override
            public void run() {
                for(MOCAFcmJob task : tasks){
                    MLog.v("Executing task " + task.getTag());
                    task.runJobIfDueAsync(context);
                }
            }
        });
    }

    public void monitorSyncExecution(final Context context,
                 final HandlerThread handlerThread){

        // The thread must already be started so that getLooper returns a looper for the Handler.
        // Every pass then runs on that thread.
        final Handler handler = new Handler(handlerThread.getLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MLog.d("Checking if sync jobs need to be executed.");
                executeDueTasks(context);
                // Reposting the same runnable keeps the loop going for as long as the looper runs.
                // Nothing here removes it.
                handler.postDelayed(this, MONITOR_THREAD_RUN_INTERVAL_MS);
            }
        };

        // First check runs after a 10 second delay
        handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(10));
    }

    public void scheduleCrmSyncTask(){
        scheduleTaskIfNotScheduledAsync(new JobUserCrmSync());
    }

    public void scheduleInstanceUploadTask(){
        scheduleTaskIfNotScheduledAsync(new JobInstanceSync());
    }

    public void scheduleProximitySyncTask(){
        scheduleTaskIfNotScheduledAsync(new JobProximitySync());
    }

    public void scheduleRecoSyncTask(){
        // Unlike the other schedule methods, this one is gated. With the SDK uninitialized or
        // recommendations off, nothing is scheduled and no interval is stored.
        if (!isRecommendationsEnabled()) return;
        scheduleTaskIfNotScheduledAsync(new JobRecoSync());
    }

    public void scheduleUploadEventsSyncTask(){
        scheduleTaskIfNotScheduledAsync(new JobUploadEvents());
    }

    public void schedultTagsSyncTask(){
        scheduleTaskIfNotScheduledAsync(new JobTagSync());
    }
}
