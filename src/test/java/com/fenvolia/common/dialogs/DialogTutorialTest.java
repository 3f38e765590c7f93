package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DialogTutorial shows each step of a tutorial once, in order: a step shown with Ok moves the
 * stored step on, an error status shows the step again later, and steps past the last show
 * nothing. Offline, so the help page comes from the cache and nothing is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTutorialTest {
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void openActivityOffline() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After
    public void closeActivity() {
        controller.pause().stop().destroy();
    }

    @Test
    public void stepsShowOnceInOrderAndAnErrorRepeatsTheStep() {
        Dialog first = showStep(1, null);
        assertTrue(first instanceof DialogTutorial);
        assertEquals(2, Preferences.getScreenPreferenceInt(activity, "lists", 1));
        first.findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());

        assertSame("step 1 is done", first, showStep(1, null));
        Dialog failed = showStep(2, DialogTutorial.STEP_ERROR);
        assertNotSame(first, failed);
        assertEquals(2, Preferences.getScreenPreferenceInt(activity, "lists", 1));
        Dialog second = showStep(2, null);
        assertNotSame(failed, second);
        assertEquals(3, Preferences.getScreenPreferenceInt(activity, "lists", 1));
        assertSame("past the last step", second, showStep(3, null));
    }

    /** Shows the step of the two-step "lists" tutorial and gives the latest dialog shown. */
    private Dialog showStep(int step, String status) {
        DialogTutorial.show(activity, "lists", 2, step, status);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }
}
