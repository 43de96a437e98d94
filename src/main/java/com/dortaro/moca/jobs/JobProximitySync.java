/*
 * Syncs proximity data as a blocking job. run starts a fetch from the MOCA data store on a
 * background thread, with this object registered as the store's listener, and waits up to 160
 * seconds on a one-count latch. onDataUpdated or onFetchFailed records the result and releases the
 * latch. A NAO cloud sync is also started when available, but its outcome never touches the latch
 * or the result. The recurring interval comes from the SDK config, with a lower bound.
 */
package com.dortaro.moca.jobs;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.core.MOCAContext;
import com.dortaro.moca.location.indoortracker.NaoClient;
import com.dortaro.moca.proximity.drivers.nao.NaoUtils;
import com.dortaro.moca.utils.ThreadUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JobProximitySync extends MOCAFcmJob implements
        MOCADataStore.DataStoreListener{

    private static final String TASK_TAG = "com.mocaplatform.sync.proximity";
    /**
     * Lower bound for the configured fetch interval. Anything shorter is replaced by one hour, not
     * by this value.
     */
    private static final long MIN_MS_BETWEEN_SYNC = TimeUnit.MINUTES.toMillis(15);
    private final CountDownLatch doneSignal = new CountDownLatch(1);

    private int taskResult = RESULT_FAILURE;

    /**
     * Example: an uninitialized SDK gives 24 h; a configured 10 min is under 15 min and becomes 1
     * h; a configured 30 min is kept. The scheduler compares this value with the stored interval,
     * so a config change leads to a reschedule.
     */
    private long getProximitySyncIntervalMsFromConfig(){

        // If the SDK is not initialized, sync very infrequently
        if(!MOCA.initialized()) {
            return EntitySyncTaskScheduler.INTERVAL_MS_MOCA_DISABLED;
        }

        long fetchIntervalMs = MOCA.getConfig().getDataFetchIntervalMs();
        if(fetchIntervalMs < MIN_MS_BETWEEN_SYNC){
            MLog.e("Fetch interval %d is invalid. Using default (1 hour)", fetchIntervalMs);
            fetchIntervalMs = TimeUnit.HOURS.toMillis(1);
        }

        return fetchIntervalMs;
    }

    @Override
    public long getIntervalMs() {
        return getProximitySyncIntervalMsFromConfig();
    }

    @Override
    public void onDataUpdated(MOCADataStore dataStore) {
        MLog.locPush(null, "Proximity Sync Task Service: Finished syncing data.");
        // Every call here counts as success, with no check of which fetch produced it.
        taskResult = RESULT_SUCCESS;
        doneSignal.countDown();
    }

    @Override
    public void onFetchFailed(MOCAException exception) {
        MLog.locPush(null, "Proximity Sync Task Service: Failed to fetch content. "
                + (exception != null ? exception.getMessage(): ""));

        // A null exception and HTTPClientError both give RESULT_FAILURE, and every other code gives
        // RESULT_RESCHEDULE.
        if(exception == null){
            taskResult = RESULT_FAILURE;
            doneSignal.countDown();
        }
        else {
            switch (exception.getErrorCode()) {
                case HTTPClientError:
                    taskResult = RESULT_FAILURE;
                    break;
                default:
                    // Any other error
                    taskResult = RESULT_RESCHEDULE;
            }
            doneSignal.countDown();
        }
    }

    @Override
    public String getListenerId() {
        return "job-campaign-data-sync";
    }

    @Override
    public String getTag() {
        return TASK_TAG;
    }

    private Runnable runnableTask = new Runnable() {
        @Override
        public void run() {

            // An uninitialized SDK is reported as InitException, which onFetchFailed maps to
            // RESULT_RESCHEDULE.
            if(!MOCA.initialized()){

                onFetchFailed(new MOCAException(
                        MOCAException.ErrorCode.InitException, "SDK not initialized"));
                return;
            }

            syncMocaSDK();
            syncNaoSDKIfActive();
        }

        private void syncMocaSDK(){
            MLog.d("Requesting MOCA SDK Sync...");
            // The listener is added before fetch is called, so this job is registered by the time
            // the store reports back.
            MOCA.getDataStore().addDataChangeListener(JobProximitySync.this);
            MOCA.getDataStore().fetch(false);
        }

        private void syncNaoSDKIfActive(){
            if(NaoUtils.isNaoAvailable() == false) return ;
            MOCAContext context = MOCA.getLibContext();
            if(context == null){
                return;
            }
            NaoClient naoClient = NaoClient.getOrCreateInstance((MOCA.LibContext)context);
            // No listener of this job is passed here, so the NAO result never reaches the latch or
            // taskResult.
            naoClient.syncFromNaoCloud(null);
        }
    };

    @Override
    public int run() {

        MLog.st();
        MLog.locPush(null, "Executing PROXIMITY SYNC Scheduled JOB");
        try {

            ThreadUtils.runAsyncSafe(getTag(), runnableTask);

            // Wait for success or failure, at most 160 seconds
            doneSignal.await(160L, TimeUnit.SECONDS);
        } catch (InterruptedException interrupted){
            MLog.e("No response received from Reco Manager Sync");
            return RESULT_RESCHEDULE;
        }catch (Exception e){
            MLog.e("Failed performing proximity Sync " + e.getMessage());
            return RESULT_FAILURE;
        }

        // Returns RESULT_FAILURE if the 160 s wait ended with no callback, since taskResult keeps
        // its initial value.
        return taskResult;
    }
}
