/*
 * Calls DialogNewVersion.show on a bare Activity that is built fresh for each test, and fakes an
 * update by storing a "util_last_version" screen preference one below the current version code.
 * After each call the test reads the latest AlertDialog Robolectric recorded, so a latest dialog
 * that stays the same shows that no new dialog opened.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DialogNewVersion: nothing on the first start, the "updated" dialog once after the version code
 * changes, and its "What's new" opens the changelog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogNewVersionTest {
    /**
     * Created in openActivity and destroyed in closeActivity, so each test starts with an empty
     * preference state on a new activity.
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
    public void showsOnceAfterAnUpdateAndOpensTheChangelog() {
        DialogNewVersion.show(activity);
        // A null here means no AlertDialog at all has been created yet in this test.
        assertNull("first start", ShadowAlertDialog.getLatestAlertDialog());

        // Stores a version one older than the running one, for example 11 when the current code is
        // 12, which is what the show below treats as an update.
        Preferences.setScreenPreference(activity, "util_last_version", Util.getCurrentVersion(activity) - 1);
        DialogNewVersion.show(activity);
        AlertDialog updated = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Updated!", shadowOf(updated).getTitle().toString());
        assertEquals(Util.getCurrentAppName() + " has been updated.", shadowOf(updated).getMessage().toString());
        // The negative button is the one that leads to the changelog, as the next assertions show.
        updated.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the click's main-thread work run before the next dialog is read.
        ShadowLooper.idleMainLooper();

        AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
        // The changelog dialog's custom view is a WebView; checking only the end of the URL keeps
        // the test free of the host part.
        WebView page = (WebView) shadowOf(changelog).getView();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/changelog#latest"));
        DialogNewVersion.show(activity);
        // assertSame proves the third show opened nothing, because the stored version has caught
        // up with the current one.
        assertSame("same version", changelog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
