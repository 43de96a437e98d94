/*
 * Tracks one LocalRecoClient per recommendation category for the current user, and persists the
 * category set through a RecoStore so start can recreate the clients. start must run before
 * createClient returns anything. Login, logout and location events from the MOCA instance are
 * forwarded to every client, and the sync methods stagger each client's request with a growing
 * delay.
 */
package com.dortaro.moca.reco.core;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.core.MOCAInstance;
import com.dortaro.moca.core.MOCAUser;
import com.dortaro.moca.jobs.EntitySyncTaskScheduler;
import com.dortaro.moca.reco.RecoClient;
import com.dortaro.moca.utils.logger.MLog;

import java.util.HashMap;
import java.util.Map;

public class RecoManager implements MOCAInstance.Listener {

    private MOCA.LibContext _ctx;

    private String _userId;

    private RecoStore _store;
    /**
     * Clients by lower-cased category.
     */
    private Map<String, LocalRecoClient> _clients;

    /**
     * Set by start and cleared by stop or by a failed start; createClient refuses to create
     * clients while this is false.
     */
    private boolean _isRunning;

    /**
     * Resolves the user id from the current MOCA instance, so MOCA.getInstance must already be
     * available. Each construction also schedules the periodic reco sync task.
     */
    private RecoManager(MOCA.LibContext ctx) {
        _ctx = ctx;
        _userId = getUserId();
        _store = new RecoStore(_userId);
        _clients = new HashMap<>();

        EntitySyncTaskScheduler syncTaskScheduler = new EntitySyncTaskScheduler(ctx.getApplication());
        syncTaskScheduler.scheduleRecoSyncTask();
    }

    public static RecoManager getInstance(MOCA.LibContext ctx) {
        return new RecoManager(ctx);
    }

    private String getUserId() {
        MOCAInstance instance = MOCA.getInstance();

        MOCAUser user = instance.getUser();
        if (user != null) {
            return user.getId();
        }

        return instance.getId();
    }

    /**
     * Replaces the store so categories are read under the new user's id, then tells each existing
     * client about the switch.
     */
    private void onUserChanged(String newUserId) {
        _userId = newUserId;
        _store = new RecoStore(_userId);

        for (LocalRecoClient client: _clients.values()) {
            client.onUserChanged(_userId);
        }
    }

    private LocalRecoClient restoreClient(String category) {
        return new LocalRecoClient(this, _userId, category);
    }

    /**
     * Categories come from the store as saved by createClient, which are already lower-cased keys,
     * so restored clients are created with the lower-cased category name.
     */
    private Map<String, LocalRecoClient> restoreClients() {
        Map<String, LocalRecoClient> clients = new HashMap<>();
        for (String category: _store.getCategories()) {
            clients.put(category, restoreClient(category));
        }

        return clients;
    }

    public boolean canTransmitData() {
        return _ctx.canTransmitData();
    }

    public synchronized RecoClient createClient(String category) {
        if (!_isRunning) {
            MLog.w("Recommendation service is not enabled. Please review MOCA config.");
            return null;
        }

        // Lookup ignores case, so "News" and "news" share one client, while the first caller's
        // casing is passed to the new client.
        String key = category.toLowerCase();
        LocalRecoClient client = _clients.get(key);

        if (client == null) {
            client = restoreClient(category);
            _clients.put(key, client);
            _store.setCategories(_clients.keySet());
        }

        return client;
    }

    public void fetchAsync() {
        int i = 0;
        for (LocalRecoClient client: _clients.values()) {
            // Spaces requests 40 seconds apart: the first client syncs at 0 ms, the second at
            // 40000 ms and the third at 80000 ms.
            client.scheduleSyncWithDelay(i * 40 * 1000);
            i++;
        }
    }

    public boolean isRunning() {
        return _isRunning;
    }

    @Override
    public void onAfterLogin(MOCAInstance instance, MOCAUser mocaUser) {
        onUserChanged(mocaUser.getId());
    }

    @Override
    public void onBeforeLogout(MOCAInstance instance, MOCAUser mocaUser) {
        // Before logout the data moves to the instance's own id, the same fallback getUserId uses
        // when no user is logged in.
        onUserChanged(instance.getId());
    }

    public void onClientClosed(RecoClient client) {
        try {
            _clients.remove(client.getCategory().toLowerCase());
            _store.setCategories(_clients.keySet());
        } catch (Exception e) {
            MLog.e("Close reco client failed", e);
        }
    }

    @Override
    public void onLocationChanged(MOCAInstance instance, Location location) {
        for (LocalRecoClient client: _clients.values()) {
            client.onLocationChanged(location);
        }
    }

    public synchronized void start() {
        try {
            _isRunning = true;
            MOCA.getInstance().addListener(this);
            _clients = restoreClients();
        } catch (Exception e) {
            MLog.e("Can't start RecoManager", e);
            _isRunning = false;
        }
    }

    public synchronized void stop() {
        try {
            MOCA.getInstance().removeListener(this);
            for (RecoClient client : _clients.values()) {
                client.close();
            }
        } catch (Exception e) {
            MLog.e("Can't stop RecoManager", e);
        } finally {
            // Runs even when closing a client throws, so the manager ends empty and stopped.
            _clients.clear();
            _isRunning = false;
        }
    }

    /**
     * With no clients the callback succeeds at once. Otherwise the clients are spread over two
     * minutes: 3 clients start at 0, 40000 and 80000 ms, and 7 clients at multiples of 17142 ms
     * after integer division.
     */
    public void syncRecoClientsNow(MOCACallback<?> listener) {
        int numClients = _clients.size();
        if (numClients == 0) {
            listener.success(null);
            return;
        }

        internalSyncListener internalListener = new internalSyncListener(listener, _clients);

        int msDelay = 120*1000 /* 2 minutes in milliseconds */ / numClients;
        int i = 0;
        for (LocalRecoClient client: _clients.values()) {
            client.forceSyncWithDelay(i * msDelay, internalListener);
            i++;
        }
    }

    /**
     * Counts one success per client and reports success to the outer callback when the count
     * reaches the client map's size. Any failure is passed on immediately and clears the listener
     * from every client.
     */
    static public class internalSyncListener implements MOCACallback<Void> {
        private final MOCACallback<?> externalCallback;
        public int successEvents = 0;
        private final Map<String, LocalRecoClient> clients;

        public internalSyncListener(MOCACallback<?> externalCallback, Map<String, LocalRecoClient> clients) {
            this.externalCallback = externalCallback;
            this.clients = clients;
        }

        private void clearInternalSyncListener() {
            for (LocalRecoClient client : clients.values()) {
                client.clearInternalSyncListener();
            }
        }

        @Override
        public void failure(MOCAException e) {
            externalCallback.failure(e);
            clearInternalSyncListener();
        }

        @Override
        public void success(Void success) {
            // clients is the manager's live map, so its current size is the target. Clients added
            // or removed during a sync change how many successes are needed.
            int numClients = clients.size();
            successEvents++;
            if (successEvents >= numClients) {
                externalCallback.success(null);
                clearInternalSyncListener();
            }
        }
    }
}
