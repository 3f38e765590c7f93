package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The Tasker variables IntentTaskerPlugin builds from values: array entries filtered by a regex,
 * and the parts of a date and time.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentTaskerPluginTest {

    @Test
    public void regexWithoutAGroupKeepsTheValue() {
        HashMap<String, String> map = new HashMap<>();

        IntentTaskerPlugin.addArrayVariable(map, "id", new String[]{"id=42"}, "\\d+");

        assertEquals("id=42", map.get("id1"));
    }

    @Test
    public void friendlyTimeOfAnAfternoonUsesTwelveHourClock() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 15, 30);
        HashMap<String, String> map = new HashMap<>();

        IntentTaskerPlugin.addCalendarVariable(map, "ev", calendar, 0, null);

        assertEquals("03:30 PM", map.get("evfriendlytime"));
    }
}
