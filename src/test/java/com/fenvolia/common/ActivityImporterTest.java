package com.fenvolia.common;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An import screen hands the data it was opened with to its importer and closes when the import is
 * done; when importing isn't allowed it says so and closes without asking for the importer.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityImporterTest {

    public static class ShortcutImporter extends ActivityImporter<String> {
        String received;

        @Override
        protected Importer<String> getImporter() {
            return (dataString, callback) -> {
                received = dataString;
                callback.run("imported");
            };
        }
    }

    public static class ShortcutImporterNotAllowed extends ShortcutImporter {
        @Override
        protected boolean canImport() {
            return false;
        }
    }

    @Test
    public void theImporterReceivesTheData() {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.files/shortcuts.json"));
        ActivityController<ShortcutImporter> controller = Robolectric.buildActivity(ShortcutImporter.class, open).setup();
        assertEquals("content://com.example.files/shortcuts.json", controller.get().received);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        ActivityController<ShortcutImporterNotAllowed> refused = Robolectric.buildActivity(ShortcutImporterNotAllowed.class, open).setup();
        assertNull(refused.get().received);
        assertTrue(refused.get().isFinishing());
        // The toast: the app's icon, then the text.
        ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
        assertEquals("Can't import", ((TextView) toast.getChildAt(1)).getText().toString());
        refused.pause().stop().destroy();
    }
}
