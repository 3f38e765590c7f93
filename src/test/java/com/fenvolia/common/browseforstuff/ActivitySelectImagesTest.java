/*
 * Drives one blocking call through three screens by hand, because Robolectric records the
 * activities an app starts instead of launching them. selectImages runs on a worker thread while
 * the test thread pumps the main looper. The test catches each started intent, builds that
 * activity from it, and at the end hands ActivitySelectImages's result back to ActivityBlankRx so
 * the worker's call can return. Each stage polls for the previous stage's intent, so the steps
 * must run in this order.
 */
package com.fenvolia.common.browseforstuff;

import android.app.Application;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.reactive.ActivityBlankRx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The multiple-image field (BrowseForFiles): ActivitySelectImages.selectImages opens the image list,
 * started for a result from ActivityBlankRx, and returns the images there when the user taps Done.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectImagesTest {

    @Test
    public void selectImagesReturnsTheImagesOfTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With this on, starting an activity that the manifest does not declare fails, so the test
        // also covers the manifest entries.
        shadowOf(app).checkActivities(true);
        // selectImages waits for the images, so it has to run off the test thread, which must stay
        // free to pump the main looper; the FutureTask keeps its return value or exception for
        // later.
        FutureTask<SelectedImages> call = new FutureTask<>(
                () -> ActivitySelectImages.Companion.selectImages("/sdcard/Pictures/a.png", "/sdcard/Pictures/b.png"));
        new Thread(call).start();

        Intent blankIntent = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), because the start comes from the worker
        // thread at an unknown moment; idling first runs anything it posted to the main looper.
        for (int i = 0; i < 100 && blankIntent == null; i++) {
            ShadowLooper.idleMainLooper();
            blankIntent = shadowOf(app).getNextStartedActivity();
            if (blankIntent == null) Thread.sleep(50);
        }
        assertNotNull("ActivityBlankRx started", blankIntent);
        // setup runs create, start and resume, which is what gets ActivityBlankRx to issue its
        // start-for-result.
        ActivityController<ActivityBlankRx> blank = Robolectric.buildActivity(ActivityBlankRx.class, blankIntent).setup();
        ShadowActivity.IntentForResult request = null;
        // Same 5 s poll, but it reads the starts-for-result recorded on ActivityBlankRx's shadow,
        // since that activity, not the application, starts ActivitySelectImages.
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            request = shadowOf(blank.get()).getNextStartedActivityForResult();
        }
        assertNotNull("ActivitySelectImages started for a result", request);

        // Built from request.intent, so the screen gets whatever selectImages packed into that
        // intent.
        ActivityController<ActivitySelectImages> screen = Robolectric.buildActivity(ActivitySelectImages.class, request.intent).setup();
        // Lets the work the screen posted during setup run before Done is tapped.
        ShadowLooper.idleMainLooper();
        screen.get().findViewById(R.id.buttonDone).performClick();
        // The list model hands the images back from its own thread; the screen then finishes with them.
        for (int i = 0; i < 100 && !screen.get().isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Robolectric does not pass results between activities, so the code and intent the screen
        // set before finishing are handed to ActivityBlankRx by hand; the idle after that runs its
        // result handling.
        ShadowActivity shadowScreen = shadowOf(screen.get());
        shadowOf(blank.get()).receiveResult(request.intent, shadowScreen.getResultCode(), shadowScreen.getResultIntent());
        ShadowLooper.idleMainLooper();

        List<String> paths = new ArrayList<>();
        // Waits at most 10 s; a timeout or a failure inside selectImages throws here and fails the
        // test instead of hanging it.
        for (SelectedImage image : call.get(10, TimeUnit.SECONDS)) paths.add(image.getPath());
        // The paths must come back in the order they were passed.
        assertEquals(Arrays.asList("/sdcard/Pictures/a.png", "/sdcard/Pictures/b.png"), paths);
        // Both lifecycles are ended so neither activity outlives the test.
        screen.pause().stop().destroy();
        blank.pause().stop().destroy();
    }
}
