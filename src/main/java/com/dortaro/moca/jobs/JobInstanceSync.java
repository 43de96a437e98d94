/*
 * Uploads the SDK's user instance as a blocking job. run starts the upload on a background thread
 * and waits on a one-count latch until success or failure records a result and releases it. The
 * runnable reports an uninitialized SDK or a null instance through failure; otherwise it passes
 * this object to instance.save as the callback. The result code is shared between the callback
 * thread and run, and the latch orders the write before the read.
 */
package com.dortaro.moca.jobs;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.core.MOCAInstance;
import com.dortaro.moca.utils.ThreadUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Class that manages the task(s) related to the upload of user instance
 */
public class JobInstanceSync extends MOCAFcmJob implements MOCACallback<MOCAInstance> {

    private static final long INSTANCE_UPLOAD_INTERVAL_MS =
            TimeUnit.HOURS.toMillis(24);
    public static final String TASK_TAG = "com.mocaplatform.upload.instance";

    /**
     * Counts from one and is never reset. Once released, any later await on the same object
     * returns at once with the last recorded result.
     */
    private final CountDownLatch doneSignal = new CountDownLatch(1);

    /**
     * Stays RESULT_FAILURE if the wait times out with no callback, since the timeout result of
     * await is not checked.
     */
    private int taskResult = RESULT_FAILURE;

    private Runnable runnableTask = new Runnable() {
        @Override
        public void run() {

            final JobInstanceSync callback = JobInstanceSync.this;
            // An uninitialized SDK reaches failure with ServiceStartFailed, which the mapping in
            // failure turns into RESULT_RESCHEDULE. A null instance gives InitException, which
            // also becomes RESULT_RESCHEDULE.
            if(!MOCA.initialized()){

                callback.failure(new MOCAException(
                        MOCAException.ErrorCode.ServiceStartFailed, "SDK Not initialized"));
                return;
            }

            MOCAInstance instance = MOCA.getInstance();
            if(instance == null) {
                callback.failure(new MOCAException(
                        MOCAException.ErrorCode.InitException, "Instance cannot be null"));
                return;
            }
            instance.save(callback);
        }
    };

    @Override
    public void failure(MOCAException exception) {
        MLog.locPush(null, "Instance Upload Task Service: Failed to fetch content."
                + (exception != null ? exception.getMessage(): ""));

        // A null exception and HTTPServerError both give RESULT_FAILURE, and every other error code
        // gives RESULT_RESCHEDULE.
        // Only success gives RESULT_SUCCESS.
        if(exception == null){
            taskResult = RESULT_FAILURE;
            doneSignal.countDown();
        }
        else {
            switch (exception.getErrorCode()) {
                case HTTPServerError:
                    taskResult = RESULT_FAILURE;
                    break;
                default:
                    // Any other error on trying to save the instance.
                    taskResult = RESULT_RESCHEDULE;
            }
            doneSignal.countDown();
        }
    }

    @Override
    public long getIntervalMs() {
        return INSTANCE_UPLOAD_INTERVAL_MS;
    }

    @Override
    public String getTag() {
        return TASK_TAG;
    }

    @Override
    public int run() {

        MLog.st();
        try {

            ThreadUtils.runAsyncSafe(TASK_TAG, runnableTask);

            // Wait for success or failure, at most 160 seconds
            doneSignal.await(160L, TimeUnit.SECONDS);
        } catch (InterruptedException interrupted){
            MLog.e("No response received instance sync task");
            // Interruption while waiting asks for a reschedule; any other exception from starting
            // or waiting counts as a failure.
            return RESULT_RESCHEDULE;
        }catch (Exception e){
            MLog.e("Failed uploading instance: " + e.getMessage());
            return RESULT_FAILURE;
        }

        return taskResult;
    }

    @Override
    public void success(MOCAInstance instance) {
        MLog.locPush(null, "Instance Upload Task Service: Finished syncing data.");
        taskResult = RESULT_SUCCESS;
        doneSignal.countDown();
    }
}
