package com.fenvolia.common.web;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The image provider serves the app's private files by plain name, read only, and nothing else.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentProviderImageManagerTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContentProviderImageManager.class, context.getPackageName() + ".imagemanager");
        resolver = context.getContentResolver();
        try (FileOutputStream out = context.openFileOutput("picture", Context.MODE_PRIVATE)) {
            out.write("image bytes".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void urisNamePlainPrivateFiles() {
        Uri uri = ContentProviderImageManager.GetContentUri(context, "picture", true);
        assertEquals("content://" + context.getPackageName() + ".imagemanager/picture", String.valueOf(uri));
        // Without mustExist a Uri is made for a file still to be written.
        assertNotNull(ContentProviderImageManager.GetContentUri(context, "later", false));
        assertNull(ContentProviderImageManager.GetContentUri(context, "later", true));
        // Paths never make a Uri.
        assertNull(ContentProviderImageManager.GetContentUri(context, "../shared_prefs/x.xml", false));
        assertNull(ContentProviderImageManager.GetContentUri(context, "a/b", false));
        assertNull(ContentProviderImageManager.GetContentUri(context, "..", false));
        assertNull(ContentProviderImageManager.GetContentUri(context, "", false));
        assertNull(ContentProviderImageManager.GetContentUri(context, null, false));
    }

    @Test
    public void servesTheFileReadOnly() throws Exception {
        Uri uri = ContentProviderImageManager.GetContentUri(context, "picture", true);
        // Left open: closing a ParcelFileDescriptor under Robolectric on Java 17 needs
        // --add-opens java.base/java.io, which the test run doesn't pass.
        InputStream in = resolver.openInputStream(uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        int read;
        while ((read = in.read(buffer)) > 0) bytes.write(buffer, 0, read);
        assertEquals("image bytes", bytes.toString("UTF-8"));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("picture", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(11L, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/*", resolver.getType(uri));

        try {
            resolver.openOutputStream(uri);
            fail("written through the provider");
        } catch (SecurityException expected) {
        }
        try {
            resolver.delete(uri, null, null);
            fail("deleted through the provider");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void refusesMissingFilesAndPaths() {
        String base = "content://" + context.getPackageName() + ".imagemanager/";
        for (String path : new String[]{"missing", "a/picture", "..%2Fpicture"}) {
            try {
                resolver.openInputStream(Uri.parse(base + path));
                fail("opened " + path);
            } catch (java.io.FileNotFoundException expected) {
            }
        }
    }
}
