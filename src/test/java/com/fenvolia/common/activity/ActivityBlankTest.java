/*
 * Each blocking dialog call waits for the user, so it runs on a background thread while the test
 * thread drives the main looper. startBlank waits for the call to start ActivityBlank and then
 * creates it. waitForDialog waits for the dialog that follows. The test clicks in the dialog and
 * reads the answer from the call's FutureTask. The order matters: the call must be running before
 * startBlank looks for the started intent, and the dialog appears only after the activity exists.
 */
package com.fenvolia.common.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvolia.common.dialogs.DialogInput;
import com.fenvolia.common.dialogs.DialogSingleChoice;
import com.fenvolia.common.dialogs.DialogSingleChoiceEntries;
import com.fenvolia.common.dialogs.DialogSingleChoiceEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's blocking dialogs called without an activity (from a service, a receiver, Tasker's run):
 * ActivityBlank is started to host the dialog, and the call returns what the user picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBlankTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As on a device: starting an activity nobody declares throws ActivityNotFoundException.
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void dialogInputReturnsTheTypedTextOrAnEmptyField() throws Exception {
        // The empty case checks that an emptied field returns "" rather than null.
        assertEquals("milk", typeIntoDialogInput("milk"));
        assertEquals("", typeIntoDialogInput(""));
    }

    @Test
    public void dialogSingleChoiceReturnsTheTappedEntry() throws Exception {
        DialogSingleChoiceEntries entries = new DialogSingleChoiceEntries();
        entries.add(new DialogSingleChoiceEntry("apples", "Apples"));
        entries.add(new DialogSingleChoiceEntry("pears", "Pears"));
        // show blocks until a choice is made, so it runs off the test thread. Entries keep
        // insertion order, which makes index 1 the pears entry.
        FutureTask<DialogSingleChoiceEntry> call = callInBackground(() -> DialogSingleChoice.show(app, "Fruit", entries));
        ActivityController<ActivityBlank> blank = startBlank();

        shadowOf(waitForDialog()).clickOnItem(1);

        // The ten-second limit makes a call that never returns fail the test instead of hanging
        // it.
        assertEquals("pears", call.get(10, TimeUnit.SECONDS).getId());
        blank.pause().stop().destroy();
    }

    private String typeIntoDialogInput(String typed) throws Exception {
        FutureTask<String> call = callInBackground(() -> DialogInput.show(app, "Shopping", "What to buy?"));
        ActivityController<ActivityBlank> blank = startBlank();

        AlertDialog dialog = waitForDialog();
        // The dialog's view is a layout whose first child is the input field.
        EditText field = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        field.setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted on the main looper before the test waits on the answer.
        ShadowLooper.idleMainLooper();

        String result = call.get(10, TimeUnit.SECONDS);
        blank.pause().stop().destroy();
        return result;
    }

    /**
     * Starts the callable on a new thread and returns at once. get on the task waits for the
     * result and rethrows any exception wrapped in ExecutionException.
     */
    private static <T> FutureTask<T> callInBackground(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        new Thread(task).start();
        return task;
    }

    /** Drives the main looper until the dialog call has started ActivityBlank, and creates that activity. */
    private ActivityController<ActivityBlank> startBlank() throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about five seconds), because the background call may
        // not have started the activity yet. Each pass idles the looper first so posted work can
        // run.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        assertNotNull("ActivityBlank started", started);
        // The intent must name ActivityBlank. It is then used to build the activity, so the
        // activity receives the call's extras.
        assertEquals(ActivityBlank.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityBlank.class, started).setup();
    }

    /** The dialog is shown from the main looper once ActivityBlank has reported itself. */
    private static AlertDialog waitForDialog() throws InterruptedException {
        // Same five-second polling. A dialog may exist before it is showing, so both conditions
        // are checked.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog shown");
    }
}
