/*
 * Checks what BroadcastReceiverRunShortcut answers when it is fired with a stored bundle: the
 * result code and %errmsg returned through the ordered broadcast, the activity it starts, and the
 * notifications it posts and where a touch on them leads. storedBundle builds the bundle through
 * IntentAutoShortcut the way the configuration screen does. fire sends the bundle and returns a
 * TaskerResult filled by the broadcast's final receiver. The wait helpers poll for work done on
 * other threads. Before each test, setUp declares the notes activity and makes a start of any
 * undeclared activity throw.
 */
package com.fenvolia.autoshortcut;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvolia.common.genericactions.ActivityGenericActions;
import com.fenvolia.common.genericactions.ServiceGenericActions;
import com.fenvolia.common.tasker.GenericActionShowOverlayPermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Tasker run: Tasker fires the action (ordered FIRE_SETTING broadcast with the bundle the configuration
 * stored) and reads the result code, and %errmsg on failure, from the broadcast's result.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverRunShortcutTest {
    /**
     * These names must match the plug-in host's exactly; the variables bundle is where the
     * receiver puts %errmsg on failure.
     */
    static final String ACTION_FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    // Tasker's plug-in result codes.
    static final int RESULT_CODE_OK = -1;
    static final int RESULT_CODE_FAILED = 2;

    /** The activity a picked shortcut opens: an app installed on the device. */
    static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NewNoteActivity");

    /**
     * The field is reassigned in setUp before every test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shortcut's app is installed: its activity, declared for ACTION_MAIN.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(NOTES);
        // Without this filter, the checkActivities(true) call below would make the shortcut's own
        // start fail.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(NOTES, new IntentFilter(Intent.ACTION_MAIN));
        // As on a device: starting an activity nobody declares throws ActivityNotFoundException.
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void firingStartsTheStoredShortcutInANewTaskAndAnswersOk() {
        // The note extra has to come back on the started intent, which shows the stored URI keeps
        // the shortcut's extras.
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setComponent(NOTES).putExtra("note", "shopping");

        TaskerResult result = fire(storedBundle(shortcut.toUri(0), "Notes: New note"));

        // The assertion message carries %errmsg, so a failure shows the receiver's own reason.
        assertEquals("answer (%errmsg " + result.errorMessage() + ")", RESULT_CODE_OK, result.code);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NOTES, started.getComponent());
        assertEquals("shopping", started.getStringExtra("note"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noStoredShortcutAnswersFailureWithItsMessage() {
        // With both values null, the bundle holds only the blurb and has no shortcut entry.
        TaskerResult result = fire(storedBundle(null, null));

        assertEquals(RESULT_CODE_FAILED, result.code);
        assertEquals("Shortcut not defined", result.errorMessage());
        // A failed run must start nothing; the queue is empty because setUp runs fresh for each
        // test.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shortcutOfAnUninstalledAppAnswersFailureWithItsMessage() {
        // This package is never declared, so with checkActivities on, the start throws, and the
        // receiver has to turn that into the failure code and message.
        Intent shortcut = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.example.gone", "com.example.gone.MainActivity"));

        TaskerResult result = fire(storedBundle(shortcut.toUri(0), "Gone: Main"));

        assertEquals(RESULT_CODE_FAILED, result.code);
        assertEquals("Can't start app from AutoShortcut. Have you uninstalled it?", result.errorMessage());
    }

    @Test
    public void theDeprecationNotificationsActionOpensTheAppThroughServiceGenericActions() throws Exception {
        // The shortcut's own start is drained by the next line, so the later assertions only see
        // what the notification's action starts.
        fire(storedBundle(new Intent(Intent.ACTION_MAIN).setComponent(NOTES).toUri(0), "Notes: New note"));
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // findNotification matches by title, so the constant is the notification's expected title
        // text.
        Notification notification = findNotification(UtilAutoShortcut.AUTO_SHORTCUT_DEPRECATED);
        assertNotNull("deprecation notification posted", notification);
        ShadowPendingIntent action = shadowOf(notification.contentIntent);
        // This notification's touch starts a service, unlike the overlay notice below, which opens
        // an activity.
        assertTrue(action.isServiceIntent());
        assertEquals(ServiceGenericActions.class.getName(), action.getSavedIntent().getComponent().getClassName());

        // The user touches it: Android starts the service, which rebuilds and runs the action.
        notification.contentIntent.send();
        // send() only records the service start; Robolectric does not run the service, so it is
        // built and started by hand from the recorded intent.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceGenericActions.class.getName(), serviceIntent.getComponent().getClassName());
        Robolectric.buildService(ServiceGenericActions.class, serviceIntent).create().startCommand(0, 1);

        // waitForStartedActivity polls because the action runs off the main thread; a null here
        // means nothing was started within the polling window.
        Intent opened = waitForStartedActivity(app);
        assertNotNull("the action opened an activity", opened);
        // The opened activity must be the app's own launcher entry, as the package manager reports
        // it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launcher.getComponent(), opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theOverlayPermissionNoticeRunsItsActionThroughActivityGenericActions() throws Exception {
        // Robolectric's device (SDK 35) hasn't granted drawing over other apps: firing posts the notice.
        fire(storedBundle(new Intent(Intent.ACTION_MAIN).setComponent(NOTES).toUri(0), "Notes: New note"));

        // The notice is found by its title text, polled until it appears or the attempts run out.
        Notification notice = waitForNotification("Android 10 Overlay Permission");
        assertNotNull("overlay permission notice posted", notice);
        ShadowPendingIntent action = shadowOf(notice.contentIntent);
        assertTrue(action.isActivityIntent());
        Intent activityIntent = action.getSavedIntent();
        assertEquals(ActivityGenericActions.class.getName(), activityIntent.getComponent().getClassName());

        // The touch opens ActivityGenericActions, which hands the action to ServiceGenericActions.
        Robolectric.buildActivity(ActivityGenericActions.class, activityIntent).create().destroy();
        // Creating ActivityGenericActions is enough for it to start the service; the activity is
        // destroyed right away.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceGenericActions.class.getName(), serviceIntent.getComponent().getClassName());
        // fromIntent rebuilds the action from the service intent, so the class check shows the
        // action survives the hand-over from activity to service.
        assertEquals(GenericActionShowOverlayPermission.class,
                ServiceGenericActions.fromIntent(serviceIntent).getClass());
    }

    /** The bundle ActivityAutoShortcut returns to Tasker for this shortcut (null: none picked). */
    static Bundle storedBundle(String shortcutIntentUri, String label) {
        // The bundle is taken from an IntentAutoShortcut extra, so it is built by the same code
        // that the configuration screen uses.
        IntentAutoShortcut plugin = new IntentAutoShortcut(RuntimeEnvironment.getApplication());
        // A null argument leaves that value unset, so the bundle has no entry for it.
        if (shortcutIntentUri != null) plugin.setShortcutIntentString(shortcutIntentUri);
        if (label != null) plugin.setShortcutLabel(label);
        plugin.setExtraStringBlurb();
        return plugin.getBundleExtra(EXTRA_BUNDLE);
    }

    /** Sends Tasker's ordered FIRE_SETTING broadcast and collects the result it gets back. */
    static TaskerResult fire(Bundle bundle) {
        Context context = RuntimeEnvironment.getApplication();
        Intent fire = new Intent(ACTION_FIRE_SETTING)
                .setClassName(context, BroadcastReceiverRunShortcut.class.getName())
                .putExtra(EXTRA_BUNDLE, bundle);
        TaskerResult result = new TaskerResult();
        // The anonymous receiver is the final receiver and runs after
        // BroadcastReceiverRunShortcut. The initial RESULT_CANCELED stays in place only if that
        // receiver sets no code.
        context.sendOrderedBroadcast(fire, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                result.code = getResultCode();
                result.extras = getResultExtras(false);
                result.received = true;
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        // Delivery waits for the main looper, so idling it here runs both receivers before the
        // result is read.
        ShadowLooper.idleMainLooper();
        // If the final receiver never ran, the code and extras would be defaults, so the test
        // fails here instead of comparing them.
        assertTrue("Tasker got the broadcast's result", result.received);
        return result;
    }

    /**
     * Returns the first posted notification whose title, compared as a string, equals the given
     * text, or null when there is none.
     */
    static Notification findNotification(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            CharSequence notificationTitle = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (notificationTitle != null && title.equals(notificationTitle.toString())) return notification;
        }
        return null;
    }

    /** The overlay notice is posted from a background thread (notifyAutomaticType()); waits up to 10 s for it. */
    static Notification waitForNotification(String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Notification notification = findNotification(title);
            if (notification != null) return notification;
            Thread.sleep(100);
        }
        return null;
    }

    /** ServiceGenericActions runs its action on its own worker thread; waits up to 10 s for it. */
    static Intent waitForStartedActivity(Application app) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // The main looper is idled each round, so work the worker thread posts back to the
            // main thread runs before the queue is checked.
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * The final receiver fills these fields; received stays false if it never ran.
     */
    static class TaskerResult {
        boolean received;
        int code;
        Bundle extras;

        /**
         * Returns null when there are no result extras or no variables bundle, as on success.
         */
        String errorMessage() {
            Bundle variables = extras == null ? null : extras.getBundle(EXTRA_VARIABLES);
            return variables == null ? null : variables.getString("%errmsg");
        }
    }
}
