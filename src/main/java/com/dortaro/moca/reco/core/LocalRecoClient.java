/*
 * Holds one category's recommendations for the current user and refreshes them from the cloud. A
 * sync is posted to a main-looper handler after a delay. It builds a request from the user, the
 * state's limit, method and resolve flag, and the last location as a geohash. A user change swaps
 * in a fresh state. A sync's reply is written to the state the sync started with, so a late reply
 * cannot land in the new user's state. close cancels pending syncs and tells the manager.
 */
package com.dortaro.moca.reco.core;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.dortaro.moca.MOCAException;
import com.dortaro.moca.cloud.MOCACloudClient;
import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.reco.RecoClient;
import com.dortaro.moca.utils.geo.GeoHashUtils;
import com.dortaro.moca.utils.logger.MLog;

/**
 * A reco client of one category: its state (lists, method, last recommendations) is kept in the
 * reco store, and a sync asks the cloud for the user's recommendations near the last location.
 */
public class LocalRecoClient implements RecoClient {

    private final RecoManager manager;
    private final String category;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecoState state;
    private String userId;
    private Location lastLocation;
    private RecoManager.internalSyncListener syncListener;
    private boolean closed;

    public LocalRecoClient(RecoManager manager, String userId, String category) {
        this.manager = manager;
        this.category = category;
        onUserChanged(userId);
    }

    @Override
    public String getCategory() {
        return category;
    }

    public void onUserChanged(String userId) {
        this.userId = userId;
        // Each user gets a new state backed by a store for this category and user, and the
        // previous state is dropped.
        this.state = new RecoState(new RecoStore(category, userId));
    }

    public void onLocationChanged(Location location) {
        this.lastLocation = location;
    }

    public void clearInternalSyncListener() {
        syncListener = null;
    }

    public void scheduleSyncWithDelay(int delayMs) {
        // Calls are not merged: each one posts another sync.
        handler.postDelayed(this::sync, delayMs);
    }

    public void forceSyncWithDelay(int delayMs, RecoManager.internalSyncListener listener) {
        // The listener stays set for every later sync until clearInternalSyncListener is called.
        this.syncListener = listener;
        scheduleSyncWithDelay(delayMs);
    }

    private void sync() {
        // A skipped sync sends nothing and calls no listener, so a forced sync's caller hears
        // nothing back.
        if (closed || !manager.canTransmitData()) {
            return;
        }
        RecoRequest request = new RecoRequest();
        request.setUserId(userId);
        request.setItemType(category);
        request.setLimit(state.getMaxRecos());
        request.setMethod(state.getMethod());
        request.setResolve(state.getResolve());
        // With no location yet known, the request carries no location fields.
        if (lastLocation != null) {
            request.setLocType("geohash");
            request.setLocValue(GeoHashUtils.encode(lastLocation));
        }
        // Captured here so that a user change made before the reply arrives does not redirect the
        // result.
        final RecoState syncState = state;
        MOCACloudClient.get().getUserRecommendations(request, new MOCACallback<RecoResponse>() {
            @Override
            public void success(RecoResponse response) {
                // A null response or item list leaves the old list in place, but the event counter
                // is still reset.
                if (response != null && response.getItems() != null) {
                    syncState.setRecoList(response.getItems());
                }
                syncState.resetEventCounter();
                if (syncListener != null) syncListener.success(null);
            }

            @Override
            public void failure(MOCAException e) {
                MLog.e("Reco sync for " + category + " failed: " + e.getMessage());
                if (syncListener != null) syncListener.failure(e);
            }
        });
    }

    @Override
    public void close() {
        closed = true;
        // Only syncs that have not yet run are removed. A request already sent still completes and
        // calls syncListener.
        handler.removeCallbacksAndMessages(null);
        manager.onClientClosed(this);
    }
}
