/*
 * Checks that a notification action marked for unlocking, and a direct runBroadcastIntent call,
 * both start ActivityRunIntentWithUnlockedScreen, and that this activity then delivers the inner
 * broadcast. setUp registers a receiver for ACTION_INNER that collects each intent in received.
 * runStartedActivity takes the intent the shadow application recorded as started and checks it
 * names that activity. It then builds the activity from that intent, waits for the activity to
 * finish, and drains the main looper so the broadcast reaches the receiver before the assertions.
 */
package com.fenvolia.common8.activity;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.common8.NotificationInfo.NotificationInfoActionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notification actions that unlock the screen first: their intent is wrapped in
 * ActivityRunIntentWithUnlockedScreen, which runs it once the screen is unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRunIntentWithUnlockedScreenTest {
    /**
     * The action of the wrapped broadcast. The receiver filters on it, and each test limits its
     * inner intent to the app's own package.
     */
    static final String ACTION_INNER = "com.fenvolia.autoshortcut.test.ACTION_INNER";

    private Application app;
    /**
     * Filled by the receiver on the main thread; JUnit makes a new instance, and so a new list,
     * for each test.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Makes starting an activity that does not resolve throw, so the started component has to
        // be a real activity.
        shadowOf(app).checkActivities(true);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(ACTION_INNER), Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void notificationActionWithUnlockRunsItsIntentThroughTheActivity() throws Exception {
        Intent inner = new Intent(ACTION_INNER).setPackage(app.getPackageName()).putExtra("item", "milk");
        // The final true requests the unlock path. runStartedActivity then asserts that sending
        // this action started the activity.
        PendingIntent action = NotificationInfo.getActionPendingIntent(inner, NotificationInfoActionType.BroadcastReceiver, null, true);

        // The user touches the action.
        action.send();

        runStartedActivity();
        // The extra "milk" arriving shows the inner intent was delivered with its extras.
        assertEquals("milk", received.get(0).getStringExtra("item"));
    }

    @Test
    public void runBroadcastIntentFromTheApplicationStartsTheActivityInANewTask() throws Exception {
        // A static call with no activity, so the start comes from the application context.
        ActivityRunIntentWithUnlockedScreen.runBroadcastIntent(new Intent(ACTION_INNER).setPackage(app.getPackageName()));

        // Started from the application context: without FLAG_ACTIVITY_NEW_TASK this throws.
        runStartedActivity();
        // Exactly one delivery: the inner intent ran once.
        assertEquals(1, received.size());
    }

    /** Creates the started ActivityRunIntentWithUnlockedScreen and lets it run the inner intent. */
    private void runStartedActivity() throws InterruptedException {
        // Takes the oldest recorded activity start; null means nothing was started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ActivityRunIntentWithUnlockedScreen.class.getName(), started.getComponent().getClassName());
        // Building from the recorded intent hands the activity the wrapped inner intent.
        ActivityController<ActivityRunIntentWithUnlockedScreen> controller =
                Robolectric.buildActivity(ActivityRunIntentWithUnlockedScreen.class, started).setup();
        // Its thread sends the inner intent, then finishes the activity.
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) Thread.sleep(50);
        // Broadcasts sent from the activity's thread are delivered on the main looper. Draining it
        // here, after up to 100 waits of 50 ms, lets the receiver run.
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
    }
}
