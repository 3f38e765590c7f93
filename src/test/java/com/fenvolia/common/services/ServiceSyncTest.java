/*
 * Defines ShortcutSync, a minimal ServiceSync that only supplies a title and a text, and runs it
 * through Robolectric's service controller. The test checks the static running flag and the
 * foreground notification's id, title and text, and checks that NotificationManager holds that
 * same notification. It then calls the static stop, destroys the service and checks that the flag
 * clears, the foreground state ends and the notification is removed.
 */
package com.fenvolia.common.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sync service runs in the foreground with its notification, and ServiceSync.stop ends it and removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSyncTest {

    /**
     * Supplies the two strings the test later finds as the notification's text and title.
     */
    public static class ShortcutSync extends ServiceSync {
        @Override
        protected String getNotificationText() {
            return "Syncing shortcuts";
        }

        @Override
        protected String getServiceTitle() {
            return "Shortcut sync";
        }
    }

    @Test
    public void runsInTheForegroundWithItsNotificationUntilStopped() {
        ServiceController<ShortcutSync> controller = Robolectric.buildService(ShortcutSync.class).create().startCommand(0, 1);
        ShortcutSync service = controller.get();
        assertTrue(ServiceSync.isServiceRunning());

        ShadowService shadow = shadowOf(service);
        Notification notification = shadow.getLastForegroundNotification();
        // The foreground id is the hash code of the subclass's class name, so each ServiceSync
        // subclass gets its own notification id.
        assertEquals(ShortcutSync.class.getName().hashCode(), shadow.getLastForegroundNotificationId());
        assertEquals("Shortcut sync", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Syncing shortcuts", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // assertSame requires the manager to hold the very object passed to the foreground call,
        // under the same id.
        assertSame(notification, shadowOf(manager()).getNotification(shadow.getLastForegroundNotificationId()));

        // The static stop reaches the running instance, which then stops itself; Robolectric does
        // not destroy a service on stopSelf, so destroy is called by hand.
        ServiceSync.stop();
        assertTrue(shadow.isStoppedBySelf());
        controller.destroy();
        // Checked after destroy: by the time destroy has run, the static flag reads false.
        assertFalse(ServiceSync.isServiceRunning());
        assertTrue(shadow.isForegroundStopped());
        assertNull(shadowOf(manager()).getNotification(shadow.getLastForegroundNotificationId()));
    }

    /**
     * Fetched from the test application on each call.
     */
    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
