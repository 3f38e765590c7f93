/*
 * Calls Util's static helpers with ordinary, empty, null and malformed input and compares each
 * answer with a fixed expected value. The cases pin how splitting and joining, parsing with a
 * fallback, enum lookup and message filtering behave at their edges. Robolectric supplies the
 * Android classes Util may reach, such as Color. The tests share no state except the nested Level
 * enum.
 */
package com.fenvolia.common;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the app rests on: CSV split and join, parsing with defaults, enums by index and by
 * name, message matching. A plain Application keeps the app's own start-up out of these checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

    /**
     * Three constants, so index 2 is High and index 3 is out of range in the enum tests below.
     */
    enum Level { Low, Medium, High }

    @Test
    public void csvSplitAndJoin() {
        assertArrayEquals(new String[]{"a", "b", "c"}, Util.getArrayFromCsv("a,b,c", ","));
        // the separator is literal text, not a pattern, and empty items are kept
        assertEquals(Arrays.asList("x", "y", "z"), Util.getArrayListFromCsv("x.y.z", "."));
        assertArrayEquals(new String[]{"a", "", "b"}, Util.getArrayFromCsv("a,,b", ","));
        // Text without a separator is a single item. Null input gives an empty array, not null.
        // The empty string gives an empty list rather than a list holding one empty item.
        assertArrayEquals(new String[]{"8"}, Util.getArrayFromCsv("8", ","));
        assertEquals(0, Util.getArrayFromCsv(null, ",").length);
        assertTrue(Util.getArrayListFromCsv("").isEmpty());

        // With no separator given, a comma is used. Any string can serve as the separator,
        // including a newline or a token of several characters.
        assertEquals("a,b", Util.getCsvFromArrayList(new ArrayList<>(Arrays.asList("a", "b"))));
        assertEquals("GET\nhttp://x", Util.getCsvFromArrayList(new String[]{"GET", "http://x"}, "\n"));
        assertEquals("1=:=2", Util.join(new String[]{"1", "2"}, "=:="));
        // A null item joins as empty text, while a null array gives null rather than an empty
        // string.
        assertEquals("a,,c", Util.getCsvFromArrayList(Arrays.asList("a", null, "c"), ","));
        assertNull(Util.getCsvFromArrayList((String[]) null, ","));
        // Each element is turned into text by the given function before the join.
        assertEquals("100,200", Util.getCsvFromArrayListObject(new Long[]{100L, 200L}, ",", Object::toString));
        // a round trip gives back the items
        ArrayList<String> items = new ArrayList<>(Arrays.asList("one", "", "three"));
        assertEquals(items, Util.getArrayListFromCsv(Util.getCsvFromArrayList(items)));
    }

    @Test
    public void parsingWithDefaults() {
        // parseInt trims blanks before parsing. Text that cannot be parsed, empty text and null
        // all give back the default, which may itself be null.
        assertEquals(Integer.valueOf(42), Util.parseInt(" 42 ", 0));
        assertEquals(Integer.valueOf(7), Util.parseInt("abc", 7));
        assertNull(Util.parseInt("", null));
        assertEquals(Integer.valueOf(100), Util.parseInt(null, 100));
        // parseLong accepts values past the int range (12345678901 is above 2147483647) but
        // refuses a decimal point.
        assertEquals(Long.valueOf(12345678901L), Util.parseLong("12345678901", null));
        assertNull(Util.parseLong("12.5", null));
        assertEquals(12.5f, Util.parseFloat("12.5", 10f), 0f);
        assertEquals(10f, Util.parseFloat("wide", 10f), 0f);
        // parseNumber chooses the type from the text: a whole number comes back as a Long and one
        // with a fraction as a Double.
        assertEquals(Long.valueOf(5), Util.parseNumber("5", null));
        assertEquals(2.5, Util.parseNumber("2.5", null));
        assertNull(Util.parseNumber("five", null));
        // Comparisons work across number types: 10 > 9.5 holds, and 3 against 3.0 is equal, so
        // greaterThan gives false.
        assertTrue(Util.greaterThan(10L, 9.5));
        assertTrue(Util.lessThan(-1, 0L));
        assertFalse(Util.greaterThan(3, 3.0));

        // Case is ignored and 1 counts as true. "no" gives false even with a true default; only
        // unrecognised text falls back to the default.
        assertTrue(Util.parseBoolean("TRUE", null));
        assertTrue(Util.parseBoolean("1", false));
        assertFalse(Util.parseBoolean("no", true));
        assertNull(Util.parseBoolean("maybe", null));
        assertEquals("true", Util.getBooleanString(true));
        assertNull(Util.getBooleanString(null));

        // A six-digit colour gains an opaque alpha byte, so #FF0000 becomes 0xFFFF0000. Eight
        // digits keep their own alpha, and here they parse without a leading #. Colour names are
        // accepted, and unknown text gives the default.
        assertEquals(Integer.valueOf(0xFFFF0000), Util.parseColor("#FF0000"));
        assertEquals(Integer.valueOf(0x8000FF00), Util.parseColor("8000FF00", null));
        assertEquals(Integer.valueOf(Color.BLACK), Util.parseColor("black", 0));
        assertEquals(Integer.valueOf(0), Util.parseColor("not a colour", 0));
        assertNull(Util.parseColor(""));
        // getLedColor returns the given default for null. getLedTime answers -1 for text that is
        // not a number and the parsed value otherwise.
        assertEquals(-1, Util.getLedColor(null, -1));
        assertEquals(-1, Util.getLedTime("soon"));
        assertEquals(300, Util.getLedTime("300"));
    }

    @Test
    public void enumByIndexAndByName() {
        // The text is read as an ordinal: "2" is High, "3" is past the last constant and gives
        // null, and a constant's name is not an index.
        assertEquals(Level.High, Util.getEnumFromIndex("2", Level.class));
        assertNull(Util.getEnumFromIndex("3", Level.class));
        assertNull(Util.getEnumFromIndex("High", Level.class));
        // The index string is the ordinal as text, so Medium gives "1", and feeding it back
        // returns the same constant.
        assertEquals("1", Util.getIndexStringFromEnum(Level.Medium, Level.class));
        assertNull(Util.getIndexStringFromEnum(null, Level.class));
        assertEquals(Level.Low, Util.getEnumFromIndex(Util.getIndexStringFromEnum(Level.Low, Level.class), Level.class));

        // Lookup by name ignores case and surrounding blanks. An unknown or null name gives null
        // instead of throwing.
        assertEquals(Level.Medium, Util.getEnumFromName("Medium", Level.class));
        assertEquals(Level.Medium, Util.getEnumFromName(" medium", Level.class));
        assertNull(Util.getEnumFromName("Huge", Level.class));
        assertNull(Util.getEnumFromName(null, Level.class));
    }

    @Test
    public void messageMatching() {
        // A marker text passed to every call. A message equal to it is refused even by an empty
        // filter.
        String invalid = "5!#!NIDA";
        // empty filter: anything but the invalid message
        assertTrue(Util.isMessageMatch(null, "hello world", "", invalid, false, false, false));
        // A null filter acts like an empty one, even with the exact flag set, while a null message
        // never matches a non-empty filter.
        assertTrue(Util.isMessageMatch(null, "hello world", null, invalid, true, false, false));
        assertFalse(Util.isMessageMatch(null, invalid, "", invalid, false, false, false));
        assertFalse(Util.isMessageMatch(null, null, "hello", invalid, false, false, false));

        // contains, exact, case
        assertTrue(Util.isMessageMatch(null, "hello world", "lo wo", invalid, false, false, false));
        // The fifth flag asks for an exact match and the sixth ignores case. Without the sixth,
        // "World" misses "world". An exact match needs the whole message, so "hello" fails against
        // "hello world".
        assertFalse(Util.isMessageMatch(null, "hello world", "World", invalid, false, false, false));
        assertTrue(Util.isMessageMatch(null, "hello world", "World", invalid, false, true, false));
        assertFalse(Util.isMessageMatch(null, "hello world", "hello", invalid, true, false, false));
        assertTrue(Util.isMessageMatch(null, "Hello", "hello", invalid, true, true, false));

        // contains all: every word, any order
        assertTrue(Util.isMessageMatch(null, "turn the lights on", "on lights", invalid, false, false, false, null, true));
        // The trailing arguments are a variables map, null here, and the contains-all flag. One
        // missing word, heater, fails the whole filter.
        assertFalse(Util.isMessageMatch(null, "turn the lights on", "on heater", invalid, false, false, false, null, true));

        // regex: found anywhere, named groups become variables
        HashMap<String, String> vars = new HashMap<>();
        // The group city captures the word after "in ", so the map gets city = Lisbon.
        assertTrue(Util.isMessageMatch(null, "weather in Lisbon today", "in (?<city>\\w+)", invalid, false, false, true, vars));
        assertEquals("Lisbon", vars.get("city"));
        // An anchored pattern must still hold at its anchor. A pattern that does not compile,
        // "([", answers false rather than throwing.
        assertFalse(Util.isMessageMatch(null, "weather", "^in", invalid, false, false, true));
        assertFalse(Util.isMessageMatch(null, "weather", "([", invalid, false, false, true));

        // permissive: case and surrounding blanks ignored, contains
        assertTrue(Util.isMessageMatchPermissive(null, " Call MOM now ", "call mom"));
        // In the permissive form an empty filter matches any message, as it does in the strict
        // form.
        assertTrue(Util.isMessageMatchPermissive(null, "anything", ""));
        assertFalse(Util.isMessageMatchPermissive(null, "call dad", "mom"));
    }
}
