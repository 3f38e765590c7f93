package com.fenvolia.common;

import android.content.Context;
import android.text.format.Time;

import com.fenvolia.common.action.Func2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The preference time and count rules, and the UtilList queries. The test application only sets
 * App's context, keeping the app's own start-up out of these checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PreferencesTest.TestApp.class)
public class PreferencesTest {

    public static class TestApp extends App {
        @Override
        public void onCreate() {
            App.setContext(this);
        }
    }

    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private Context context;

    @Before
    public void setUp() {
        context = App.getContext();
    }

    @Test
    public void timeRules() {
        // Never stored: reads as 1970 and counts as long ago.
        assertFalse(Preferences.exists(context, "never"));
        assertEquals(1970, Preferences.getScreenPreferenceTime(context, "never").year);
        assertTrue(Preferences.hasPassedSeconds(context, "never", 60));
        assertTrue(Preferences.hasPassedDays(context, "never", 3, false));

        // Stamped now: no wait has passed yet, a zero wait has.
        Preferences.setScreenPreferenceNow(context, "now");
        assertTrue(Preferences.exists(context, "now"));
        assertFalse(Preferences.hasPassedSeconds(context, "now", 60));
        assertTrue(Preferences.hasPassedSeconds(context, "now", 0));
        assertFalse(Preferences.hasPassedDays(context, "now", 1, false));

        // Two days ago: one day has passed, three have not.
        Preferences.setScreenPreference(context, "twodays", System.currentTimeMillis() - 2 * DAY);
        assertTrue(Preferences.hasPassedDays(context, "twodays", 1, false));
        assertFalse(Preferences.hasPassedDays(context, "twodays", 3, false, true));
        assertTrue(Preferences.hasPassedDays(context, "twodays", 2, false));

        // Ten minutes ago, five-minute wait: passed; with setNowIfPassed the next check starts over.
        Preferences.setScreenPreference(context, "keep", System.currentTimeMillis() - 10 * MINUTE);
        assertTrue(Preferences.hasPassedSeconds(context, "keep", 300, false, false));
        assertTrue(Preferences.hasPassedSeconds(context, "keep", 300, false, false));
        Preferences.setScreenPreference(context, "restamp", System.currentTimeMillis() - 10 * MINUTE);
        assertTrue(Preferences.hasPassedSeconds(context, "restamp", 300, false, true));
        assertFalse(Preferences.hasPassedSeconds(context, "restamp", 300, false, true));
        assertFalse(Preferences.hasPassedSeconds(context, "restamp", 300));

        // A Time stored and read back keeps its moment.
        Time time = new Time();
        time.set(System.currentTimeMillis() - 3 * DAY);
        Preferences.setScreenPreference(context, "time", time);
        assertEquals(time.toMillis(false), Preferences.getScreenPreferenceTime(context, "time").toMillis(false));
        assertTrue(Preferences.hasPassedDays(context, "time", 3, false));
    }

    @Test
    public void usedXTimes() {
        // Counts one use per run and answers true from the third use on.
        Single<Boolean> check = Preferences.hasUsedXTimes("uses", 3, Single.just(false));
        assertFalse(check.blockingGet());
        assertFalse(check.blockingGet());
        assertTrue(check.blockingGet());
        assertTrue(check.blockingGet());
        assertEquals(3, Preferences.getScreenPreferenceInt(context, "uses", 0));

        // Already taken care of: always false, nothing counted.
        Single<Boolean> done = Preferences.hasUsedXTimes("usesdone", 1, Single.just(true));
        assertFalse(done.blockingGet());
        assertFalse(done.blockingGet());
        assertFalse(Preferences.exists(context, "usesdone"));
    }

    @Test
    public void listQueries() {
        List<Integer> numbers = Arrays.asList(5, 2, 8, 2, 9, 5);

        // where keeps order; a null list is empty.
        assertEquals(Arrays.asList(5, 8, 9, 5), UtilList.where(numbers, n -> n > 4));
        assertEquals(Arrays.asList(8), UtilList.where(context, numbers, n -> n == 8));
        assertTrue(UtilList.where((List<Integer>) null, n -> true).isEmpty());

        // select maps lists and arrays in order.
        assertEquals(Arrays.asList("5", "2", "8", "2", "9", "5"), UtilList.select(numbers, Object::toString));
        assertEquals(Arrays.asList(2, 3), UtilList.select(new String[]{"ab", "abc"}, String::length));
        assertEquals(Arrays.asList(10, 4), UtilList.select(context, new Integer[]{5, 2}, n -> n * 2));

        // first gives the earliest match, or null.
        assertEquals(Integer.valueOf(8), UtilList.first(context, numbers, n -> n > 6));
        assertNull(UtilList.first(context, numbers, n -> n > 100));

        // unique keeps the first item of each key, in order.
        List<String> words = Arrays.asList("apple", "avocado", "banana", "blueberry", "cherry");
        assertEquals(Arrays.asList("apple", "banana", "cherry"), UtilList.unique(context, words, w -> w.charAt(0)));
        assertEquals(Arrays.asList(5, 2, 8, 9), UtilList.unique(context, numbers, n -> n));

        // A throwing function: with a Context the answer is null, without one the error comes out.
        Func2<Integer, Boolean> failing = n -> {
            throw new Exception("bad item " + n);
        };
        assertNull(UtilList.where(context, numbers, failing));
        assertNull(UtilList.first(context, numbers, failing));
        try {
            UtilList.where(numbers, failing);
            fail("expected the function's exception");
        } catch (RuntimeException e) {
            assertEquals("bad item 5", e.getCause().getMessage());
        }
        assertEquals(new ArrayList<Integer>(), UtilList.select(new ArrayList<Integer>(), n -> n));
    }
}
