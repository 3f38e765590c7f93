package com.fenvolia.common.comparison;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The comparisons a condition's text picks by its first character: greater than, less than and
 * equal, and text that isn't a number never matching a number comparison.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComparisonFactoryTest {

    /** Java sees no default for the fallback comparison; text with an operator never uses it. */
    private static Comparison comparison(String text) {
        return ComparisonFactory.INSTANCE.get(text, new ComparisonEquals(text));
    }

    @Test
    public void operatorPicksTheComparison() {
        Comparison greater = comparison(">10");
        assertTrue(greater.compare("10.5"));
        assertFalse(greater.compare("10"));
        assertFalse(greater.compare("9"));

        Comparison less = comparison("<10");
        assertTrue(less.compare("-3"));
        assertFalse(less.compare("10"));

        Comparison equal = comparison("=on");
        assertTrue(equal.compare("on"));
        assertFalse(equal.compare("off"));
    }

    @Test
    public void textThatIsNotANumberNeverMatchesANumberComparison() {
        assertFalse(comparison(">10").compare("many"));
        assertFalse(comparison("<10").compare(null));
        assertFalse(comparison(">ten").compare("11"));
        assertFalse(comparison("<ten").compare("lots"));
    }
}
