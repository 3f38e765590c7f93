/*
 * Runs the whole round trip of a big-picture notification. servePicture hosts a PNG on a local
 * HTTP server, NotificationInfo fetches and caches it and posts the notification, and
 * waitForNotification polls the shadow NotificationManager until the notification appears. Sending
 * the notification's delete intent yields a service intent, which the test runs through
 * ServiceDeletePicture by hand. The server field is shared with tearDown, which closes it even
 * when the test fails partway.
 */
package com.fenvolia.common.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fenvolia.common.FileImage;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.common.web.LocalHttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The big-picture notification caches its picture, and dismissing the notification deletes that
 * cached picture through ServiceDeletePicture.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceDeletePictureTest {

    /**
     * Set by servePicture; it stays null if the test fails before that call, which is why tearDown
     * checks it.
     */
    private LocalHttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.close();
    }

    @Test
    public void dismissingTheBigPictureNotificationDeletesTheCachedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pictureUrl = servePicture();
        // notifyAutomaticType returns before the notification exists, so the test must wait for it
        // below.
        new NotificationInfo(app).setTitle("Photo").setPictureUrl(pictureUrl).notifyAutomaticType();
        Notification notification = waitForNotification(app);
        // The cache path is derived from the URL's file name, so the same URL that was given to
        // NotificationInfo locates the file it wrote.
        File cached = new File(FileImage.getLocalImagePath(app, FileImage.getUrlFileName(pictureUrl)));
        assertTrue("picture cached", cached.exists());

        // The user dismisses the notification: Android starts the service its delete intent names.
        notification.deleteIntent.send();
        // Robolectric records the start instead of running the service, so the intent is read from
        // the shadow and run explicitly.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceDeletePicture.class.getName(), started.getComponent().getClassName());
        // resolveService returns null unless the manifest declares the service, so this also
        // catches a service that could not be started on a device.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveService(started, 0));
        // The service's whole lifecycle runs synchronously on this thread, so the assertion after
        // it needs no wait.
        Robolectric.buildService(ServiceDeletePicture.class, started).create().startCommand(0, 1).destroy();

        assertFalse("cached picture deleted", cached.exists());
    }

    /** Serves a small PNG from a server on 127.0.0.1 and returns its URL. */
    private String servePicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 ARGB bitmap compressed to PNG gives a small valid image body; PNG is lossless, so
        // the quality of 100 has no effect.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The /photo.png path is mapped to status 200, content type image/png and the PNG bytes.
        server = new LocalHttpServer().answer("/photo.png", 200, "image/png", png.toByteArray());
        return server.url("/photo.png");
    }

    /** The notification is built on a background thread once the picture has downloaded; waits up to 10 s. */
    private static Notification waitForNotification(Context context) throws InterruptedException {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 200 passes of 50 ms give the 10 s limit; each pass first idles the main looper so that
        // work posted there runs.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            List<Notification> all = shadowOf(manager).getAllNotifications();
            // Returns the first notification as soon as any is posted, since the test posts only
            // one.
            if (!all.isEmpty()) return all.get(0);
            Thread.sleep(50);
        }
        // Reached only when 10 s pass without any notification being posted.
        throw new AssertionError("no notification posted");
    }
}
