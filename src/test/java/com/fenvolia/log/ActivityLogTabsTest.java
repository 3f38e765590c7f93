package com.fenvolia.log;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log viewer: ActivityLogTabs.insertLog stores a log under its category through the job queue,
 * and drops it while logs or, for a system log, system logs are off; ActivityLogTabs shows the
 * stored logs under their category, and Clear empties it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ActivityLogTabsTest.TestApp.class)
public class ActivityLogTabsTest {

    /** The app's own start, with its once-a-version log clearing marked done: it would race the test's logs. */
    public static class TestApp extends App {
        @Override
        public void onCreate() {
            Util.hasDoneItBefore(this, "LogClearOnNewVersion" + Util.getCurrentVersion(this));
            super.onCreate();
        }
    }

    /**
     * LogDB is one helper for the whole process, so logs of an earlier test would still be there. The spinner
     * reports a selection after layout as on a device (Robolectric's own answers setSelection at once as well,
     * which the viewer's guard against its own selections doesn't expect: the list would be rebuilt without end).
     */
    @Before
    public void setUp() {
        ActivityLogTabs.clear(App.getContext());
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void insertLogStoresUnderItsCategoryAndDropsWhatIsSwitchedOff() throws Exception {
        App context = App.getContext();
        ActivityLogTabs.insertLog("started", false, "Tasker");
        ActivityLogTabs.enableLogs(context, false);
        ActivityLogTabs.insertLog(context, "while disabled", "Tasker");
        ActivityLogTabs.enableLogs(context, true);
        // System logs are off until switched on.
        ActivityLogTabs.insertLogSystem("system while off", "Tasker");
        ActivityLogTabs.enableSystemLogs(context, true);
        ActivityLogTabs.insertLogSystem("system while on", "System");

        waitForLogCount(2);
        LogDB db = LogDB.getHelper(context);
        assertEquals(Arrays.asList("started"), messages(db.getLogsByCategory("Tasker")));
        assertEquals(Arrays.asList("system while on"), messages(db.getLogsByCategory("System")));
    }

    @Test
    public void theViewerShowsLogsByCategoryAndClearEmptiesIt() throws Exception {
        ActivityLogTabs.insertLogNormal("shortcut started", "Tasker");
        ActivityLogTabs.insertLogNormal("page loaded", "Web");
        waitForLogCount(2);

        ActivityController<ActivityLogTabs> controller = Robolectric.buildActivity(ActivityLogTabs.class).setup();
        ActivityLogTabs activity = controller.get();
        Spinner categories = activity.findViewById(R.id.spinner_log_categories);
        ListView list = activity.findViewById(R.id.listView_logs);
        waitForCategories(categories, 2);
        List<String> names = Arrays.asList((String) categories.getItemAtPosition(0), (String) categories.getItemAtPosition(1));
        assertTrue(names.containsAll(Arrays.asList("Tasker", "Web")));
        // The first category is selected and the list shows its log; picking the other shows the other's.
        assertEquals(names.get(0).equals("Tasker") ? "shortcut started" : "page loaded", shownMessage(list));
        categories.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(names.get(1).equals("Tasker") ? "shortcut started" : "page loaded", shownMessage(list));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.config_clear));
        waitForCategories(categories, 1);
        assertEquals("No Logs", categories.getItemAtPosition(0));
        assertEquals("No Logs.", shownMessage(list));
        assertEquals(0, LogDB.getHelper(activity).getLogs().size());

        controller.pause().stop().destroy();
    }

    @Test
    public void logsLoadedLaterShowTheirNewCategory() throws Exception {
        ActivityLogTabs.insertLogNormal("shortcut started", "Tasker");
        waitForLogCount(1);
        ActivityController<ActivityLogTabs> controller = Robolectric.buildActivity(ActivityLogTabs.class).setup();
        Spinner categories = controller.get().findViewById(R.id.spinner_log_categories);
        waitForCategories(categories, 1);
        assertEquals("Tasker", categories.getItemAtPosition(0));

        // What a later load reads, arriving after the first load's logs are shown.
        LogDB db = LogDB.getHelper(App.getContext());
        db.insertLog("2030-01-01 10:00:00.000", "page loaded", "Web");
        EventBus.getDefault().post(new LogsLoaded(db.getLogs()));
        ShadowLooper.idleMainLooper();
        assertEquals(2, categories.getAdapter().getCount());

        controller.pause().stop().destroy();
    }

    private static List<String> messages(Logs logs) {
        List<String> messages = new ArrayList<>();
        for (Log log : logs) messages.add(log.getMessage());
        return messages;
    }

    private static String shownMessage(ListView list) {
        LogControl row = (LogControl) list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.textViewMessage)).getText().toString();
    }

    /** The job queue writes logs on its own threads; waits up to 10 s for them. */
    private static void waitForLogCount(int count) throws InterruptedException {
        for (int i = 0; i < 100 && LogDB.getHelper(App.getContext()).getLogs().size() < count; i++) Thread.sleep(100);
        assertEquals(count, LogDB.getHelper(App.getContext()).getLogs().size());
    }

    /** The viewer loads on the job queue and shows on the main thread; waits up to 10 s for it. */
    private static void waitForCategories(Spinner categories, int count) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (categories.getAdapter() != null && categories.getAdapter().getCount() == count) return;
            Thread.sleep(100);
        }
        assertEquals(count, categories.getAdapter().getCount());
    }
}
