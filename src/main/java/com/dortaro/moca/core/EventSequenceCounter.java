/*
 * Hands out event sequence numbers that keep rising across app restarts by saving the last one in
 * SharedPreferences, under a key built from the app key. shared() creates the single counter
 * lazily and loads the saved value once; next() increments it and saves it before returning.
 */
package com.dortaro.moca.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;

public class EventSequenceCounter {

    private static EventSequenceCounter shared;

    private long counter = 0;

    public static EventSequenceCounter shared() {
        if (shared == null) {
            // Before MOCA is initialized, a fresh counter starting at 0 is returned and not
            // cached, so the shared counter is created only after initialization.
            if (!MOCA.initialized()) return new EventSequenceCounter();
            shared = new EventSequenceCounter();
        }
        return shared;
    }

    private EventSequenceCounter() {
        if (!MOCA.initialized()) {
            MLog.e("Cannot use EventSequenceCounter without " +
                    "initializing MOCA SDK.");
            return;
        }
        counter = loadLastSeqForAppKey();
        MLog.v("Loaded EventSequence with Counter value -> " + counter);
    }

    /**
     * Pre-increments: with 41 saved, the first call returns 42 and saves 42; apply writes
     * asynchronously.
     */
    public long next() {
        persistCounter(++counter);
        return counter;
    }

    private String getSequencePersistKey() {
        return "moca.seqKey-" + MOCA.getAppKey();
    }

    private long loadLastSeqForAppKey() {
        Context applicationContext = MOCA.getApplicationContext();
        if (applicationContext == null) {
            MLog.e("Context is null, cannot load sequence key");
            return 0;
        }
        String sharedPrefsKey = MOCA.GENERAL_SETTINGS_PREF;
        SharedPreferences prefs = applicationContext.getSharedPreferences(sharedPrefsKey, Context.MODE_PRIVATE);
        String key = getSequencePersistKey();
        return prefs.getLong(key, 0);
    }

    private void persistCounter(long seqNo) {
        String sharedPrefsKey = MOCA.GENERAL_SETTINGS_PREF;
        SharedPreferences prefs = MOCA.getApplicationContext()
                .getSharedPreferences(sharedPrefsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getSequencePersistKey(), seqNo);
        editor.apply();
    }
}
