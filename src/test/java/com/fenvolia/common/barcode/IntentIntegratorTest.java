/*
 * Builds the intents the scanner would return and passes them to parseActivityResult. The parsed
 * values are read out of the IntentResult by reflection through field. One test fills every extra
 * and checks that each lands in its field. The other checks two cases: a cancelled scan still
 * gives a result with empty fields, and a request code other than REQUEST_CODE gives no result.
 */
package com.fenvolia.common.barcode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The barcode scanner's answer as the library reads it: a scan's result, a cancelled scan, and an
 * answer to another request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentIntegratorTest {

    /** What parseActivityResult read into the result (IntentResult keeps it for the scanner's caller). */
    private static <T> T field(IntentResult result, String name) {
        // Reads a private field by name. The cast to T is unchecked, so a wrong expected type
        // fails only where the value is used.
        return ReflectionHelpers.getField(result, name);
    }

    @Test
    public void scanResultIsParsed() {
        Intent data = new Intent()
                .putExtra(IntentIntegrator.SCAN_RESULT, "4006381333931")
                .putExtra(IntentIntegrator.SCAN_RESULT_FORMAT, "EAN_13")
                .putExtra(IntentIntegrator.SCAN_RESULT_BYTES, new byte[]{1, 2})
                .putExtra(IntentIntegrator.SCAN_RESULT_ORIENTATION, 90)
                .putExtra(IntentIntegrator.SCAN_RESULT_ERROR_CORRECTION_LEVEL, "L")
                .putExtra(IntentIntegrator.SCAN_POINTS, new String[]{"1,2", "3,4"});

        // RESULT_OK together with the library's own request code is the case in which the extras
        // are read.
        IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, data);

        assertEquals("4006381333931", field(result, "contents"));
        assertEquals("EAN_13", field(result, "formatName"));
        assertArrayEquals(new byte[]{1, 2}, field(result, "rawBytes"));
        // Compared as an Integer, the boxed form the field holds.
        assertEquals(Integer.valueOf(90), field(result, "orientation"));
        assertEquals("L", field(result, "errorCorrectionLevel"));
        assertArrayEquals(new String[]{"1,2", "3,4"}, field(result, "scanPoints"));
    }

    @Test
    public void cancelIsEmptyAndAnotherRequestIsNull() {
        // A cancelled scan with no data intent still yields a result object, but with null
        // contents, format and orientation.
        IntentResult cancelled = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(field(cancelled, "contents"));
        assertNull(field(cancelled, "formatName"));
        assertNull(field(cancelled, "orientation"));

        // Request code 1 is not the scanner's, so even an OK answer carrying a scan result is
        // ignored and null comes back.
        assertNull(IntentIntegrator.parseActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(IntentIntegrator.SCAN_RESULT, "x")));
    }
}
