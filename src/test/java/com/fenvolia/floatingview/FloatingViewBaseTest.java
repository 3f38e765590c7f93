/*
 * Checks three things about a FloatingViewBase subclass. With the overlay permission granted, it
 * attaches as a TYPE_APPLICATION_OVERLAY window. HideFloatingViewTask.hide detaches it and then
 * returns. A press that ends in ACTION_CANCEL counts no long click. Bubble records the permission
 * error and counts long clicks. Each test grants the permission through ShadowSettings, shows the
 * view and drains the main looper before inspecting it.
 */
package com.fenvolia.floatingview;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenvolia.common.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A floating view shows as an overlay window once the app may draw over other apps, and
 * HideFloatingViewTask hides it, returning once it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewBaseTest {

    /**
     * A minimal floating view: permissionError and longClicks record the two callbacks the tests
     * check.
     */
    static class Bubble extends FloatingViewBase {
        Exception permissionError;
        int longClicks;

        Bubble(Context context) {
            super(context);
        }

        @Override
        protected void initViews(Context context, LinearLayout linearLayout) {
        }

        @Override
        protected boolean returnToOriginalPosition() {
            return false;
        }

        @Override
        protected boolean shouldDragInX() {
            return true;
        }

        @Override
        protected boolean shouldDragInY() {
            return true;
        }

        @Override
        protected int getLayoutResourceId() {
            return android.R.layout.activity_list_item;
        }

        @Override
        protected boolean dismissOnFlinged() {
            return true;
        }

        @Override
        protected String getActionToReportOnDismiss() {
            return null;
        }

        @Override
        protected void handleFloatingWindowPermissionError(Exception e, Intent allowOverlaysIntent) {
            // Records the error so the test can assert none happened; the intent for granting
            // overlays is ignored.
            permissionError = e;
        }

        @Override
        protected int getYDp() {
            return 100;
        }

        @Override
        protected void onLongClick() {
            // Counted so the cancel test can assert the total stayed at 0.
            longClicks++;
        }
    }

    @Test
    public void showsAsAnOverlayAndHideFloatingViewTaskHidesIt() throws Exception {
        // Makes the shadowed overlay permission read as granted, which hasOverlayPermission then
        // reports.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(FloatingViewBase.hasOverlayPermission());
        Bubble bubble = new Bubble(App.getContext());
        bubble.show();
        // Runs any work show posted to the main looper before the view is checked.
        ShadowLooper.idleMainLooper();
        assertNull(bubble.permissionError);
        assertTrue(bubble.isShown());
        assertTrue(bubble.isAttachedToWindow());
        // The window was added as an application overlay, the type that drawing over other apps
        // requires.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) bubble.getLayoutParams()).type);

        // The task waits for the view to be gone, which happens on the main thread: it runs on another.
        Thread hiding = new Thread(() -> HideFloatingViewTask.hide(App.getContext(), bubble));
        hiding.start();
        // Each pass advances the main looper 100 ms and runs what is due, then waits up to 10 ms
        // for the thread. At most 100 passes cover about 10 s of looper time.
        for (int i = 0; i < 100 && hiding.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            hiding.join(10);
        }
        // Fails if the task never returned within those passes.
        assertFalse("the task returned", hiding.isAlive());
        assertFalse(bubble.isShown());
        assertFalse(bubble.isAttachedToWindow());
    }

    @Test
    public void aPressTheSystemCancelsIsNoLongClick() {
        ShadowSettings.setCanDrawOverlays(true);
        Bubble bubble = new Bubble(App.getContext());
        bubble.show();
        ShadowLooper.idleMainLooper();
        // The view that takes the touches in this test.
        View element = bubble.getScrollElement();
        long down = SystemClock.uptimeMillis();
        // A down at (20, 20), followed 100 ms later by a cancel at the same point.
        element.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        element.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_CANCEL, 20, 20, 0));
        // One second is well past the usual long-press timeout, so a long press still pending from
        // the down would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, bubble.longClicks);
        // Removes the overlay and drains the looper so the window does not remain attached after
        // the test.
        bubble.dismiss();
        ShadowLooper.idleMainLooper();
    }
}
