package com.fenvolia.common.barcode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    @Test
    public void scanResultIsParsed() {
        Intent data = new Intent()
                .putExtra(IntentIntegrator.SCAN_RESULT, "4006381333931")
                .putExtra(IntentIntegrator.SCAN_RESULT_FORMAT, "EAN_13")
                .putExtra(IntentIntegrator.SCAN_RESULT_BYTES, new byte[]{1, 2})
                .putExtra(IntentIntegrator.SCAN_RESULT_ORIENTATION, 90)
                .putExtra(IntentIntegrator.SCAN_RESULT_ERROR_CORRECTION_LEVEL, "L")
                .putExtra(IntentIntegrator.SCAN_POINTS, new String[]{"1,2", "3,4"});

        IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, data);

        assertEquals("4006381333931", result.getContents());
        assertEquals("EAN_13", result.getFormatName());
        assertArrayEquals(new byte[]{1, 2}, result.getRawBytes());
        assertEquals(Integer.valueOf(90), result.getOrientation());
        assertEquals("L", result.getErrorCorrectionLevel());
        assertArrayEquals(new String[]{"1,2", "3,4"}, result.getScanPoints());
    }

    @Test
    public void cancelIsEmptyAndAnotherRequestIsNull() {
        IntentResult cancelled = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(cancelled.getContents());
        assertNull(cancelled.getFormatName());
        assertNull(cancelled.getOrientation());

        assertNull(IntentIntegrator.parseActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(IntentIntegrator.SCAN_RESULT, "x")));
    }
}
