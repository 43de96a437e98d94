/*
 * Stand-in for firebase-jobdispatcher's JobService (the library is not served). It is an Android
 * JobService, so the JobScheduler that GooglePlayDriver hands jobs to starts it directly.
 */
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {
}
