/*
 * Uploads locally stored events through StorageManager on a background thread and turns the upload
 * outcome into a job result. run() starts runnableTask, waits on doneSignal for at most 160
 * seconds, then returns taskResult as the callbacks left it. The run interval comes from the SDK
 * config while it is initialized.
 */
package com.dortaro.moca.jobs;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.cloud.HTTPs;
import com.dortaro.moca.common.AsyncTaskListener;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.utils.ThreadUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This Job uploads the stored events when the library is initialized.
 */
public class JobUploadEvents extends MOCAFcmJob implements AsyncTaskListener<Void, HTTPs.StatusCode> {
	/**
	 * Created once per instance and never reset, so it counts down for a single upload.
	 */
	private final CountDownLatch doneSignal = new CountDownLatch(1);
	/**
	 * Stays RESULT_FAILURE when the wait ends with no callback, or when failure receives a Success
	 * code.
	 */
	private int taskResult = RESULT_FAILURE;

	private static final String TASK_TAG = "com.mocaplatform.sync.upload";

	private long getUploadIntervalMsFromConfig() {
		if (!MOCA.initialized()) {
			return EntitySyncTaskScheduler.INTERVAL_MS_MOCA_DISABLED;
		}
		return MOCA.getConfig().getEventUploadIntervalMs();
	}

	private Runnable runnableTask = new Runnable() {
		@Override
		public void run() {
			if (!MOCA.initialized()) {
				failure(HTTPs.StatusCode.ErrorAndRetry);
				return;
			}

			StorageManager sm = StorageManager.getInstance();
			if (sm == null) {
				failure(HTTPs.StatusCode.ErrorAndRetry);
				return;
			}

			sm.submitEvents(JobUploadEvents.this);
		}
	};

	// ################################### AsyncTaskListener Methods ##############################

	@Override
	public void failure(HTTPs.StatusCode error) {
		// Success and SuccessNotModified keep taskResult unchanged and ErrorAndNoRetry stops
		// retries. ErrorAndRetry and any other code request a reschedule; runnableTask sends
		// ErrorAndRetry when the SDK or StorageManager is unavailable.
		switch (error) {
			case Success:
			case SuccessNotModified:
				break;
			case ErrorAndNoRetry:
				taskResult = RESULT_FAILURE;
				break;
			default:
				taskResult = RESULT_RESCHEDULE;
				break;
		}
		doneSignal.countDown();
	}

	@Override
	public void success(Void obj) {
		taskResult = RESULT_SUCCESS;
		doneSignal.countDown();
	}

	// ################################### END AsyncTaskListener Methods ##########################


	// ###################################### MOCAFcmJob methods ##################################

	@Override
	public long getIntervalMs() {
		return getUploadIntervalMsFromConfig();
	}

	/**
	 * Execute the event upload task. This method waits up to 160 seconds for the async
	 * response and returns the resulting job status.
	 * @return Job execution result.
	 */
	@Override
	public int run() {
		MLog.st();
		MLog.locPush(null, "Executing EVENT UPLOAD Scheduled JOB");
		try {

			ThreadUtils.runAsyncSafe(TASK_TAG, runnableTask);

			// The boolean result is ignored, so after 160 seconds without a callback run() returns
			// whatever taskResult holds.
			doneSignal.await(160L, TimeUnit.SECONDS);

		} catch (InterruptedException e) {
			MLog.e("No response received upload sync tasks");
			return RESULT_RESCHEDULE;
		} catch (Exception e){
			MLog.e("Failed uploading events: "+e.getMessage());
			return RESULT_FAILURE;
		}
		return taskResult;
	}

	@Override
	public String getTag() {
		return TASK_TAG;
	}

	// ###################################### END MOCAFcmJob methods ##############################
}
