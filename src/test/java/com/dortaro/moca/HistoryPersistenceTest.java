/*
 * Exercises the SDK's LocalStorage database under Robolectric. Each test writes through one
 * instance, then closes it and opens a new one on the same database name, so every check reads
 * what was stored rather than in-memory state. One test covers the pending-event queue and its
 * processing flag; the other covers namespaced properties and keyed collections. Each reopen
 * replaces the storage field, and the @After method closes whichever instance is current.
 */
package com.dortaro.moca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortaro.moca.core.Dimension;
import com.dortaro.moca.core.Event;
import com.dortaro.moca.core.LocalStorage;
import com.dortaro.moca.core.PropertyContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * What the SDK's local database keeps across restarts: pending events with their upload state,
 * profile properties and the history collections.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryPersistenceTest {

    /**
     * JUnit builds a new test instance for each test method, so each test opens its own connection
     * here.
     */
    private LocalStorage storage = open();

    private static LocalStorage open() {
        return new LocalStorage(RuntimeEnvironment.getApplication(), "appmovil");
    }

    /**
     * The old instance is closed before the new one opens, so only one is open at a time.
     * Returning the new instance allows chained calls such as reopen().selectEvents(1).
     */
    private LocalStorage reopen() {
        storage.close();
        storage = open();
        return storage;
    }

    @After
    public void close() {
        storage.close();
    }

    /**
     * Each event carries only an id and a verb, the two values the assertions read back after a
     * restart.
     */
    private static Event event(String id, String verb) {
        PropertyContainer props = new PropertyContainer();
        props.setProperty(Dimension.EVENT_ID, id);
        props.setProperty(Dimension.VERB, verb);
        return Event.create(props);
    }

    private static PropertyContainer item(String category, double value) {
        PropertyContainer item = new PropertyContainer();
        item.setProperty("category", category);
        item.setProperty("value", value);
        return item;
    }

    @Test
    public void pendingEventsSurviveARestartAndAreHandedOutOnceUntilDroppedOrReleased() {
        assertTrue(storage.addEvents(event("e1", "a"), event("e2", "b"), event("e3", "c")));
        List<Event> batch = reopen().selectEvents(1);
        // The size cap still lets the oldest event through.
        assertEquals(1, batch.size());
        // Events come back oldest first, with their id and verb intact after the restart.
        assertEquals("e1", batch.get(0).getId());
        assertEquals("a", batch.get(0).getVerb());

        // 1 << 20 is a cap large enough for every remaining event. e1 is not returned again, and a
        // third call returns nothing, because each selected event stays handed out until it is
        // dropped or released.
        List<Event> rest = storage.selectEvents(1 << 20);
        assertEquals(Arrays.asList("e2", "e3"), Arrays.asList(rest.get(0).getId(), rest.get(1).getId()));
        assertTrue(storage.selectEvents(1 << 20).isEmpty());

        // dropEvents deletes e1 for good, while clearing the processing flag makes e2 and e3
        // selectable again, so 2 remain after the restart.
        storage.dropEvents(batch);
        storage.clearProcessingFlagForEvents(rest);
        assertEquals(2, reopen().selectEvents(1 << 20).size());
    }

    @Test
    public void propertiesAndCollectionsAreKeptAcrossARestart() throws Exception {
        // Each property is keyed by a namespace and a name. A name never set reads back as null.
        storage.setProperty(".sys", "instance", "iid-1");
        storage.upsertCollectionObject("views", "gasoil", item("fuel", 2));
        storage.upsertCollectionObject("views", "lavado", item("wash", 5));
        // A second upsert of "gasoil" replaces the first rather than adding an item, so "views"
        // ends up with 2 items and gasoil's value is 3, not 2.
        storage.upsertCollectionObject("views", "gasoil", item("fuel", 3));
        storage.upsertCollectionObject("favs", "gasoil", item("fuel", 1));

        reopen();
        assertEquals("iid-1", storage.getProperty(".sys", "instance"));
        assertNull(storage.getProperty(".sys", "missing"));
        assertEquals(2, storage.countCollection("views"));
        assertEquals(3.0, storage.getCollectionObject("views", "gasoil").getDoubleProperty("value"), 0);
        // With no filter the sum is 3 + 5 = 8. Filtering on category "fuel" keeps only gasoil,
        // giving 3.
        assertEquals(8.0, storage.sumCollectionItems("views", "value", null, null), 0);
        assertEquals(3.0, storage.sumCollectionItems("views", "value", "category", "fuel"), 0);
        // Argument order matters: "views" holds gasoil and lavado, "favs" holds only gasoil, and
        // the call answers true one way and false the other.
        assertTrue(storage.containsCollection("views", "favs"));
        assertFalse(storage.containsCollection("favs", "views"));

        // Removing an existing item returns true, and one item remains after the restart. Removing
        // the whole "favs" collection leaves a count of 0.
        assertTrue(storage.removeCollectionObject("views", "lavado"));
        assertEquals(1, reopen().loadCollection("views").size());
        assertTrue(storage.removeCollection("favs"));
        assertEquals(0, storage.countCollection("favs"));
    }
}
