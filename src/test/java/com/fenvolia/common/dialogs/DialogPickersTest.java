/*
 * Tests the pickers on a bare Activity. The blocking calls, getDateTime and getTime, run on a
 * CompletableFuture pool thread, while the test thread uses waitForDialog to pump the main looper
 * until the expected dialog shows and then presses or cancels it. The callback variants are driven
 * straight from the test thread and record their answers in a list. waitForDialog is
 * package-visible so that DialogYesNoTest can reuse it.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The value pickers: DialogSeekbar answers the position on Ok, DialogDateTimePicker asks for a
 * date and then a time and answers both, and a cancel reaches neither answer. A cancelled
 * blocking time picker answers null.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogPickersTest {
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void openActivity() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeActivity() {
        controller.pause().stop().destroy();
    }

    @Test
    public void seekbarAnswersThePositionOnOkAndRunsCancel() {
        List<Object> answers = new ArrayList<>();
        // 100 is the starting position, as the next assertion checks; both the answer and the
        // cancel callback append to one list, so its order shows which ran.
        DialogSeekbar.show(activity, "Transparency", "Set transparency level.", 100, answers::add, () -> answers.add("cancelled"));
        // The SeekBar is expected as the first child of the dialog's LinearLayout.
        SeekBar seekBar = (SeekBar) ((LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        assertEquals(100, seekBar.getProgress());
        seekBar.setProgress(40);
        // Ok after moving the bar to 40 must answer 40, not the starting 100.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DialogSeekbar.show(activity, "Transparency", "Set transparency level.", 100, answers::add, () -> answers.add("cancelled"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs any handler posted to the main thread before the list is checked.
        ShadowLooper.idleMainLooper();
        // The first entry is the Ok from the first dialog and the second is the cancel from the
        // second dialog; the answer must arrive as an Integer for equals to match the boxed 40.
        assertEquals(Arrays.asList(40, "cancelled"), answers);
    }

    @Test
    public void dateTimeAnswersThePickedDateAndTimeAndACancelledDateAnswersNothing() throws Exception {
        // getDateTime blocks until both dialogs are answered, so it runs on the common pool rather
        // than the test thread.
        CompletableFuture<DialogDateTimePicker.DateTimeResult> picked =
                CompletableFuture.supplyAsync(() -> DialogDateTimePicker.getDateTime(activity, "Reminder", null));
        DatePickerDialog date = waitForDialog(DatePickerDialog.class);
        // DatePickerDialog months count from zero, so month 2 shows as 03 in the expected text
        // below.
        date.updateDate(2027, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = waitForDialog(TimePickerDialog.class);
        // Hour 9 and minute 5 are expected zero-padded, as 09:05.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2027-03-14 09:05", picked.get(10, TimeUnit.SECONDS).toString());

        List<String> answers = new ArrayList<>();
        // The listener would record any date it were given; after a cancel the list must stay
        // empty.
        DialogDatePicker.getDate(activity, "Reminder", (view, year, month, day) -> answers.add(year + "-" + month + "-" + day));
        // cancel() stands for back or a tap outside, not a button press.
        waitForDialog(DatePickerDialog.class).cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void cancelledBlockingTimePickerAnswersNull() throws Exception {
        CompletableFuture<DialogTimePicker.TimeResult> picked =
                CompletableFuture.supplyAsync(() -> DialogTimePicker.getTime(activity, "Reminder"));
        waitForDialog(TimePickerDialog.class).cancel();
        ShadowLooper.idleMainLooper();
        // A cancelled blocking picker answers null instead of a TimeResult.
        assertNull(picked.get(10, TimeUnit.SECONDS));
    }

    /** The dialogs are posted to the main thread; runs it until the dialog shows (10 s at most). */
    static <T extends Dialog> T waitForDialog(Class<T> type) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Dialog latest = ShadowDialog.getLatestDialog();
            // isInstance also rejects null, and after the date's Ok the DatePickerDialog is still
            // the latest until the time dialog shows, so waiting for TimePickerDialog keeps
            // looping.
            if (type.isInstance(latest) && latest.isShowing()) return type.cast(latest);
            Thread.sleep(50);
        }
        // Fails the test with the name of the dialog type that never appeared.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
