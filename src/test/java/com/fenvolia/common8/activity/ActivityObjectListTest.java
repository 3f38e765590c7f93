/*
 * Checks that an object list screen shows the rows already in its database and passes a click on a
 * row to its subclass. The test writes two rows through its own ItemsDB, then starts
 * ActivityItems, whose getDbHelper opens another ItemsDB on the same database name. Its getAdapter
 * wraps selectAll in an ArrayListAdapter whose rows are ItemControl views. A click reaches
 * onItemClicked, which stores the item in clicked for the assertions.
 */
package com.fenvolia.common8.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common8.db.ItemDBTest.Item;
import com.fenvolia.common8.db.ItemDBTest.ItemControl;
import com.fenvolia.common8.db.ItemDBTest.Items;
import com.fenvolia.common8.db.ItemDBTest.ItemsDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static com.fenvolia.common8.db.ItemDBTest.item;
import static org.junit.Assert.assertEquals;

/**
 * An object list screen lists the rows of its database and hands a click on a row to its subclass.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityObjectListTest {

    /**
     * The smallest concrete screen: the generic arguments tie it to ItemDBTest's helper, list,
     * item and row types, and each override supplies one fixed answer.
     */
    public static class ActivityItems extends ActivityObjectList<ItemsDB, ArrayListAdapter<Items, Item, ItemControl>, Items, Item, ItemControl> {
        /**
         * Null until onItemClicked runs; the test reads it through the controller after the click.
         */
        Item clicked;

        @Override
        protected ArrayListAdapter<Items, Item, ItemControl> getAdapter() {
            // ItemControl::new fits the row constructor taking the activity, the item and the
            // adapter, so it serves as the adapter's row factory.
            return new ArrayListAdapter<>(this, db.selectAll(), ItemControl::new, getListView());
        }

        @Override
        protected void onItemClicked(Item item) {
            clicked = item;
        }

        @Override
        protected ItemsDB getDbHelper() {
            return new ItemsDB(this);
        }

        @Override
        protected String getItemTypeName() {
            return "Item";
        }

        @Override
        protected boolean isLite() {
            return true;
        }

        @Override
        protected void notifyException(Throwable e) {
            // Turns any exception the screen reports into an AssertionError, so it surfaces as a
            // failure instead of being handled quietly.
            throw new AssertionError(e);
        }

        @Override
        protected void addItem() {
        }
    }

    @Test
    public void listsTheRowsAndHandsAClickOn() {
        // Uses the application context and the same "items" database name that the activity's
        // helper uses, so the activity reads these rows.
        ItemsDB db = new ItemsDB(RuntimeEnvironment.getApplication());
        db.insert(item("1", "Notes", "com.example.notes"));
        db.insert(item("2", "Mail", "com.example.mail"));

        ActivityController<ActivityItems> controller = Robolectric.buildActivity(ActivityItems.class).setup();
        // Runs main-looper work queued during setup before the list is read.
        ShadowLooper.idleMainLooper();
        ListView list = controller.get().findViewById(R.id.listView_objects);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second row inserted, "Mail". With no view to reuse, getView builds a
        // fresh ItemControl.
        ItemControl row = (ItemControl) list.getAdapter().getView(1, null, list);
        assertEquals("Mail", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // Passes the row, position 1 and that position's id through the list's click handling. The
        // next assertions expect item "2" with the mail target.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        assertEquals("2", controller.get().clicked.getAdapterItemId());
        assertEquals("com.example.mail", controller.get().clicked.target);

        // Takes the activity through the rest of its lifecycle.
        controller.pause().stop().destroy();
    }
}
