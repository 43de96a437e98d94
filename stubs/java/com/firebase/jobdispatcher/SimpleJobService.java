/*
 * Stand-in for firebase-jobdispatcher's SimpleJobService (the library is not served): runs
 * onRunJob on a background thread when the JobScheduler starts the job, and reports the result
 * (RESULT_RESCHEDULE asks for a retry).
 */
package com.firebase.jobdispatcher;

public abstract class SimpleJobService extends JobService {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL_RETRY = 1;
    public static final int RESULT_FAIL_NORETRY = 2;

    public abstract int onRunJob(JobParameters job);

    @Override
    public boolean onStartJob(final android.app.job.JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = onRunJob(new JobParameters(String.valueOf(params.getJobId())));
                jobFinished(params, result == RESULT_FAIL_RETRY);
            }
        }, "job-" + params.getJobId()).start();
        return true;
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        return true;
    }
}
