/*
 * Stand-in for firebase-jobdispatcher's GooglePlayDriver (the library is not served). Instead of
 * Google Play services it hands jobs to Android's own JobScheduler: a recurring job becomes a
 * periodic JobInfo for the job's service, keyed by the job's tag.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayDriver {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Jobs need a tag and a service. */
    public JobValidator getValidator() {
        return new JobValidator() {
            @Override
            public List<String> validate(Job job) {
                List<String> errors = new ArrayList<>();
                if (job.getTag() == null) errors.add("tag is required");
                if (job.getService() == null) errors.add("service is required");
                return errors;
            }
        };
    }

    public int schedule(Job job) {
        JobInfo.Builder info = new JobInfo.Builder(job.getTag().hashCode(),
                new ComponentName(context, job.getService()))
                .setRequiredNetworkType(job.getConstraints().contains(Constraint.ON_UNMETERED_NETWORK)
                        ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY);
        long windowEndMs = job.getTrigger().getWindowEnd() * 1000L;
        if (job.isRecurring()) {
            info.setPeriodic(Math.max(windowEndMs, JobInfo.getMinPeriodMillis()));
        } else {
            info.setOverrideDeadline(windowEndMs);
        }
        return scheduler().schedule(info.build()) == JobScheduler.RESULT_SUCCESS
                ? SCHEDULE_RESULT_SUCCESS : SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    public int cancel(String tag) {
        scheduler().cancel(tag.hashCode());
        return 0;
    }
}
