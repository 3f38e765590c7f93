/*
 * Drives ActivityVibrationPattern through clicks and typed text and reads the result it sets. The
 * first test opens it as BrowseForVibration does: from a caller activity, using the intent that
 * call starts. It then checks the preview's refusal and the returned pattern. The second test
 * opens the screen directly and checks how a touch on the pattern area extends a typed pattern.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenvolia.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vibration pattern screen a Tasker configuration opens (BrowseForVibration): it returns the
 * pattern typed in, and its preview refuses an invalid one.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityVibrationPatternTest {

    @Test
    public void returnsTheTypedPatternAndItsPreviewRefusesAnInvalidOne() {
        // Starting an undeclared activity now throws, so BrowseForVibration's start succeeds only
        // for a declared screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        // Starts the pattern screen for a result from the caller. The started intent is taken
        // below and reused to build the screen.
        BrowseForVibration.showPickColorDialog(caller.get(), 7);
        ShadowActivity.IntentForResult request = shadowOf(caller.get()).getNextStartedActivityForResult();
        ActivityController<ActivityVibrationPattern> controller =
                Robolectric.buildActivity(ActivityVibrationPattern.class, request.intent).setup();
        ActivityVibrationPattern screen = controller.get();

        // Switches modes before the field is typed into.
        screen.findViewById(R.id.button_manual_auto).performClick();
        EditText typed = screen.findViewById(R.id.manual_pattern);
        // abc is not a number, so the preview refuses the pattern and shows a toast instead of
        // vibrating. Idling the looper lets the toast be posted.
        typed.setText("0,abc");
        screen.findViewById(R.id.button_preview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Vibration pattern is invalid", ShadowToast.getTextOfLatestToast());

        // Four comma-separated numbers form a valid pattern, which comes back unchanged under
        // EXTRA_PATTERN.
        typed.setText("0,300,200,100");
        screen.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("0,300,200,100", shadowOf(screen).getResultIntent().getStringExtra(ActivityVibrationPattern.EXTRA_PATTERN));
        controller.pause().stop().destroy();
        caller.pause().stop().destroy();
    }

    @Test
    public void aTouchAfterTypedTextStartsANewNumber() {
        ActivityController<ActivityVibrationPattern> controller = Robolectric.buildActivity(ActivityVibrationPattern.class).setup();
        ActivityVibrationPattern screen = controller.get();

        screen.findViewById(R.id.button_manual_auto).performClick();
        ((EditText) screen.findViewById(R.id.manual_pattern)).setText("0,300");
        // The second click leaves manual mode with 0,300 kept. After the touch, the assertion
        // checks only the prefix: 0,300 followed by a new 0 entry.
        screen.findViewById(R.id.button_manual_auto).performClick();
        screen.findViewById(R.id.text_pattern).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        screen.findViewById(R.id.text_pattern).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        screen.findViewById(R.id.button_ok).performClick();

        String pattern = shadowOf(screen).getResultIntent().getStringExtra(ActivityVibrationPattern.EXTRA_PATTERN);
        assertTrue(pattern, pattern.startsWith("0,300,0,"));
        controller.pause().stop().destroy();
    }
}
