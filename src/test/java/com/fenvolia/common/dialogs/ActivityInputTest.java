package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's text prompt as its own screen: ActivityInput.getInput, called without an activity, opens
 * ActivityInput and returns what the user typed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityInputTest {

    @Test
    public void getInputReturnsTheTypedText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        FutureTask<String> call = new FutureTask<>(() -> ActivityInput.getInput(app, "Shopping", "What to buy?"));
        new Thread(call).start();

        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        assertNotNull("ActivityInput started", started);
        ActivityController<ActivityInput> input = Robolectric.buildActivity(ActivityInput.class, started).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Shopping", shadowOf(dialog).getTitle().toString());
        EditText field = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        field.setText("milk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("milk", call.get(10, TimeUnit.SECONDS));
        input.pause().stop().destroy();
    }
}
