package com.fenvolia.common.web;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Encoding a bitmap as Base64 leaves the caller's bitmap usable.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    @Test
    public void encodingWithABackgroundKeepsTheCallersBitmap() {
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);

        assertNotNull(ImageManager.getBase64FromBitmap(icon, 48, 48, 90, Color.WHITE, Bitmap.CompressFormat.PNG));

        assertFalse(icon.isRecycled());
    }
}
