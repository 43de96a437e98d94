package com.dortaro.moca.jobs;

import android.content.Context;

import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.ThreadUtils;
import com.dortaro.moca.utils.logger.MLog;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

import java.util.Date;

public abstract class MOCAFcmJob extends SimpleJobService {
	/**
	 * Codes returned by run; RESULT_RESCHEDULE requests another attempt, RESULT_FAILURE does not.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILURE = 2;
	public static final int RESULT_RESCHEDULE = 1;

	/**
	 * @return Desired execution interval of this job type. The job is only run again through
	 * {@link #runJobIfDueAsync(Context)} once more than this interval has passed since the last launch.
	 */
	public abstract long getIntervalMs();

	/**
	 * Use this method to set up the task to execute. Note that this method may be called
	 * in a different thread than the one, which created this task!
	 *
	 * @return {@link #RESULT_SUCCESS} on success, {@link #RESULT_FAILURE} on failure or
	 * {@link #RESULT_RESCHEDULE} to request the task to be rescheduled.
	 */
	public abstract int run();

	/**
	 * Returns the unique tag of the job to be scheduled.
	 * @return Job Tag.
	 */
	public abstract String getTag();

	/**
	 * Use this method to get a key to be used in SharedPreferences to store the
	 * latest job executions  date in the context of SharedPreferences
	 *
	 * @return Every job of this type will be given the same value when access to last or new job
	 * date is requested.
	 */
	private String getKey() {
		// The key depends only on getTag, so every instance of one job type shares a single stored
		// date, as would two types with the same tag.
		return "MOCA_JOB_" + getTag();
	}

	/**
	 * Persist the date and run the job task.
	 * @param context
	 * @return Job execution result.
	 */
	private int persistLaunchDateAndRun(Context context) {
		// The date is stored before run, so it marks the start of an attempt whatever its result;
		// a failed or rescheduled run still delays the next runJobIfDueAsync launch by a full
		// interval.
		Date now = new Date();

		// Update last execution date...
		persistRunningDate(context, now);
		return run();
	}

	/**
	 * Execute the job's task in background and persist the new execution date.
	 * @param context Incoming android context.
	 */
	private void runAsync(final Context context) {
		// The result of run is discarded on this path.
		ThreadUtils.runAsyncSafe("persist-launch-date", new Runnable() {
			@Override
			public void run() {
				persistLaunchDateAndRun(context);
			}
		});
	}

	/**
	 * Attempts to execute the configured unique job task.
	 * @return Job execution result.
	 */
	private int runJob() {
		Context context = getApplicationContext();
		if (context == null) {
			MLog.e("Unable to execute task. App context is null!!");
			// A missing context asks for a reschedule instead of reporting failure.
			return RESULT_RESCHEDULE;
		}
		return persistLaunchDateAndRun(context);
	}


	/**
	 * Check if a job task can be executed in the given date or it is
	 * required to wait for the next occurrence.
	 *
	 * @param context     Context to pull the last executed (this) job's date from.
	 * @param currentDate A date to check the status against to.
	 * @return True if this JobTask can be executed
	 */
	public boolean canJobBeExecutedInDate(Context context, Date currentDate) {
		Date lastSyncDate = getLastRunningDate(context);
		if (lastSyncDate == null) {
			// This has never run in this install
			MLog.v("Will execute job " + getTag() + ". Last execution date is null.");
			return true;
		}

		final long lastSyncMs = lastSyncDate.getTime();
		final long currMs = currentDate.getTime();
		// Strictly greater: with a last launch at 0 ms and a one-day interval of 86400000 ms, the
		// job runs only from 86400001 ms on.
		boolean willExecute = (lastSyncMs + getIntervalMs() < currMs);
		MLog.d("Checking last execution time for JOB " + getTag()
				+ ". Time since last execution " + (currMs - lastSyncMs)
				+ " ms. Min Execution interval: " + getIntervalMs() + ". Will execute: "
				+ willExecute);
		return willExecute;

	}

	/**
	 * Returns the date, when this job was executed latest time (in this installation) from local
	 * preferences.
	 *
	 * @return Date when last time job executed. NULL if has never executed.
	 */
	public Date getLastRunningDate(Context context) {
		return AndroidUtils.getSharedDatePreference(context, getKey(), null);
	}

	/**
	 * Performs the actual task execution.
	 */
	@Override
	public int onRunJob(JobParameters jobParameters) {
		// Unlike runJobIfDueAsync, this path skips the interval check and runs on the calling
		// thread, though it still stores the launch date.
		return runJob();
	}


	/**
	 * This method is called right before {@link #run()}. Persist new execution date in local
	 * shared preferences storage. This date will be used to validate the next execution allowance.
	 *
	 * @param context         Context where to store the date.
	 * @param persistableDate Date when the last job was launched. If {@code null} the operation is omitted.
	 */
	public void persistRunningDate(Context context, Date persistableDate) {
		if (persistableDate == null) {
			return;
		}
		AndroidUtils.putSharedPreference(context, getKey(), persistableDate);
	}

	/**
	 * Use to launch a jobtask execution asynchronously if execution interval has passed. This operation will also
	 * update the job execution time in shared prefs.
	 *
	 * @param context Launching context. If the job has never executed, it executes on the next call of
	 *                this method.
	 */
	public void runJobIfDueAsync(Context context) {
		if (!canJobBeExecutedInDate(context, new Date())) {
			// If it cannot run, do not do anything...
			return;
		}
		runAsync(context);
	}
}
