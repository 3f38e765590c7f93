/*
 * One Robolectric test opens ActivityMain under the app's own App class. It checks that the
 * deprecation dialog is shown and that the app stays lite, then checks that its full-version
 * preference starts the purchase screen.
 */
package com.fenvolia.autoshortcut;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.common.billing.ActivityBuyFullVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void opensWithTheDeprecationDialogAndStaysLite() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        // Idle so a dialog posted during start-up has been shown before it is looked up.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(UtilAutoShortcut.AUTO_SHORTCUT_DEPRECATED, shadowOf(dialog).getTitle().toString());
        // Only part of the message is matched, so the rest of its wording can change.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("fully integrated into Tasker"));

        // The hub hasn't answered: the app is lite, and its unlock opens the purchase screen.
        assertTrue(activity.isLite());
        Preference fullVersion = activity.findPreference(activity.getString(R.string.config_full_version));
        assertNotNull(fullVersion);
        // The click listener is called directly, without a visible preference list to tap.
        fullVersion.getOnPreferenceClickListener().onPreferenceClick(fullVersion);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBuyFullVersion.class.getName(), started.getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
