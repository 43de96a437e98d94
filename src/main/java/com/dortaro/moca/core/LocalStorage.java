/*
 * Stores and queries SDK data in four SQLite tables that are created on first open. Every public
 * method is synchronized on this helper, so calls from different threads run one after another.
 * Events follow a cycle: addEvents stores them, and selectEvents hands out a batch and marks it as
 * processing so later calls skip it. The caller then either drops the batch or clears the flag so
 * the events are offered again. Containers are written whole, replacing any row with the same key.
 */
package com.dortaro.moca.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortaro.moca.cloud.Record;
import com.dortaro.moca.utils.geo.GeoHashUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's local database (one per app key): the events waiting for upload, the visited
 * locations, the property containers of the profiles and the collections (histories, tags, lists)
 * of property containers keyed by object id. Containers are stored MessagePack-packed.
 */
public class LocalStorage extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String EVENTS = "events";
    private static final String LOCATIONS = "locations";
    private static final String PROPERTIES = "properties";
    private static final String COLLECTIONS = "collections";

    /**
     * Each app key gets its own database file, so app key abc opens moca-abc.db and data of
     * different keys never mixes.
     */
    public LocalStorage(Context context, String appKey) {
        super(context, "moca-" + appKey + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // event_id is UNIQUE so that an insert with REPLACE swaps out an earlier copy of the same
        // event. processing defaults to 0, which means the event has not been handed out.
        db.execSQL("CREATE TABLE " + EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT UNIQUE, "
                + "data BLOB NOT NULL, size INTEGER NOT NULL, processing INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + LOCATIONS + " (" + Geo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Geo.timestamp + " INTEGER, " + Geo.latitude + " REAL, " + Geo.longitude + " REAL, "
                + Geo.accuracy + " REAL, " + Geo.bearing + " REAL, " + Geo.speed + " REAL, "
                + Geo.provider + " TEXT, " + Geo.geohash + " TEXT)");
        // The key is the primary key, which lets setProperties overwrite the container stored
        // under it.
        db.execSQL("CREATE TABLE " + PROPERTIES + " (key TEXT PRIMARY KEY, data BLOB NOT NULL)");
        // The pair of collection and object id is the primary key. An upsert therefore replaces
        // the object only within that collection, and the same object id may sit in several
        // collections.
        db.execSQL("CREATE TABLE " + COLLECTIONS + " (collection_id TEXT NOT NULL, object_id TEXT NOT NULL, "
                + "data BLOB NOT NULL, PRIMARY KEY (collection_id, object_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static byte[] pack(PropertyContainer container) throws IOException {
        return Record.packObjectRecord(container);
    }

    private static PropertyContainer unpack(byte[] data) throws IOException {
        return Record.unpackObjectRecord(data);
    }

    // ---- events ----

    public synchronized boolean addEvents(Event... events) {
        SQLiteDatabase db = getWritableDatabase();
        // All events go in one transaction: if packing any of them throws, endTransaction rolls
        // back and none is stored.
        db.beginTransaction();
        try {
            for (Event event : events) {
                byte[] data = pack(event.serialize());
                ContentValues v = new ContentValues();
                v.put("event_id", event.getId());
                v.put("data", data);
                v.put("size", data.length);
                // REPLACE deletes the row with the same event_id and inserts a new one, which gets
                // a new _id and processing 0. A re-added event therefore moves to the end of the
                // order and can be selected again.
                db.insertWithOnConflict(EVENTS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (IOException e) {
            MLog.e("Cannot store events", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The oldest events not being uploaded, up to the given total size (at least one event), marked
     * as being uploaded. Null on a storage error.
     */
    public synchronized List<Event> selectEvents(long maxBytes) {
        List<Event> events = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        long total = 0;
        try (Cursor c = db.query(EVENTS, new String[]{"event_id", "data", "size"}, "processing = 0",
                null, null, null, "_id")) {
            while (c.moveToNext()) {
                long size = c.getLong(2);
                // The first event is always taken, whatever its size, so one oversized event
                // cannot block the queue. After it, the loop stops at the first event that would
                // pass the limit. With maxBytes 1000 and sizes 400, 500 and 300, the totals are
                // 400 and 900, then 1200 stops the loop and two events return.
                if (!events.isEmpty() && total + size > maxBytes) {
                    break;
                }
                total += size;
                events.add(Event.create(unpack(c.getBlob(1))));
            }
        } catch (Exception e) {
            // Any read or unpack error returns null before anything is marked, so the same rows
            // are offered again.
            MLog.e("Cannot read events", e);
            return null;
        }
        setProcessing(events, 1);
        return events;
    }

    /**
     * Updates row by row by event id, outside a transaction. An id with no row changes nothing.
     */
    private void setProcessing(List<Event> events, int flag) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("processing", flag);
        for (Event event : events) {
            db.update(EVENTS, v, "event_id = ?", new String[]{event.getId()});
        }
    }

    public synchronized void clearProcessingFlagForEvents(List<Event> events) {
        // Setting processing back to 0 makes these events selectable by selectEvents again.
        setProcessing(events, 0);
    }

    /**
     * One delete per event id. Events already gone are simply not found.
     */
    public synchronized void dropEvents(List<Event> events) {
        SQLiteDatabase db = getWritableDatabase();
        for (Event event : events) {
            db.delete(EVENTS, "event_id = ?", new String[]{event.getId()});
        }
    }

    public synchronized void clearEvents() {
        getWritableDatabase().delete(EVENTS, null, null);
    }

    // ---- locations ----

    public synchronized boolean addLocations(MOCALocation... locations) {
        // There is no transaction: the loop returns false at the first failed insert, and the
        // locations inserted before it stay stored.
        SQLiteDatabase db = getWritableDatabase();
        for (MOCALocation l : locations) {
            ContentValues v = new ContentValues();
            v.put(Geo.timestamp, l.getTime());
            v.put(Geo.latitude, l.getLatitude());
            v.put(Geo.longitude, l.getLongitude());
            v.put(Geo.accuracy, l.getAccuracy());
            v.put(Geo.bearing, l.getBearing());
            v.put(Geo.speed, l.getSpeed());
            v.put(Geo.provider, l.getProvider());
            // The geohash is stored as text so that selectLocationsForGeohashAndTimeRange can
            // match by prefix.
            v.put(Geo.geohash, GeoHashUtils.encode(l));
            if (db.insert(LOCATIONS, null, v) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads columns by position, so indexes 0 to 6 below must follow the order of
     * Geo.getAllColumnNames(). Rows come sorted by ascending timestamp.
     */
    private List<MOCALocation> queryLocations(String where, String[] args) {
        List<MOCALocation> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(LOCATIONS, Geo.getAllColumnNames(), where, args,
                null, null, Geo.timestamp)) {
            while (c.moveToNext()) {
                MOCALocation l = new MOCALocation(c.getString(6));
                l.setTime(c.getLong(0));
                l.setLatitude(c.getDouble(1));
                l.setLongitude(c.getDouble(2));
                l.setAccuracy(c.getFloat(3));
                l.setBearing(c.getFloat(4));
                l.setSpeed(c.getFloat(5));
                result.add(l);
            }
        }
        return result;
    }

    public synchronized List<MOCALocation> selectLocationsForTimeRange(Date from, Date to) {
        // Both bounds are inclusive and are compared as epoch milliseconds.
        return queryLocations(Geo.timestamp + " >= ? AND " + Geo.timestamp + " <= ?",
                new String[]{String.valueOf(from.getTime()), String.valueOf(to.getTime())});
    }

    /** Locations in the time range whose geohash starts with one of the given hashes. */
    public synchronized List<MOCALocation> selectLocationsForGeohashAndTimeRange(String[] geohashes, Date from, Date to) {
        List<MOCALocation> result = new ArrayList<>();
        // Runs one query per hash and appends the results, so the list is sorted only within each
        // hash. A hash that is a prefix of another returns the same location twice.
        for (String hash : geohashes) {
            result.addAll(queryLocations(Geo.timestamp + " >= ? AND " + Geo.timestamp + " <= ? AND "
                    + Geo.geohash + " LIKE ?", new String[]{String.valueOf(from.getTime()),
                    String.valueOf(to.getTime()), hash + "%"}));
        }
        return result;
    }

    // ---- property containers ----

    /** The container stored under the key; empty when there is none. */
    public synchronized PropertyContainer loadProperties(String key) throws IOException {
        try (Cursor c = getReadableDatabase().query(PROPERTIES, new String[]{"data"}, "key = ?",
                new String[]{key}, null, null, null)) {
            // A missing key yields a new empty container rather than null, while an unreadable
            // blob throws IOException.
            return c.moveToFirst() ? unpack(c.getBlob(0)) : new PropertyContainer();
        }
    }

    public synchronized void setProperties(String key, PropertyContainer properties) throws IOException {
        ContentValues v = new ContentValues();
        v.put("key", key);
        v.put("data", pack(properties));
        getWritableDatabase().insertWithOnConflict(PROPERTIES, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void setProperty(String key, String name, Object value) throws IOException {
        // Read, change and write back under the same reentrant lock, so two setProperty calls on
        // this helper cannot lose each other's change. Other properties in the container are kept.
        PropertyContainer container = loadProperties(key);
        container.setProperty(name, value);
        setProperties(key, container);
    }

    public synchronized Object getProperty(String key, String name) {
        try {
            return loadProperties(key).getProperty(name);
        } catch (IOException e) {
            // A read error is logged and gives null, the same as an absent property.
            MLog.e("Cannot read property " + key + "." + name, e);
            return null;
        }
    }

    // ---- collections ----

    public synchronized boolean upsertCollectionObject(String collectionId, String objectId, PropertyContainer value) throws IOException {
        ContentValues v = new ContentValues();
        v.put("collection_id", collectionId);
        v.put("object_id", objectId);
        v.put("data", pack(value));
        // True unless SQLite reports a failed insert with row id -1.
        return getWritableDatabase().insertWithOnConflict(COLLECTIONS, null, v, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    public synchronized boolean upsertCollectionObjects(String collectionId, Map<String, PropertyContainer> values) throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        // upsertCollectionObject takes the same lock again, which is allowed because Java monitors
        // are reentrant, and uses the same database, so all objects commit together. An
        // IOException while packing skips setTransactionSuccessful and rolls back the whole batch
        // before it propagates.
        db.beginTransaction();
        try {
            for (Map.Entry<String, PropertyContainer> e : values.entrySet()) {
                upsertCollectionObject(collectionId, e.getKey(), e.getValue());
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public synchronized PropertyContainer getCollectionObject(String collectionId, String objectId) {
        try (Cursor c = getReadableDatabase().query(COLLECTIONS, new String[]{"data"},
                "collection_id = ? AND object_id = ?", new String[]{collectionId, objectId}, null, null, null)) {
            return c.moveToFirst() ? unpack(c.getBlob(0)) : null;
        } catch (IOException e) {
            MLog.e("Cannot read " + collectionId + "/" + objectId, e);
            return null;
        }
    }

    public synchronized Map<String, PropertyContainer> loadCollection(String collectionId) throws IOException {
        Map<String, PropertyContainer> result = new HashMap<>();
        try (Cursor c = getReadableDatabase().query(COLLECTIONS, new String[]{"object_id", "data"},
                "collection_id = ?", new String[]{collectionId}, null, null, null)) {
            while (c.moveToNext()) {
                result.put(c.getString(0), unpack(c.getBlob(1)));
            }
        }
        return result;
    }

    /** True when every object id of the second collection is also in the first. */
    public synchronized boolean containsCollection(String containerId, String collectionId) {
        // Counts the objects of collectionId whose id is missing from containerId. Zero means
        // contained, so an empty collection always counts as contained. With container {a, b, c},
        // collection {a, c} gives 0 and true, while {a, d} gives 1 and false.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + COLLECTIONS
                + " WHERE collection_id = ? AND object_id NOT IN (SELECT object_id FROM " + COLLECTIONS
                + " WHERE collection_id = ?)", new String[]{collectionId, containerId})) {
            return c.moveToFirst() && c.getLong(0) == 0;
        }
    }

    public synchronized long countCollection(String collectionId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + COLLECTIONS
                + " WHERE collection_id = ?", new String[]{collectionId})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * Sum of the numeric property named key over the collection's objects whose property
     * filterColumnName equals filterColumnValue (all objects when no filter is given).
     */
    public synchronized double sumCollectionItems(String collectionId, String key, String filterColumnName, String filterColumnValue) {
        // The whole collection is loaded and filtered in memory. Objects without a numeric value
        // under key add nothing, so values 10, 5 and none sum to 15.
        double sum = 0;
        try {
            for (PropertyContainer item : loadCollection(collectionId).values()) {
                // filterColumnValue goes through String.valueOf, so a null filter value is
                // compared as the text null.
                if (filterColumnName != null
                        && !String.valueOf(filterColumnValue).equals(item.getStringProperty(filterColumnName))) {
                    continue;
                }
                Double value = item.getDoubleProperty(key);
                if (value != null) {
                    sum += value;
                }
            }
        } catch (IOException e) {
            // The error is logged and the sum reached so far is returned, which is 0 when loading
            // fails.
            MLog.e("Cannot sum " + collectionId, e);
        }
        return sum;
    }

    public synchronized boolean removeCollection(String collectionId) {
        // True only when at least one object was deleted, so removing an absent collection returns
        // false.
        return getWritableDatabase().delete(COLLECTIONS, "collection_id = ?", new String[]{collectionId}) > 0;
    }

    public synchronized boolean removeCollectionObject(String collectionId, String objectId) {
        return getWritableDatabase().delete(COLLECTIONS, "collection_id = ? AND object_id = ?",
                new String[]{collectionId, objectId}) > 0;
    }
}
