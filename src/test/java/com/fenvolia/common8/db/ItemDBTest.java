/*
 * Runs an ItemsDB through insert, select by id, update and delete, and checks the name and the
 * extra target column after each step. ItemsDB adds one text column, "target", in
 * addSpecificColumns. It writes that column into ContentValues in fillContentValues and reads it
 * back from the Cursor in fillItem. getEmptyItem and getEmptyItems supply the objects the base
 * class fills. The item helper builds a complete row in one call, and the object list test reuses
 * it.
 */
package com.fenvolia.common8.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * ItemDB keeps one table of list items by id and name plus the subclass's columns: insert, select,
 * update and delete. Its smallest subclass here also serves the object list screen's test.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDBTest {

    /**
     * The base class carries id and name; target is the one extra field, kept in column "target".
     */
    public static class Item extends ArrayListAdapterItem<Items, Item, ItemControl> {
        public String target;
    }

    /**
     * The list type ItemDB returns when it reads several rows.
     */
    public static class Items extends ArrayList<Item> {
    }

    /** A row: the item's name. */
    public static class ItemControl extends ArrayListAdapterControl<Item, Items, ItemControl> {
        /**
         * This signature is what lets ItemControl::new act as an adapter's row factory.
         */
        public ItemControl(Activity context, Item item, IArrayListAdapter<Items, Item> adapter) {
            super(context, item, adapter);
        }

        @Override
        protected int getLayoutResId() {
            // A built-in layout whose single TextView, android.R.id.text1, populateControl fills
            // with the item's name.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void populateControl(Item item) {
            ((TextView) findViewById(android.R.id.text1)).setText(item.getName());
        }
    }

    public static class ItemsDB extends ItemDB<Items, Item, ItemControl> {
        public ItemsDB(Context context) {
            super(context, "items", 1);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        protected void addSpecificColumns(StringBuilder stringBuilder) {
            // The column name must match the key used in fillContentValues and fillItem; all three
            // use "target".
            addTextColumn(stringBuilder, "target");
        }

        @Override
        protected void fillItem(Item item, Cursor cursor) {
            item.target = getString(cursor, "target");
        }

        @Override
        protected String getTableName() {
            return "items";
        }

        @Override
        protected Items getEmptyItems() {
            return new Items();
        }

        @Override
        protected Item getEmptyItem() {
            return new Item();
        }

        @Override
        protected void fillContentValues(ContentValues values, Item item) {
            // Copies target into the values for insert and update.
            values.put("target", item.target);
        }

        @Override
        protected void notifyException(Context context, Throwable e) {
            // Turns any exception the database reports into an AssertionError, so errors fail the
            // test instead of passing quietly.
            throw new AssertionError(e);
        }

        @Override
        protected boolean includeNameColumn() {
            // Returning true makes the name a column, which the getName checks after each select
            // depend on.
            return true;
        }
    }

    /**
     * Fills id, name and target so a single call makes a row ready to insert.
     */
    public static Item item(String id, String name, String target) {
        Item item = new Item();
        item.setId(id);
        item.setName(name);
        item.target = target;
        return item;
    }

    @Test
    public void insertSelectUpdateDelete() {
        ItemsDB db = new ItemsDB(RuntimeEnvironment.getApplication());
        db.insert(item("1", "Notes", "com.example.notes"));
        db.insert(item("2", "Mail", "com.example.mail"));
        // Ids "1" and "2" differ, so both rows are stored.
        assertEquals(2, db.selectAll().size());

        Item notes = db.select("1");
        assertEquals("Notes", notes.getName());
        assertEquals("com.example.notes", notes.target);

        notes.setName("Notes: New note");
        notes.target = "com.example.notes/.NewNote";
        // The row is found by id "1"; the select that follows shows both the name and target were
        // rewritten.
        db.update(notes);
        Item updated = db.select("1");
        assertEquals("Notes: New note", updated.getName());
        assertEquals("com.example.notes/.NewNote", updated.target);

        db.delete(updated);
        // select answers null for an id with no row.
        assertNull(db.select("1"));
        // Only "2", "Mail", is left, which both count and selectAll confirm.
        assertEquals(1, db.count());
        assertEquals("Mail", db.selectAll().get(0).getName());
    }
}
