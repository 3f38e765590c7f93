/*
 * Each test gets its blank activity in the same way: the request is subscribed first, and
 * Robolectric records the activity start instead of running it. The activity is then built from
 * that recorded intent and taken from the Single's value. Tests subscribe to a dialog through
 * show. They then act on the newest AlertDialog with click, back or pick, each of which idles the
 * main looper so the answer reaches the TestObserver. After every test the activity is driven
 * through pause, stop and destroy.
 */
package com.fenvolia.reactive.rx.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvolia.common.R;
import com.fenvolia.common.dialogs.DialogMultiChoiceEntry;
import com.fenvolia.common.dialogs.list.DialogListItem;
import com.fenvolia.reactive.ActivityBlankRx;
import com.fenvolia.reactive.rx.exception.ExceptionEmptyDialogResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DialogRx dialogs as library code uses them: each shows on the blank activity that
 * ActivityBlankRx hands out, answers what the user picked, and a cancel ends the Single with
 * ExceptionEmptyDialogResult.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogRxTest {
    /**
     * Holds the blank activity's lifecycle from openBlankActivity until closeBlankActivity ends
     * it.
     */
    private ActivityController<ActivityBlankRx> controller;
    private ActivityBlankRx activity;

    @Before
    public void openBlankActivity() {
        // Subscribed before the activity exists, so the request is pending when setup() creates
        // the activity and can be answered by it.
        TestObserver<ActivityBlankRx> created = ActivityBlankRx.get().test();
        // The intent that get() passed to startActivity. Building the activity from it makes it
        // the one this request waits for.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(ActivityBlankRx.class, started).setup();
        // assertValueCount(1) makes setup fail when creating the activity did not answer the
        // request.
        activity = created.assertValueCount(1).values().get(0);
    }

    @After
    public void closeBlankActivity() {
        // Runs the remaining lifecycle steps in order, so the activity does not outlive the test
        // that built it.
        controller.pause().stop().destroy();
    }

    @Test
    public void buttonDialogsAnswerTheirButtonAndCancel() {
        // On okCancel the positive button answers true, while the negative button below ends the
        // Single with an error rather than false.
        TestObserver<Boolean> ok = show(DialogRx.okCancel(activity, "Delete", "Delete the list?"));
        assertEquals("Delete the list?", shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        ok.assertValue(true);
        TestObserver<Boolean> okCancelled = show(DialogRx.okCancel(activity, "Delete", "Delete the list?"));
        click(DialogInterface.BUTTON_NEGATIVE);
        okCancelled.assertError(ExceptionEmptyDialogResult.class);

        TestObserver<Boolean> no = show(DialogRx.yesNo(activity, "Unlock Required", "Unlock now?"));
        // On yesNo the negative button is an answer, false, unlike okCancel's negative button.
        // Only back cancels it.
        click(DialogInterface.BUTTON_NEGATIVE);
        no.assertValue(false);
        TestObserver<Boolean> yesNoBack = show(DialogRx.yesNo(activity, "Unlock Required", "Unlock now?"));
        back();
        yesNoBack.assertError(ExceptionEmptyDialogResult.class);

        TestObserver<Boolean> replace = show(DialogRx.twoChoices(activity, "Files", "Add or replace?", "Add", "Replace"));
        // The second label goes on the negative button, and clicking that button answers false.
        assertEquals("Replace", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        replace.assertValue(false);
        TestObserver<Boolean> twoBack = show(DialogRx.twoChoices(activity, "Files", "Add or replace?", "Add", "Replace"));
        back();
        twoBack.assertError(ExceptionEmptyDialogResult.class);

        TestObserver<DialogRx.ThreeChoices> third = show(DialogRx.threeChoices(activity, "Ads", "Choose", "Yes", "No", "Later"));
        // The neutral button carries the third label and answers ThreeChoices.three.
        click(DialogInterface.BUTTON_NEUTRAL);
        third.assertValue(DialogRx.ThreeChoices.three);
        TestObserver<DialogRx.ThreeChoices> threeBack = show(DialogRx.threeChoices(activity, "Ads", "Choose", "Yes", "No", "Later"));
        back();
        threeBack.assertError(ExceptionEmptyDialogResult.class);
    }

    @Test
    public void inputAnswersTheTypedTextAndCancels() {
        TestObserver<String> typed = show(DialogRx.input(activity, "Name", "Name the list", "List 1"));
        // Expects the dialog's custom view to be a LinearLayout whose first child is the EditText.
        // Another layout makes this cast fail.
        EditText field = (EditText) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0);
        assertEquals("List 1", field.getText().toString());
        field.setText("Groceries");
        click(DialogInterface.BUTTON_POSITIVE);
        typed.assertValue("Groceries");

        // A null initial text must still show a dialog that can be cancelled.
        TestObserver<String> cancelled = show(DialogRx.input(activity, "Name", "Name the list", null));
        click(DialogInterface.BUTTON_NEGATIVE);
        cancelled.assertError(ExceptionEmptyDialogResult.class);
    }

    @Test
    public void multiChoiceAnswersTheTickedItemsInTheirOrderAndCancels() {
        ArrayList<String> days = new ArrayList<>(Arrays.asList("Mon", "Tue", "Wed"));
        TestObserver<ArrayList<String>> ticked = show(DialogRx.multiChoice(activity, "Days", days, day -> new DialogMultiChoiceEntry(day, day, false)));
        // Wed is ticked before Mon, yet the answer below is Mon then Wed, so the result follows
        // list order, not tick order.
        shadowOf(dialog()).clickOnItem(2);
        shadowOf(dialog()).clickOnItem(0);
        click(DialogInterface.BUTTON_POSITIVE);
        ticked.assertValue(new ArrayList<>(Arrays.asList("Mon", "Wed")));

        TestObserver<ArrayList<String>> cancelled = show(DialogRx.multiChoice(activity, "Days", days, day -> new DialogMultiChoiceEntry(day, day, false)));
        back();
        cancelled.assertError(ExceptionEmptyDialogResult.class);
    }

    @Test
    public void multiChoiceOfNoItemsIsCancelled() {
        // No show() and no looper idling: the error is asserted straight after subscribing, so an
        // empty list ends the Single without any dialog.
        DialogRx.multiChoice(activity, "Days", new ArrayList<String>(), day -> new DialogMultiChoiceEntry(day, day, false))
                .test().assertError(ExceptionEmptyDialogResult.class);
    }

    @Test
    public void singleChoiceListAnswersThePickedItemAndCancels() {
        List<String> lists = Arrays.asList("Home", "Work", "Gym");
        TestObserver<String> picked = show(DialogRx.singleChoice(activity, "Choose a list", false, lists, DialogListItem::new));
        // Position 1 of Home, Work, Gym answers "Work".
        pick(1);
        picked.assertValue("Work");

        TestObserver<String> cancelled = show(DialogRx.singleChoice(activity, "Choose a list", false, lists, DialogListItem::new));
        back();
        cancelled.assertError(ExceptionEmptyDialogResult.class);
    }

    @Test
    public void gridAnswersThePickedItemAndCancels() {
        List<String> apps = Arrays.asList("Camera", "Clock", "Maps");
        TestObserver<String> picked = show(DialogRx.grid(activity, new DialogRx.GridArgs<>("Select App", apps, DialogListItem::new)));
        pick(2);
        picked.assertValue("Maps");

        TestObserver<String> cancelled = show(DialogRx.grid(activity, new DialogRx.GridArgs<>("Select App", apps, DialogListItem::new)));
        // The grid is cancelled through its negative button rather than back.
        click(DialogInterface.BUTTON_NEGATIVE);
        cancelled.assertError(ExceptionEmptyDialogResult.class);
    }

    /** Subscribes and lets the main thread build and show the dialog. */
    private static <T> TestObserver<T> show(Single<T> dialog) {
        TestObserver<T> observer = dialog.test();
        // Runs the tasks posted to the main thread. Without this the dialog may not be shown yet,
        // and dialog() would return an earlier one.
        ShadowLooper.idleMainLooper();
        return observer;
    }

    private static AlertDialog dialog() {
        // Every helper acts on the most recently shown dialog, so a test must show each dialog
        // before touching it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        // The click alone may leave the answer queued on the main thread. Idling after it delivers
        // that answer to the observer.
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Back or a tap outside: the dialog is cancelled. */
    private static void back() {
        // cancel() takes the same cancel path as back or a tap outside, which the tests expect to
        // end the Single with ExceptionEmptyDialogResult.
        dialog().cancel();
        ShadowLooper.idleMainLooper();
    }

    /** Taps an item of the list or grid that DialogListBase shows. */
    private static void pick(int position) {
        AbsListView items = dialog().findViewById(R.id.listView);
        // Passes no row view and uses the position as the item id, so the dialog's item listener
        // must rely only on the position.
        items.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }
}
