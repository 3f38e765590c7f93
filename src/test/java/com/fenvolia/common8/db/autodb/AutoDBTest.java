/*
 * Drives an AutoDB subclass through insert, select, update, delete, count and insertOrUpdate. Its
 * table comes from Shortcut's fields marked @AutoDBField. ShortcutDB only names the item class and
 * supplies empty instances, so the columns come from the annotations alone. The second test checks
 * that an item inserted without an id can later be updated in place, and that insertOrUpdate on it
 * adds no second row.
 */
package com.fenvolia.common8.db.autodb;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * AutoDB keeps a table made from an item class's annotated fields: insert, select, update and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDBTest {

    /**
     * The two annotated fields, a String and a boxed Integer, are the stored data besides the id
     * from AutoDBItem.
     */
    @AutoDBClass
    public static class Shortcut extends AutoDBItem {
        @AutoDBField
        private String label;
        @AutoDBField
        private Integer uses;
    }

    static class ShortcutDB extends AutoDB<Shortcut, ArrayList<Shortcut>> {
        ShortcutDB(Context context) {
            // Passing the class lets the base class find the annotated fields.
            super(context, Shortcut.class);
        }

        @Override
        protected Shortcut getEmptyItem() {
            return new Shortcut();
        }

        @Override
        protected ArrayList<Shortcut> getEmptyItems() {
            return new ArrayList<>();
        }
    }

    @Test
    public void insertSelectUpdateDelete() {
        ShortcutDB db = new ShortcutDB(RuntimeEnvironment.getApplication());
        Shortcut notes = new Shortcut();
        notes.setId("notes");
        notes.label = "Notes: New note";
        notes.uses = 1;
        db.insert(notes);
        // An item without an id is stored under a new one.
        Shortcut mail = new Shortcut();
        mail.label = "Mail: Compose";
        db.insert(mail);
        assertEquals(2, db.selectAll().size());
        // count and selectAll agree: two rows, one with the id given and one without.
        assertEquals(2, db.count());

        Shortcut selected = db.select("notes");
        assertEquals("Notes: New note", selected.label);
        // uses is boxed, so it is compared with Integer.valueOf(1).
        assertEquals(Integer.valueOf(1), selected.uses);

        selected.uses = 2;
        db.update(selected);
        assertEquals(Integer.valueOf(2), db.select("notes").uses);

        db.delete(selected);
        assertNull(db.select("notes"));
        ArrayList<Shortcut> left = db.selectAll();
        assertEquals(1, left.size());
        assertEquals("Mail: Compose", left.get(0).label);
        // The item inserted without an id comes back with an id.
        assertNotNull(left.get(0).getId());
    }

    @Test
    public void anItemStoredWithoutAnIdIsUpdatedInPlace() {
        ShortcutDB db = new ShortcutDB(RuntimeEnvironment.getApplication());
        Shortcut mail = new Shortcut();
        mail.label = "Mail: Compose";
        db.insert(mail);
        mail.label = "Mail: Reply";
        // mail had no id before insert. Because the end state is one row holding "Mail: Reply",
        // insert gave mail the id that update and insertOrUpdate then match.
        db.update(mail);
        db.insertOrUpdate(mail);
        ArrayList<Shortcut> stored = db.selectAll();
        assertEquals(1, stored.size());
        assertEquals("Mail: Reply", stored.get(0).label);
    }
}
