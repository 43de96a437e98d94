/*
 * Keeps the SDK's local data (events, locations, properties and collections) in a LocalStorage and
 * sends queued events to the MOCA cloud. One shared instance is created lazily and cleared on
 * shutdown. A Timer fires first after 3 s and then every 2 minutes: it records an active-user
 * event and queues an upload, which runs submitEvents off the caller's thread. Other public
 * methods either read LocalStorage directly or wrap the write in an AsyncTask, so writes return
 * before they finish. shutdown stops the timer and then closes the storage, after which the
 * instance fields are null.
 */
package com.dortaro.moca.core;

import android.os.AsyncTask;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.cloud.HTTPs;
import com.dortaro.moca.cloud.MOCACloudClient;
import com.dortaro.moca.common.AsyncTaskListener;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.logger.MLog;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * StorageManager is an internal SDK class.
 * The class operates with the data. It saves, retrieves, uploads data from/to MOCA Cloud.
 */
public class StorageManager {

    /**
     * Shared instance. It is null before getOrCreateInstance is called and again after
     * ShutdownTask finishes.
     */
    private static StorageManager TheStorage;

    /**
     * Supplies the lifecycle state, the permission to transmit data and the event tracker.
     * ShutdownTask sets it to null.
     */
    private MOCA.LibContext _context;

    /**
     * Backing store for every read and write here. It is set in the constructor and becomes null
     * once ShutdownTask has closed it.
     */
    private LocalStorage _storage;
    /**
     * Non-null only while the periodic upload is scheduled. startTimers and stopTimers use it to
     * stay idempotent.
     */
    private Timer _timer;
    private static final long FIRST_SEND_DELAY_MS = 3000; // millis before sending first requests
    private static final long DO_REQUESTS_FREQUENCY_MS = 2 * 60 * 1000; // 2 mins (web requests)

    /**
     * Byte cap for one upload batch (256 * 1024 = 262144 bytes). It is passed to selectEvents, so
     * larger backlogs go out over several timer ticks.
     */
    private static final long MAX_BYTES_EVENTS_REQUEST = 256 * 1024; // max 256kbytes
    /**
     * Container key used by getProperty for dimension lookups.
     */
    private static final String GLOBAL_CONTAINER = ".sys";

    private StorageManager(MOCA.LibContext context) {
        _context = context;
        _storage = new LocalStorage(context.getApplication(), context.getAppKey());
    }

    /**
     * Does not create the instance, so it may return null before getOrCreateInstance has run or
     * after shutdown has completed.
     */
    public static StorageManager getInstance() {
        return TheStorage;
    }

    /**
     * Creates the instance on first call and holds the class lock so that concurrent first calls
     * still build only one. Later calls ignore their context argument and return the existing
     * instance.
     */
    public static StorageManager getOrCreateInstance(MOCA.LibContext context) {
        synchronized (StorageManager.class) {
            if (TheStorage == null) {
                TheStorage = new StorageManager(context);
            }
            return TheStorage;
        }
    }

    /**
     * Skips the upload when the SDK reports it is not initialized. Otherwise submitEvents runs
     * inside an AsyncTask rather than on the timer or caller thread.
     */
    private void processEventsAsync() {
        if (!MOCA.initialized()) {
            MLog.v("Ignoring submit events because MOCA SDK is not initialized");
            return;
        }

        MLog.v("processEventsAsync");
        new SubmitEventsAsyncTask().execute();
    }

    /**
     * Turns a status code into a listener callback. Success and SuccessNotModified call
     * success(null); every other code goes to failure with that code. A null listener makes this a
     * no-op.
     */
    private void returnResponse(AsyncTaskListener<?, HTTPs.StatusCode> completion, HTTPs.StatusCode code) {
        if (completion == null) {
            return;
        }

        switch (code) {
            case Success:
            case SuccessNotModified:
                completion.success(null);
                break;
            default:
                completion.failure(code);
                break;
        }
    }

    /**
     * Schedules only when no timer exists, so repeated start calls do not stack schedules. With
     * fixed-rate scheduling, runs are spaced from the first run at 3000 ms, then 123000 ms, and so
     * on.
     */
    private void startTimers() {
        MLog.d("Start timers");
        if (_timer == null) {
            _timer = new Timer();
            _timer.scheduleAtFixedRate(new DoRequestTimerTask(), FIRST_SEND_DELAY_MS, DO_REQUESTS_FREQUENCY_MS);
        }
    }

    /**
     * Cancels the timer and clears the field. A cancelled java.util.Timer cannot be reused, so the
     * next startTimers must build a new one.
     */
    private void stopTimers() {
        MLog.d("Stop timers");
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    /*
     * SERVER
     */

    /**
     * Submit events to MOCA Cloud
     *
     * @return true if events successfully submitted or if there are no new events
     */
    private boolean submitEvents() {
        // Called with no listener, so the outcome is seen only through the boolean.
        return submitEvents(null);
    }


    /**
     * Locks on the instance, so an upload from the timer and one from a direct call cannot pick up
     * the same batch at once. Returns false when the library is not Ready or may not transmit.
     * Returns true with no network call when there are no events.
     */
    public boolean submitEvents(final AsyncTaskListener<Void, HTTPs.StatusCode> completion) {
        synchronized (StorageManager.this) {
            if (_context.getState() != MOCA.LibContext.LibState.Ready) {
                return false;
            }

            if (!_context.canTransmitData()) {
                return false;
            }

            // Returns at most MAX_BYTES_EVENTS_REQUEST worth of events. The branches below expect
            // selectEvents to mark the events as processing, because every outcome either drops
            // them or clears that flag.
            final List<Event> events = _storage.selectEvents(MAX_BYTES_EVENTS_REQUEST);
            if (events == null) {
                // Got error fetching the events from DB or event list is still being processed
                return false;
            } else if (events.size() == 0) {
                MLog.d("There are no events to process");
                return true;
            }

            MLog.v("Submit %d events", events.size());
            try {
                HTTPs.StatusCode statusCode = MOCACloudClient.get().uploadEvents(events);
                // The listener is told the result before the database is changed, so its callback
                // runs before events are dropped or released.
                returnResponse(completion, statusCode);

                switch (statusCode) {
                    case Success:
                        MLog.locPush(null, "Successfully uploaded events to MOCA. Dropping events from DB... ");
                        // Events are removed only after a Success status, so a crash before this
                        // line leaves them in the database.
                        _storage.dropEvents(events);

                        MLog.d("Uploaded " + events.size() + " event(s)");
                        return true;

                    case ErrorAndRetry:
                        MLog.locPush(null, "Event upload: Error and Retry (server error) ");
                        // Clearing the processing flag returns the events to the queue for the
                        // next tick.
                        _storage.clearProcessingFlagForEvents(events);
                        MLog.e("Send events failed due to server error. Will try later.");
                        return false;

                    case ErrorAndNoRetry:
                        MLog.locPush(null, "Event upload: Failed due to client error. Drop and do not try again ");
                        MLog.e("Send events failed due to client error. Dropping " + events.size() + " events");
                        // Client errors are treated as permanent, and the batch is deleted so it
                        // cannot block later uploads. The method still returns false.
                        _storage.dropEvents(events);
                        return false;
                    default:
                        MLog.locPush(null, "Event upload: WTF this should not happen ");
                        MLog.wtf("Unsupported MOCA status code " + statusCode);
                        // Any status not listed above releases the batch for a retry, like
                        // ErrorAndRetry.
                        _storage.clearProcessingFlagForEvents(events);
                        return false;
                }
            } catch (Exception e) {
                MLog.e("execSubmitEvents failed. Will try later", e);
                if(MLog.isDebugEnabled()) {
                    MLog.e("\texecSubmitEvents error: " + e.getMessage());
                }
                // An exception from the upload or from the listener also releases the batch, so
                // those events are sent again on a later tick.
                _storage.clearProcessingFlagForEvents(events);
                return false;
            }
        }
    }

    /**
     * Always returns true because it only queues the write; the result of addEvents is not passed
     * back.
     */
    public boolean addEventAsync(Event event) {
        new AddEventAsyncTask().execute(event);
        return true;
    }

    /**
     * Only queues the insert, so true does not mean the locations were stored.
     */
    public boolean persistLocationsAsync(MOCALocation ... locations) {
        new AddLocationsAsyncTask().execute(locations);
        return true;
    }

    /**
     * The listener gets the result on the main thread through onPostExecute.
     */
    public void locationForGeohashesWithDateRange(String[] geohashes, Date fromDate, Date toDate,
            MOCAQueryListener<List<MOCALocation>> listener) {
        new SelectLocationsInGeohashAsyncTask(listener).execute(geohashes, fromDate, toDate);
    }

    /**
     * Uses the given key as the container and the dimension's name as the property name. The
     * global container is not applied here, unlike getProperty.
     */
    public void setPropertyAsync(String key, Dimension dimension, Object value) {
        setPropertyAsync(key, dimension.getName(), value);
    }

    /*
     * LOCAL
     */

    public Object getProperty(Dimension dimension) {
        // Synchronous database read on the calling thread, from the ".sys" container.
        return _storage.getProperty(GLOBAL_CONTAINER, dimension.getName());
    }

    /**
     * Returns null when the property is absent; otherwise it returns the value's toString.
     */
    public String getStringProperty(Dimension dimension) {
        Object res = getProperty(dimension);
        if (res != null) {
            return res.toString();
        }

        return null;
    }

    /**
     * Holds the same lock as getOrCreateInstance (getClass() is StorageManager.class for this
     * type). The timer is stopped first so no tick can start an upload against storage that is
     * about to close.
     */
    public void shutdown() {
        synchronized (getClass()) {
            stopTimers(); // to avoid working after shutdown

            // shutdown database
            new ShutdownTask().execute();
        }
    }

    public void start() {
        startTimers();
    }

    public void stop() {
        stopTimers();
    }

    /**
     * Same path as a timer tick, but without the active-user tracking.
     */
    public void uploadAsync() {
        processEventsAsync();
    }

    public void setPropertiesAsync(String key, PropertyContainer properties) {
        new SetPropertiesAsyncTask().execute(key, properties);
    }

    /**
     * Returns the live store, not a copy; it is null after shutdown.
     */
    public LocalStorage edit() {
        return _storage;
    }

    public Map<String, PropertyContainer> loadCollection(String collectionId) throws IOException {
        return _storage.loadCollection(collectionId);
    }

    public void removeCollectionAsync(String collectionId) {
        // The task keeps the store reference captured here, not the field, so it does not depend
        // on _storage still being set when it runs.
        new RemoveCollectionAsyncTask(_storage).execute(collectionId);
    }

    /**
     * True only means the upsert was queued.
     */
    public boolean upsertCollectionObjectsAsync(String collectionId, Map<String, PropertyContainer> newValues) {
        new UpsertCollectionObjectsAsyncTask(_storage).execute(collectionId, newValues);
        return true;
    }

    public boolean upsertCollectionObjectAsync(String collectionId, String objectId, PropertyContainer newValue) {
        new UpsertCollectionObjectAsyncTask(_storage).execute(collectionId, objectId, newValue);
        return true;
    }

    public PropertyContainer getCollectionObject(String collectionId, String objectId) {
        return _storage.getCollectionObject(collectionId, objectId);
    }

    /**
     * Both arguments are passed unchanged to LocalStorage.containsCollection.
     */
    public boolean containsCollection(String containerId, String collectionId) {
        return _storage.containsCollection(containerId, collectionId);
    }

    public long countCollection(String containerId) {
        return _storage.countCollection(containerId);
    }

    public double sumCollectionItems(String collectionId,String key, String filterColumnName, String filterColumnValue) {
        return _storage.sumCollectionItems(collectionId, key, filterColumnName, filterColumnValue);
    }

    public PropertyContainer loadProperties(String key) throws IOException {
        return _storage.loadProperties(key);
    }

    /**
     * The write happens on a background thread, so a getProperty called right after may still see
     * the old value.
     */
    public void setPropertyAsync(String key, String name, Object value) {
        new SetPropertyAsyncTask().execute(key, name, value);
    }

    /**
     * Remove collection object asynchronously
     * @param collectionId Collection Id
     * @param objectId Object Id
     */
    public boolean removeCollectionObjectAsync(String collectionId, String objectId) {
        new RemoveCollectionObjectAsyncTask(_storage).execute(collectionId, objectId);
        return true;
    }

    /**
     * Expects params as (collectionId, objectId). Errors are logged and turned into false, so the
     * task's result is its only failure signal.
     */
    public static class RemoveCollectionObjectAsyncTask extends AsyncTask<Object, Integer, Boolean> {
        private LocalStorage storage;

        public RemoveCollectionObjectAsyncTask(LocalStorage storage) {
            this.storage = storage;
        }

        @Override
        public Boolean doInBackground(Object... params) {
            String collectionId = (String) params[0];
            String objectId = (String) params[1];
            try {
                // Important: Do not run it on main thread
                return storage.removeCollectionObject(collectionId, objectId);
            } catch (Exception e) {
                MLog.wtf("removeCollectionObject ('" + collectionId + "','" + objectId + "',  ?) task failed", e);;
                return false;
            }
        }
    }

    /**
     * Inner class, so it reads the manager's current _context and _storage each time it runs.
     */
    public class DoRequestTimerTask extends TimerTask {

        private DoRequestTimerTask() {
        }

        /**
         * Does nothing unless the library is Ready. Otherwise it records an active-user event
         * before queuing the upload, so that event can be part of the same batch if it is stored
         * first.
         */
        private void safeRun() {
            // -------------------- ---------- ---------- -------------------- //
            // -------------------- RUN ALL PROCESSES HERE -------------------- //
            // -------------------- ---------- ---------- -------------------- //

            if (_context.getState() != MOCA.LibContext.LibState.Ready) {
                return;
            }

            // Add active user tracker
            EventTracker eventTracker = _context.getEventTracker();
            if (eventTracker != null) {
                eventTracker.trackActive();
            }

            // Upload events
            processEventsAsync();
        }

        @Override
        public void run() {
            // A java.util.Timer thread ends on an uncaught exception and cancels all later runs,
            // so everything is caught and logged here.
            try {
                safeRun();
            } catch (Exception e) {
                MLog.e("Timer task failed", e);
            }
        }
    }

    /**
     * Expects params as (collectionId, objectId, PropertyContainer). Wrong types would fail in the
     * casts, which sit outside the try block.
     */
    public static class UpsertCollectionObjectAsyncTask extends AsyncTask<Object, Integer, Boolean> {
        private LocalStorage storage;

        public UpsertCollectionObjectAsyncTask(LocalStorage storage) {
            this.storage = storage;
        }

        @Override
        public Boolean doInBackground(Object... params) {
            String collectionId = (String)params[0];
            String objectId = (String)params[1];
            PropertyContainer properties = (PropertyContainer)params[2];
            try {
                // Important: Do not run it on main thread
                return storage.upsertCollectionObject(collectionId, objectId, properties);
            } catch (Exception e) {
                MLog.wtf("upsertCollectionObject ('" + collectionId + "','" + objectId + "',  ?) task failed", e);
                return false;
            }

        }

    }

    /**
     * Expects params as (collectionId, Map of objectId to PropertyContainer), which covers a batch
     * of objects in one call.
     */
    public static class UpsertCollectionObjectsAsyncTask extends AsyncTask<Object, Integer, Boolean> {
        private LocalStorage storage;

        public UpsertCollectionObjectsAsyncTask(LocalStorage storage) {
            this.storage = storage;
        }

        @Override
        public Boolean doInBackground(Object... params) {
            String collectionId = (String)params[0];
            Map<String, PropertyContainer> newValues = (Map<String, PropertyContainer>)params[1];
            try {
                // Important: Do not run it on main thread
                return storage.upsertCollectionObjects(collectionId, newValues);
            } catch (Exception e) {
                MLog.wtf("upsertCollectionObjects ('" + collectionId + "') task failed", e);;
                return false;
            }
        }

    }

    /**
     * Rejects a null or empty collection id with false before touching storage.
     */
    public static class RemoveCollectionAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        private LocalStorage storage;

        public RemoveCollectionAsyncTask(LocalStorage storage) {
            this.storage = storage;
        }

        @Override
        public Boolean doInBackground(String... strings) {
            String collectionId = strings[0];
            if (collectionId == null || collectionId.isEmpty()) {
                MLog.e("Cannot delete a collection with empty or null collection Id");
                return false;
            }

            // NOTE: Cannot run it on main thread
            return storage.removeCollection(collectionId);
        }
    }

    /**
     * Expects params as (key, name, value). It reads the _storage field when it runs, so it
     * depends on shutdown not having completed.
     */
    public class SetPropertyAsyncTask extends AsyncTask<Object, Integer, Boolean> {
        private SetPropertyAsyncTask() {
        }

        @Override
        public Boolean doInBackground(Object... params) {
            String key = (String) params[0];
            String name = (String) params[1];
            Object value = params[2];
            try {
                _storage.setProperty(key, name, value);
                return true;
            } catch (Exception e) {
                MLog.wtf("setProperty ('" + key + "','" + name + "',  ?) task failed", e);
                return false;
            }
        }
    }


    /*
     * Asynchronous tasks
     */

    public class SubmitEventsAsyncTask extends AsyncTask<Object, Integer, Boolean> {
        private SubmitEventsAsyncTask() {
        }

        @Override
        public Boolean doInBackground(Object... params) {
            return submitEvents();
        }
    }

    /**
     * Stores every event passed to execute in one addEvents call; addEventAsync passes exactly
     * one.
     */
    public class AddEventAsyncTask extends AsyncTask<Event, Integer, Boolean> {
        private AddEventAsyncTask() {
        }

        @Override
        public Boolean doInBackground(Event... params) {
            return _storage.addEvents(params);
        }
    }

    public class AddLocationsAsyncTask extends AsyncTask<MOCALocation, Void, Boolean> {
        private AddLocationsAsyncTask() {
        }

        @Override
        public Boolean doInBackground(MOCALocation... params) {
            return _storage.addLocations(params);
        }
    }

    /**
     * Expects params as (String[] geohashes, Date from, Date to).
     */
    public class SelectLocationsInGeohashAsyncTask extends AsyncTask<Object, Void, List<MOCALocation>> {

        private final MOCAQueryListener<List<MOCALocation>> listener;

        public SelectLocationsInGeohashAsyncTask(MOCAQueryListener<List<MOCALocation>> listener) {
            this.listener = listener;
        }

        @Override
        public List<MOCALocation> doInBackground(Object... params) {
            // A wrong argument count gives null here, which onPostExecute reports as
            // InvalidParameterException.
            if (params.length != 3) {
                return null;
            }

            String[] geohash = (String[])params[0];
            if (geohash == null) {
                // No geohashes gives an empty result, reported through onCompleted, not as a
                // failure.
                return new ArrayList<MOCALocation>();
            }
            Date fromDate = (Date)params[1];
            Date toDate = (Date)params[2];

            return _storage.selectLocationsForGeohashAndTimeRange(geohash, fromDate, toDate);
        }

        @Override
        public void onPostExecute(List<MOCALocation> locations) {
            // A null list returned by the storage query is reported the same way as a wrong
            // argument count.
            if (locations == null) {
                listener.onFailed(new InvalidParameterException("Invalid number of parameters for the query"));
            } else {
                listener.onCompleted(locations);
            }
        }
    }

    /**
     * Same pattern as the geohash query, but expects exactly two params: (Date from, Date to).
     */
    public class SelectLocationsInTimeRange extends AsyncTask<Object, Void, List<MOCALocation>> {

        private final MOCAQueryListener<List<MOCALocation>> listener;

        public SelectLocationsInTimeRange(MOCAQueryListener<List<MOCALocation>> listener) {
            this.listener = listener;
        }

        @Override
        public List<MOCALocation> doInBackground(Object... params) {
            if (params.length != 2) {
                return null;
            }

            Date fromDate = (Date)params[0];
            Date toDate = (Date)params[1];

            return _storage.selectLocationsForTimeRange(fromDate, toDate);
        }

        @Override
        public void onPostExecute(List<MOCALocation> locations) {
            if (locations == null) {
                listener.onFailed(new InvalidParameterException("Invalid number of parameters for the query"));
            } else {
                listener.onCompleted(locations);
            }
        }
    }

    /**
     * Expects params as (key, PropertyContainer). It returns null rather than false when storage
     * has already been shut down.
     */
    public class SetPropertiesAsyncTask extends AsyncTask<Object, Integer, Boolean> {
        private SetPropertiesAsyncTask() {
        }

        @Override
        public Boolean doInBackground(Object... params) {
            String key = (String) params[0];
            PropertyContainer properties = (PropertyContainer) params[1];
            try {
                if (_storage == null) {
                    return null;
                }
                _storage.setProperties(key, properties);
                return true;
            } catch (Exception e) {
                MLog.wtf("setProperties task failed", e);
                return false;
            }
        }
    }

    /**
     * The background step does nothing. The close happens in onPostExecute, which AsyncTask runs
     * on the main thread after tasks queued earlier on the same executor.
     */
    public class ShutdownTask extends AsyncTask<Object, Integer, Boolean> {
        private ShutdownTask() {
        }

        @Override
        public Boolean doInBackground(Object... params) {
            return Boolean.TRUE; // nothing to do, just clearance
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Locks on the store so that a close does not overlap other code that synchronizes on
            // it. It then clears the singleton so the next getOrCreateInstance builds a fresh
            // manager and LocalStorage.
            if (_storage != null) {
                synchronized (_storage) {
                    _storage.close();
                    _storage = null;
                    _context = null;

                    TheStorage = null;
                }
            }
        }
    }
}
