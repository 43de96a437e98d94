/*
 * Persists recommendation parameters in the app's default SharedPreferences, under dotted keys
 * built from a fixed root, the user id, the category and a caller key. The typed public getters
 * and setters only build that key and hand off to private load and save helpers. Each helper
 * fetches the preferences through MOCA's application context, so that context must be available
 * before any call. Score maps and reco lists are kept as JSON strings. Failures never reach the
 * caller: loads fall back to a default and saves are skipped, with the exception logged.
 */
package com.dortaro.moca.reco.core;

import android.content.SharedPreferences;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;

import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Manages storage of data passed to/from recommendation engines.
 */
public class RecoStore {

    /**
     * Root segment of every key; changing it makes all values already saved under the old prefix
     * unreachable.
     */
    private static final String ROOT_KEY = "moca.reco.v1";

    // The user id for user-specific reco parameter retrieval.
    private final String userId;

    // The category parameter for category-specific reco parameter retrieval.
    private final String category;

    /**
     * With no category, user-scoped keys carry the literal segment "null", e.g. user "u1" and key
     * "score" give "moca.reco.v1.u1.null.score", distinct from any real category's keys.
     */
    public RecoStore(final String userId) {
        this.userId = userId;
        this.category = null; // Not category-specific.
    }

    /**
     * Category comes before the user id here; passing them swapped puts values under other keys.
     */
    public RecoStore(final String category, final String userId) {
        this.category = category;
        this.userId = userId;
    }

    /**
     * Uses the global key, so every store, whatever its user or category, shares one categories
     * set.
     */
    public Set<String> getCategories() { return loadStringSet(makeGlobalKey("categories")); }
    public void setCategories(final Set<String> value) { saveStringSet(makeGlobalKey("categories"), value); }

    public int getIntProperty(final String key, final int defaultValue) {
        return loadIntProperty(makeUserKey(key), defaultValue);
    }

    public void setIntProperty(final String key, final int value) {
        saveIntProperty(makeUserKey(key), value);
    }

    public boolean getBoolProperty(final String key, final boolean defaultValue) {
        return loadBoolProperty(makeUserKey(key), defaultValue);
    }

    public void setBoolProperty(final String key, final boolean value) {
        saveBoolProperty(makeUserKey(key), value);
    }

    public String getStringProperty(final String key, final String defaultValue) {
        return loadStringProperty(makeUserKey(key), defaultValue);
    }

    public void setStringProperty(final String key, final String value) {
        saveStringProperty(makeUserKey(key), value);
    }

    /**
     * Returns an empty set, not null, when nothing is stored under the key.
     */
    public Set<String> getStringSet(final String key) {
        return loadStringSet(makeUserKey(key));
    }

    public void setStringSet(final String key, final Set<String> values) { saveStringSet(makeUserKey(key), values); }

    /**
     * Item ids come back in sorted order, since the loader fills a TreeMap.
     */
    public Map<String, Double> getScoreMap(final String key) {
        return loadScoreMap(makeUserKey(key));
    }

    public void setScoreMap(final String key, final Map<String, Double> value) {
        saveScoreMap(makeUserKey(key), value);
    }

    /**
     * The key gets the user and category prefix, as the other user properties do. Returns an empty
     * RecoList when nothing is stored or the stored JSON fails to parse; errors are logged, never
     * thrown.
     */
    public RecoList loadRecoList(final String key) {
        // Created before the try so the method can return it on any failure path.
        RecoList result = new RecoList();
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            final String storedJSON = pref.getString(makeUserKey(key), null);
            if (storedJSON != null) {
                result = RecoList.parse(new JSONObject(storedJSON));
            }
        }
        catch (Exception e) {
            MLog.e("Load reco list failed. Continue with default", e);
        }
        return result;
    }
    /**
     * Writes under the key with the user and category prefix. A null value fails inside the try
     * and is only logged.
     */
    public void saveRecoList(final String key, final RecoList value) {
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            final SharedPreferences.Editor editor = pref.edit();
            // toJSON runs inside the try, so a serialization failure skips the write and leaves
            // the previously stored value in place.
            editor.putString(makeUserKey(key), value.toJSON().toString());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so later loads in this process see the value before it is on disk; the
            // same holds for every save helper below.
            editor.apply();
        }
        catch (Exception e) {
            MLog.e("Persist reco score map failed. Continue.", e);
        }
    }

    public String getUserId() { return userId; }

    public String getCategory() { return category; }

    private String makeGlobalKey(final String postfix) {
        return makeKey(ROOT_KEY, postfix);
    }

    private String makeUserKey(final String postfix){
        // Segment order is root, user, category, postfix; changing it makes existing user values
        // unreachable.
        return makeKey(ROOT_KEY, userId, category, postfix);
    }

    /**
     * Appends a dot before each item except when the buffer is still empty, e.g. ("moca.reco.v1",
     * "categories") gives "moca.reco.v1.categories"; a null item is appended as "null".
     */
    private String makeKey(final String... items) {
        StringBuffer key = new StringBuffer();
        for (final String item : items) {
            if (key.length() > 0) key.append(".");
            key.append(item);
        }
        return key.toString();
    }

    /**
     * The key arrives fully built; these private helpers never add a prefix of their own.
     */
    private int loadIntProperty(final String key, final int defaultValue) {
        int result = defaultValue;
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            // getInt throws ClassCastException when the key holds another type; the catch then
            // leaves result at defaultValue. The boolean and string loaders below work the same
            // way.
            result = pref.getInt(key, defaultValue);
        }
        catch (Exception ex) {
            MLog.e("Load reco int property failed. Continue with default", ex);
        }
        return result;
    }

    private void saveIntProperty(final String key, final int value) {
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            final SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception ex) {
            MLog.e("Persist reco int property failed. Continue.", ex);
        }
    }

    private boolean loadBoolProperty(final String key, final boolean defaultValue) {
        boolean result = defaultValue;
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            result = pref.getBoolean(key, defaultValue);
        }
        catch (Exception ex) {
            MLog.e("Load reco boolean property failed. Continue with default", ex);
        }
        return result;
    }

    private void saveBoolProperty(final String key, final boolean value) {
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            final SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception ex) {
            MLog.e("Persist reco boolean property failed. Continue.", ex);
        }
    }

    private String loadStringProperty(final String key, final String defaultValue) {
        String result = defaultValue;
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            result = pref.getString(key, defaultValue);
        }
        catch (Exception ex) {
            MLog.e("Load reco string property failed. Continue with default", ex);
        }
        return result;
    }

    private void saveStringProperty(final String key, final String value) {
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            final SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception ex) {
            MLog.e("Persist reco string property failed. Continue.", ex);
        }
    }

    private Set<String> loadStringSet(final String key) {
        // Also the default handed to getStringSet, so a missing key yields this empty set; a
        // stored value of another type throws and falls back to it too.
        Set<String> result = new HashSet<>();
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            result = pref.getStringSet(key, result);
        }
        catch (Exception ex) {
            MLog.e("Load reco string set failed. Continue with default", ex);
        }
        return result;
    }

    private void saveStringSet(final String key, final Set<String> value) {
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            final SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet(key, value);
            editor.apply();
        } catch (Exception ex) {
            MLog.e("Persist reco string set failed. Continue.", ex);
        }
    }

    private Map<String, Double> loadScoreMap(final String key) {
        // Returned as is when nothing is stored, so callers get an empty map, never null.
        Map<String, Double> result = new TreeMap<String, Double>();
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            // The null default tells a missing key apart from any stored JSON text.
            final String storedJSON = pref.getString(key, null);
            if (storedJSON != null) {
                final JSONObject json= new JSONObject(storedJSON);
                final Iterator<String> loadedItemIds = json.keys();
                while (loadedItemIds.hasNext()) {
                    final String loadedItemId = loadedItemIds.next();
                    // getDouble throws for a value it cannot read as a number; entries put before
                    // that throw remain, so a partly read map is returned.
                    result.put(loadedItemId, json.getDouble(loadedItemId));
                }
            }
        }
        catch (Exception e) {
            MLog.e("Load reco score map failed. Continue with default", e);
        }
        return result;
    }

    private void saveScoreMap(final String key, final Map<String, Double> value) {
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MOCA.getApplicationContext());
            final SharedPreferences.Editor editor = pref.edit();
            // Each entry becomes a JSON member named by its item id, the layout loadScoreMap reads
            // back.
            final JSONObject json = new JSONObject(value);
            editor.putString(key, json.toString());
            editor.apply();
        }
        catch (Exception e) {
            MLog.e("Persist reco score map failed. Continue.", e);
        }
    }
}
