/*
 * Runs the blocking DialogYesNo.show on a pool thread, cancels its AlertDialog once
 * DialogPickersTest.waitForDialog sees it showing, and expects false as the answer.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The blocking yes/no question: back or a tap outside answers No.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogYesNoTest {
    /**
     * Built before and destroyed after each test, so each test gets its own activity.
     */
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
    public void cancelledBlockingQuestionAnswersNo() throws Exception {
        // show blocks until answered, so it runs on the common pool while the test thread pumps
        // the main looper.
        CompletableFuture<Boolean> answer = CompletableFuture.supplyAsync(() -> DialogYesNo.show(activity, "Unlock Required", "Unlock now?"));
        // A cancel stands for back or a tap outside, not the No button.
        DialogPickersTest.waitForDialog(AlertDialog.class).cancel();
        ShadowLooper.idleMainLooper();
        // Comparing with false boxes it to a Boolean, so a null answer fails as well.
        assertEquals(false, answer.get(10, TimeUnit.SECONDS));
    }
}
