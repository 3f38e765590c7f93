/*
 * Each test calls getInput on a worker thread, builds the ActivityInput that call started, finds
 * its AlertDialog and answers it. The worker's FutureTask is the only way back, so a get with a
 * timeout is what proves an answer arrived. startGetInput must run before nextStarted, and
 * nextStarted before the activity is built. The rotation test also listens for
 * ActivityInput.ACTION_DONE after the answer, to show that destroying the screen sends no second
 * report.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvolia.common.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's text prompt as its own screen: ActivityInput.getInput, called without an activity, opens
 * ActivityInput and returns what the user typed, also when the screen is rotated while it waits;
 * the screen reports once.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityInputTest {

    @Test
    public void getInputReturnsTheTypedText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FutureTask<String> call = startGetInput(app);
        ActivityController<ActivityInput> input = Robolectric.buildActivity(ActivityInput.class, nextStarted(app)).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is getInput's second argument.
        assertEquals("Shopping", shadowOf(dialog).getTitle().toString());
        type(dialog, "milk");

        assertEquals("milk", call.get(10, TimeUnit.SECONDS));
        input.pause().stop().destroy();
    }

    @Test
    public void rotationKeepsWaitingAndTheScreenReportsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FutureTask<String> call = startGetInput(app);
        ActivityController<ActivityInput> input = Robolectric.buildActivity(ActivityInput.class, nextStarted(app)).setup();
        // Copies the current configuration and changes only the orientation; configurationChange
        // passes it through the controller, which recreates the activity unless the activity
        // declares that it handles the change.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        input.configurationChange(landscape);
        ShadowLooper.idleMainLooper();
        // Gives the worker 300 ms in which an early answer would complete the call; isDone still
        // being false shows the rotation did not answer.
        Thread.sleep(300);
        assertFalse("answered at the rotation", call.isDone());

        // Answers through the latest dialog, the one shown after the rotation.
        type(ShadowAlertDialog.getLatestAlertDialog(), "milk");
        assertEquals("milk", call.get(10, TimeUnit.SECONDS));

        CountDownLatch another = new CountDownLatch(1);
        // Subscribing only after the first answer means the latch counts only reports sent later,
        // here at destroy.
        Util.subscribeToAction(app, ActivityInput.ACTION_DONE, extras -> another.countDown());
        input.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // await returning false after 500 ms means no further ACTION_DONE came.
        assertFalse("a second report at destroy", another.await(500, TimeUnit.MILLISECONDS));
    }

    private static FutureTask<String> startGetInput(Application app) {
        // Starts fail for activities that the manifest does not declare.
        shadowOf(app).checkActivities(true);
        FutureTask<String> call = new FutureTask<>(() -> ActivityInput.getInput(app, "Shopping", "What to buy?"));
        new Thread(call).start();
        return call;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round in case
     * the start was posted there; the test fails if nothing started.
     */
    private static Intent nextStarted(Application app) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        assertNotNull("ActivityInput started", started);
        return started;
    }

    private static void type(AlertDialog dialog, String text) {
        // Depends on the EditText being the first child of the dialog's custom view; a different
        // layout breaks this cast.
        EditText field = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's main-thread work before the caller checks the answer.
        ShadowLooper.idleMainLooper();
    }
}
