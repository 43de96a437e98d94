/*
 * Synchronizes recommendation clients as a blocking job on a three-hour interval. run starts the
 * sync on a background thread and passes this object as the callback to the lib context's
 * RecoManager. It then waits up to 160 seconds on a one-count latch, which success or failure
 * releases after setting the result.
 */
package com.dortaro.moca.jobs;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.reco.core.RecoManager;
import com.dortaro.moca.utils.ThreadUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JobRecoSync extends MOCAFcmJob implements MOCACallback<Void> {

    private static final long RECO_SYNC_INTERVAL_MS =
                TimeUnit.HOURS.toMillis(3);
    public static final String TASK_TAG = "com.mocaplatform.sync.reco";

    private final CountDownLatch doneSignal = new CountDownLatch(1);

    private int taskResult = RESULT_FAILURE;
    private Runnable runnableTask = new Runnable() {
        @Override
        public void run() {

            // Reports failure(null), which gives RESULT_FAILURE rather than a reschedule.
            if(!MOCA.initialized()){
                MLog.e("MOCA SDK is not initialized. Cancelling Reco sync task...");
                failure(null);
                return;
            }

            RecoManager recoManager = MOCA.getLibContext().getRecoManager();
            // With no RecoManager no callback is made, so run waits out the full 160 s and returns
            // the initial RESULT_FAILURE.
            if(recoManager != null) {
                recoManager.syncRecoClientsNow(JobRecoSync.this);
            }
        }
    };

    @Override
    public long getIntervalMs() {
        return RECO_SYNC_INTERVAL_MS;
    }

    @Override
    public String getTag() {
        return TASK_TAG;
    }

    @Override
    public int run() {

        MLog.st();
        MLog.locPush(null, "Executing RECO SYNC Scheduled JOB");
        try {

            ThreadUtils.runAsyncSafe(getTag(), runnableTask);

            // Wait for success or failure, at most 160 seconds
            doneSignal.await(160L, TimeUnit.SECONDS);
        } catch (InterruptedException interrupted){
            MLog.e("No response received from Reco Manager Sync");
            return RESULT_RESCHEDULE;
        }catch (Exception e){
            MLog.e("Failed synchronizing recommendations " + e.getMessage());
            return RESULT_FAILURE;
        }

        // After await this is the value set by a callback, or the initial RESULT_FAILURE if the
        // wait timed out.
        return taskResult;
    }

    @Override
    public void failure(MOCAException exception) {

        if(exception == null){
            taskResult = RESULT_FAILURE;
            doneSignal.countDown();
        }
        else {
            // HTTPClientError gives RESULT_FAILURE. Every other code, listed or not, gives
            // RESULT_RESCHEDULE.
            switch (exception.getErrorCode()) {
                case HTTPClientError:
                    taskResult = RESULT_FAILURE;
                    break;

                case Unknown:
                case NoInternetConnection:
                case HTTPError:
                case HTTPServerError:
                    taskResult = RESULT_RESCHEDULE;
                    break;
                default:
                    // Any other error on receiving recommendations
                    taskResult = RESULT_RESCHEDULE;
            }
            doneSignal.countDown();
        }
    }

    @Override
    public void success(Void object) {
        taskResult = RESULT_SUCCESS;
        doneSignal.countDown();
    }
}
