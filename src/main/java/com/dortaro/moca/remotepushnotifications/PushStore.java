package com.dortaro.moca.remotepushnotifications;

import android.os.AsyncTask;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;

import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * I handle last K received push message IDs.
 */
public class PushStore {

    /** Max number of IDs to store. */
    private static final int MAX_ITEMS = 10;

    /** Waiting for first load from storage */
    private CountDownLatch loadingFromStorageLatch;

    /** IDs to filter out duplicates */
    private Queue<String> canonicalIds = new LinkedList<>();

    private void saveSilent() {
        try {
            // Stored as an unordered set, so after a reload the eviction order follows the set's
            // iteration order, not arrival order.
            PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext()).edit()
                    .putStringSet("com.moca.push.LAST_CANONICAL_IDS", new HashSet<>(canonicalIds))
                    .apply();
        } catch (final Exception e) {
            MLog.w("Save push store failed. Ignore.", e);
        }
    }

    /**
     * Check if push with given canonical ID is unique. If so, store it
     * and return true.
     *
     * @param canonicalId Non-null ID to check
     * @return True if never seen before, false otherwise
     */
    public boolean isUniqueCanonicalId(final String canonicalId) {
        // Waits for the first async load so the stored IDs are already in the queue before any
        // check. If loadSilent never started a load, the in-memory queue is used as is. On
        // interrupt this returns false, so the caller drops the push.
        if(loadingFromStorageLatch != null) {
            try {
                loadingFromStorageLatch.await();
            } catch (final InterruptedException e) {
                MLog.e("Could not load last K push IDs, assuming pushId has been never received before...");
                return false;
            }
        }
        if (canonicalIds.contains(canonicalId)) {
            return false;
        }
        canonicalIds.add(canonicalId);
        // Keeps the newest MAX_ITEMS (10) IDs: adding an 11th evicts the oldest one.
        while (canonicalIds.size() > MAX_ITEMS) {
            canonicalIds.remove();
        }
        saveSilent();
        return true;
    }

    public synchronized void loadSilent() {
        if (!MOCA.initialized()) {
            return;
        }
        // Only the first call starts a load; being synchronized stops two callers from each
        // creating a latch.
        if (null != loadingFromStorageLatch) {
            return;
        }
        loadingFromStorageLatch = new CountDownLatch(1);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Set<String> s = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext())
                            .getStringSet("com.moca.push.LAST_CANONICAL_IDS", new HashSet<String>());
                    canonicalIds = new LinkedList<>(s);
                } catch (final Exception e) {
                    MLog.w("Load push store failed. Reset store.", e);
                    canonicalIds.clear();
                } finally {
                    // Counted down in finally so waiters in isUniqueCanonicalId are released even
                    // when loading fails.
                    loadingFromStorageLatch.countDown();
                }
            }
        });
    }

}
