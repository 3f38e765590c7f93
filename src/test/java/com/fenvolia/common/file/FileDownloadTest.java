/*
 * Each test starts its own LocalHttpServer, registers canned answers by path, and calls
 * FileDownload's Rx methods, blocking with blockingGet so results and errors come out on the test
 * thread. The server records every request, which lets a test check that nothing was fetched. The
 * storage tests set WRITE_EXTERNAL_STORAGE through the application's shadow before calling
 * getFile, and read the notice through the shadow NotificationManager.
 */
package com.fenvolia.common.file;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.fenvolia.common.web.LocalHttpServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads through FileDownload from a local server: a picture and a JSON object from their URLs,
 * a missing one as FileNotFoundException, a file to storage refused without the storage
 * permission, with the notice asking for it, and a local file saved onto itself left whole.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    /**
     * A fresh server for each test, closed in tearDown.
     */
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private FileDownloadArgs argsFor(String path) {
        // Only the URL is set; the nulls leave the other download options empty.
        return new FileDownloadArgs(new FileToDownloadPath(server.url(path), null, null), null, null);
    }

    @Test
    public void imageAndJsonObjectFromUrls() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG encoded with ImageIO, so the width and height checks prove the bytes were
        // decoded into a Bitmap and not just received.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // answer returns the server, so the answers can be chained.
        server.answer("/logo.png", 200, "image/png", png.toByteArray())
                .answer("/settings.json", 200, "application/json", "{\"name\":\"kitchen\",\"count\":2}");

        // blockingGet waits on this thread for the download's result.
        Bitmap bitmap = new FileDownload().getBitmap(argsFor("/logo.png")).blockingGet();
        JsonObject settings = new FileDownload().getObject(argsFor("/settings.json"), JsonObject.class).blockingGet();

        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals("kitchen", settings.get("name").getAsString());
        assertEquals(2, settings.get("count").getAsInt());
    }

    @Test
    public void missingUrlGivesFileNotFoundAndLogsTheServersAnswer() {
        server.answer("/gone.json", 404, "text/plain", "not here");

        try {
            // RxJava's blockingGet rethrows a checked exception wrapped in a RuntimeException, so
            // the FileNotFoundException is the cause.
            new FileDownload().getObject(argsFor("/gone.json"), JsonObject.class).blockingGet();
            fail("a missing file was read");
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof FileNotFoundException);
        }
        boolean logged = false;
        // The expected log line carries the server's own body text from the 404 answer.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APPLOG"))
            logged |= item.msg.equals("Error-Error opening stream: not here");
        assertTrue("error logged", logged);
    }

    @Test
    public void fileWithoutStoragePermissionFailsAndAsksForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Denying the permission is what getFile must refuse.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.answer("/report.pdf", 200, "application/pdf", "%PDF");

        try {
            // The LocalFileInfo here names only a folder.
            new FileDownload().getFile(new FileDownloadArgsFile(new LocalFileInfo("Download"),
                    new FileToDownloadPath(server.url("/report.pdf"), null, null), null, null)).blockingGet();
            fail("downloaded without the permission");
        } catch (RuntimeException e) {
            assertEquals("Need file write permission", e.getMessage());
        }
        // The notice is posted from a background thread.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to about 10 s, 100 ms apart.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) Thread.sleep(100);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Need WRITE_EXTERNAL_STORAGE permission", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // An empty request list shows that the permission is checked before anything is
        // downloaded.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void localFileGivenAsFileUriOntoItselfKeepsItsContent() throws Exception {
        // Granting the permission lets the write through, so only the copy onto itself is under
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file sits in the Download folder of external storage, the same folder and name given
        // to LocalFileInfo below, so the source and the target are one file.
        File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "milk, eggs".getBytes("UTF-8"));

        new FileDownload().getFile(new FileDownloadArgsFile(new LocalFileInfo("notes.txt", "Download"),
                new FileToDownloadPath("file://" + notes.getAbsolutePath(), null, null), null, null)).blockingGet();

        // The content must survive being copied onto itself, so it has not been truncated or
        // emptied.
        assertEquals("milk, eggs", new String(Files.readAllBytes(notes.toPath()), "UTF-8"));
    }
}
