/*
 * Runs a minimal subclass of ActivityAd through its life under Robolectric. The stored list of
 * other plug-ins fills the header, and Ok forwards the opening intent to the configuration screen
 * for a result. That screen's answer is then set as the activity's own result before it finishes.
 * The preference must be written before setup, because the header is checked right after it.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen before a plug-in's own one runs its main function at once, and on Ok forwards the intent it
 * was opened with to the plug-in's screen, handing back what that screen answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAdTest {
    /**
     * The action the caller opens the screen with. The forwarded intent must keep it.
     */
    static final String EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    /**
     * Class name returned by getActivityToCall and compared with the forwarded intent's component.
     */
    static final String CONFIGURATION_SCREEN = "com.fenvolia.autoshortcut.ActivityAutoShortcut";

    /**
     * Overrides only what the test needs: ads shown, a target screen, and a flag that records the
     * main function ran.
     */
    public static class PluginAd extends ActivityAd {
        boolean mainFunctionRan;

        @Override
        protected boolean showAds() {
            return true;
        }

        @Override
        protected String getActivityToCall() {
            return CONFIGURATION_SCREEN;
        }

        @Override
        protected void executeMainActivityFunction() {
            mainFunctionRan = true;
        }

        /** The list stays the one stored: the test reaches no address that the code names. */
        @Override
        public void getAdsFromWeb() {
        }
    }

    @Test
    public void runsTheMainFunctionAndForwardsOnOk() {
        // An empty ads array with a header. The stored JSON alone decides the header text, since
        // getAdsFromWeb does nothing here.
        Preferences.setScreenPreference(RuntimeEnvironment.getApplication(), "adsjsonpref", "{\"header\": \"Other plug-ins\", \"ads\": []}");
        Intent edit = new Intent(EDIT_SETTING).putExtra("blurb", "Notes: New note");
        ActivityController<PluginAd> controller = Robolectric.buildActivity(PluginAd.class, edit).setup();
        PluginAd activity = controller.get();
        assertTrue(activity.mainFunctionRan);
        assertEquals("Other plug-ins", ((TextView) activity.findViewById(R.id.textViewHeader)).getText().toString());

        activity.findViewById(R.id.buttonOk).performClick();
        // Ok starts the target for a result with REQUEST_FORWARDED, which lets that answer be told
        // apart from other requests when it returns.
        ShadowActivity.IntentForResult forwarded = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityAd.REQUEST_FORWARDED, forwarded.requestCode);
        assertEquals(CONFIGURATION_SCREEN, forwarded.intent.getComponent().getClassName());
        assertEquals(EDIT_SETTING, forwarded.intent.getAction());
        assertEquals("Notes: New note", forwarded.intent.getStringExtra("blurb"));

        // The configuration screen's answer goes back to the caller.
        Intent answer = new Intent().putExtra("blurb", "Mail: Compose");
        // RESULT_OK for the forwarded request makes the activity take that answer as its own
        // result and finish.
        shadowOf(activity).receiveResult(forwarded.intent, Activity.RESULT_OK, answer);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Mail: Compose", shadowOf(activity).getResultIntent().getStringExtra("blurb"));
        controller.pause().stop().destroy();
    }
}
