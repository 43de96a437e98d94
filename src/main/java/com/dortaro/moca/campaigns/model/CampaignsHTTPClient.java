/*
 * Keeps the latest CampaignData in memory and mirrors its JSON text into an Android shared
 * preference. loadCacheIfAvailable reads that preference once per instance, and
 * updateAndReturnLatestData asks MOCACloudClient for a sync, sending the current digest. A
 * non-null sync result replaces the in-memory data and is written to the cache. If neither a cache
 * load nor a successful sync has happened yet, the digest sent is null.
 */
package com.dortaro.moca.campaigns.model;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.cloud.MOCACloudClient;
import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.logger.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignsHTTPClient {
    /**
     * Set after the first cache read, so later calls return the in-memory data instead of
     * rereading the preference.
     */
    private boolean cacheLoaded = false;
    private CampaignData localCampaignData;
    private MOCA.LibContext libContext;

    // shared preference key holding the proximity data as JSON
    public static final String MOCA_PROXIMITY_CACHE_DATA_JSON = "MOCA_PROXIMITY_CACHE_DATA_JSON";

    public CampaignsHTTPClient(MOCA.LibContext libContext) {
        this.libContext = libContext;
    }

    private String getLastDigest() {
        return (localCampaignData != null) ? localCampaignData.getDigest() : null;
    }

    /**
     * Returns null when the key is unset or the stored text fails to parse, which includes an
     * unsupported data version, because CampaignData reports that as a JSONException.
     */
    private CampaignData readFromCache() {
        String campaigJSON = AndroidUtils.getSharedStringPreference(
                libContext.getApplication(),
                MOCA_PROXIMITY_CACHE_DATA_JSON,
                null);
        if (campaigJSON == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(campaigJSON);
            return new CampaignData(libContext, json);
        } catch (JSONException cause) {
            MLog.e("Error reading JSON from proximity cache. Recover and continue.", cause);
            return null;
        }
    }

    private void setLocalData(CampaignData proximity) {
        // Memory is updated before the cache write, so the data returned to callers matches what
        // was just stored.
        localCampaignData = proximity;
        writeToCache(localCampaignData);
    }

    private void writeToCache(CampaignData data) {
        AndroidUtils.putSharedPreference(
                libContext.getApplication(),
                MOCA_PROXIMITY_CACHE_DATA_JSON,
                data.toJSONString());
    }

    public CampaignData loadCacheIfAvailable() {
        // load once - since update sync will write to this cache,
        // we cannot load from the cache again in case the user calls this method multiple times.
        if (!cacheLoaded) {
            localCampaignData = readFromCache();
            cacheLoaded = true;
        }
        return localCampaignData;
    }

    public void updateAndReturnLatestData(final boolean force, final MOCACallback<CampaignData> callback) {
        MLog.d("Start sync proximity data...");

        // Without transmission the callback fails at once on the calling thread and no network
        // call is made.
        if (!libContext.canTransmitData()) {
            MLog.i("Sync: transmission not possible. Will try again later.");
            callback.failure(new MOCAException(
                    MOCAException.ErrorCode.NoInternetConnection,
                    "No internet connection available for this operation"));
            return;
        }

        MOCACloudClient.get().proximitySync(force, getLastDigest(), new MOCACallback<CampaignData>() {
            @Override
            public void failure(MOCAException exception) {
                MLog.w("Sync error: Reason %s. Will try again later", exception.getErrorCode().name());
                if (MLog.isVerboseEnabled()) {
                    MLog.e("Sync failed", exception);
                }
                callback.failure(exception);
            }

            @Override
            public void success(CampaignData campaignData) {
                // A null result means the server reported no changes; the current
                // localCampaignData is kept, and it may itself be null.
                if (campaignData != null) {
                    setLocalData(campaignData);
                    MLog.i("Sync: proximity data updated.");
                } else {
                    MLog.i("Campaign data fetch ok: No changes.");
                }
                // The callback receives the in-memory data in both branches, not only the argument
                // passed in.
                callback.success(localCampaignData);
            }
        });
    }

}
