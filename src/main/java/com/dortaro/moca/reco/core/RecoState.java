/*
 * Holds one client's recommendation settings and cached results, loading each value from the
 * RecoStore at construction and writing it back under a fixed key whenever it changes. The rule
 * lists and filters are backed by persistent wrappers over the same store. Method, max count,
 * update interval, event counter, resolve flag and the reco list are cached in fields and
 * persisted by the setters.
 */
package com.dortaro.moca.reco.core;

import com.dortaro.moca.reco.RecoMethod;
import com.dortaro.moca.reco.rules.BlackList;
import com.dortaro.moca.reco.rules.BoostList;
import com.dortaro.moca.reco.rules.Filters;
import com.dortaro.moca.reco.rules.WhiteList;
import com.dortaro.moca.utils.logger.MLog;

public class RecoState {
    private static final String KEY_EVENT_COUNTER = "event-counter";
    private static final String KEY_MAX_RECOS = "max-recos";
    private static final String KEY_RECO_METHOD = "reco-method";
    private static final String KEY_UPDATE_INTERVAL_MS = "update-interval-ms";

    private static final String KEY_RECO_LIST = "reco-list";
    private static final String KEY_RESOLVE = "resolve";
    private static final String KEY_BLACK_LIST = "black-list";
    private static final String KEY_WHITE_LIST = "white-list";
    private static final String KEY_BOOST_LIST = "boost-list";
    private static final String KEY_FILTERS = "filters";

    public final static RecoMethod DEFAULT_RECO_METHOD = RecoMethod.ItemSimilarity;
    public final static int DEFAULT_NUM_RECOS = 50;
    public final static int DEFAULT_UPDATE_INTERVAL_MS = 60*60*1000;// 1 hour
    public final static int DEFAULT_MIN_UPDATE_INTERVAL_MS = 60*60*1000;// 1 hour
    /**
     * Used by setUpdateIntervalMs as the smallest accepted interval, 900000 ms, and returned by
     * getMaxUpdateIntervalMs.
     */
    public final static int DEFAULT_MAX_UPDATE_INTERVAL_MS = 15*60*1000;// 15 minutes

    private final RecoStore store;

    private RecoMethod method = DEFAULT_RECO_METHOD;
    private int maxRecos = DEFAULT_NUM_RECOS;
    private int updateIntervalMs = DEFAULT_UPDATE_INTERVAL_MS;
    private int eventCounter;
    private boolean resolve = false;

    private BlackList blackList;
    private WhiteList whiteList;
    private BoostList boostList;
    private Filters filters;
    private RecoList recoList;

    public RecoState(RecoStore store) {
        this.store = store;
        // Each list wraps a PersistentIdList or PersistentScoreMap on the same store under its own
        // key, so this class saves none of them explicitly.
        blackList = new BlackList(new PersistentIdList(store, KEY_BLACK_LIST));
        whiteList = new WhiteList(new PersistentIdList(store, KEY_WHITE_LIST));
        boostList = new BoostList(new PersistentScoreMap(store, KEY_BOOST_LIST));
        filters = new PersistentFilters(store, KEY_FILTERS);
        recoList = store.loadRecoList(KEY_RECO_LIST);

        String defaultRecoMethodName = DEFAULT_RECO_METHOD.name();
        // valueOf throws IllegalArgumentException if the stored name matches no RecoMethod
        // constant, so construction fails for such a value.
        method = RecoMethod.valueOf(
                store.getStringProperty(KEY_RECO_METHOD, defaultRecoMethodName));

        maxRecos = store.getIntProperty(KEY_MAX_RECOS, DEFAULT_NUM_RECOS);

        updateIntervalMs = store.getIntProperty(KEY_UPDATE_INTERVAL_MS,
                DEFAULT_UPDATE_INTERVAL_MS);

        // The counter survives restarts because every change is written to the store at once.
        eventCounter = store.getIntProperty(KEY_EVENT_COUNTER, 0);

        resolve = store.getBoolProperty(KEY_RESOLVE, false);
    }

    public BlackList getBlackList() {
        return blackList;
    }

    public BoostList getBoostList() {
        return boostList;
    }

    public int getEventCounter() {
        return eventCounter;
    }

    public Filters getFilters() {
        return filters;
    }

    public int getMaxRecos() {
        return maxRecos;
    }

    public RecoMethod getMethod() {
        return method;
    }

    public RecoList getRecoList() {
        return recoList;
    }

    public boolean getResolve() {
        return resolve;
    }

    public int getUpdateIntervalMs() {
        return updateIntervalMs;
    }

    public WhiteList getWhiteList() {
        return whiteList;
    }

    public void incEventCounter() {
        incEventCounter(1);
    }

    /**
     * Writes 0 to the store as well, so a restart does not bring back the old count.
     */
    public void resetEventCounter() {
        eventCounter = 0;
        store.setIntProperty(KEY_EVENT_COUNTER, 0);
    }

    /**
     * @return True if anything was changed; False otherwise
     */
    public boolean setMaxRecos(int maxRecos) {
        // Zero and negative values are rejected before any state changes.
        if (maxRecos < 1) {
            throw new IllegalArgumentException("Max recos must be positive");
        }

        // The store is written only when the value differs, and the result tells the caller
        // whether it was.
        if (this.maxRecos != maxRecos) {
            this.maxRecos = maxRecos;
            store.setIntProperty(KEY_MAX_RECOS, maxRecos);
            return true;
        }

        return false;
    }

    /**
     * @return True if anything was changed; False otherwise
     */
    public boolean setMethod(RecoMethod method) {
        if (this.method != method) {
            this.method = method;
            store.setStringProperty(KEY_RECO_METHOD, method.name());
            return true;
        }

        return false;
    }

    /**
     * Uses RecoList.equals, which compares items only, so a list with the same items but a newer
     * updatedAt is neither kept nor saved.
     */
    public void setRecoList(RecoList recoList) {
        if (!this.recoList.equals(recoList)) {
            this.recoList = recoList;
            store.saveRecoList(KEY_RECO_LIST, recoList);
        }
    }

    public void setResolve(boolean resolve) {
        if (this.resolve != resolve) {
            this.resolve = resolve;
            store.setBoolProperty(KEY_RESOLVE, resolve);
        }
    }

    /**
     * @return True if anything was changed; False otherwise
     */
    public boolean setUpdateIntervalMs(int updateIntervalMs) {
        // The change check runs before clamping. With 900000 stored, passing 60000 differs, is
        // raised to 900000, is saved again and returns true. Values at or above 900000 are kept as
        // given.
        if (this.updateIntervalMs != updateIntervalMs) {
            if (updateIntervalMs < DEFAULT_MAX_UPDATE_INTERVAL_MS) {
                MLog.d("Reco updated interval truncated to %d ms", DEFAULT_MAX_UPDATE_INTERVAL_MS);
                updateIntervalMs = DEFAULT_MAX_UPDATE_INTERVAL_MS;
            }
            this.updateIntervalMs = updateIntervalMs;
            store.setIntProperty(KEY_UPDATE_INTERVAL_MS, updateIntervalMs);
            return true;
        }

        return false;
    }

    /**
     * A negative numEvents lowers the counter, and each call writes the new total to the store.
     */
    public void incEventCounter(int numEvents) {
        eventCounter += numEvents;
        store.setIntProperty(KEY_EVENT_COUNTER, eventCounter);
    }

    public int getMaxUpdateIntervalMs() {
        return DEFAULT_MAX_UPDATE_INTERVAL_MS;
    }
}
