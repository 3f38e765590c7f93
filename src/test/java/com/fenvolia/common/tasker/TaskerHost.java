package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.fenvolia.common.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Tasker's side of the plug-in protocol, for the tests of the library's Tasker bases: opens a
 * configuration screen for a new action and accepts it, and sends the ordered fire and query
 * broadcasts to a receiver registered here (the bases' subclasses live in the tests, not in the
 * manifest), collecting the answer.
 */
public class TaskerHost {
    public static final String ACTION_EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    public static final String ACTION_FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    public static final String ACTION_QUERY_CONDITION = "com.twofortyfouram.locale.intent.action.QUERY_CONDITION";
    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    public static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    public static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    public static final int RESULT_OK = -1, RESULT_FAILED = 2, RESULT_PENDING = 3;

    /** Opens the configuration screen as Tasker does for a new action: EDIT with an empty bundle. */
    public static <T extends Activity> ActivityController<T> editNew(Class<T> screen) {
        Intent edit = new Intent(ACTION_EDIT_SETTING).setClass(RuntimeEnvironment.getApplication(), screen)
                .putExtra(EXTRA_BUNDLE, new Bundle());
        ActivityController<T> controller = Robolectric.buildActivity(screen, edit).setup();
        idle();
        return controller;
    }

    /** Touches the screen's accept item, ends the screen and returns what Tasker gets back. */
    public static Intent accept(ActivityController<? extends Activity> controller) {
        Activity screen = controller.get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.config_accept));
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        controller.pause().stop().destroy();
        return shadowOf(screen).getResultIntent();
    }

    /** Sends Tasker's ordered broadcast with the stored bundle to the receiver; returns its answer. */
    public static Answer send(BroadcastReceiver receiver, String action, Bundle bundle, Intent extras) {
        Context context = RuntimeEnvironment.getApplication();
        // Android gives an explicit broadcast to the named receiver alone; Robolectric also to every
        // receiver whose filter takes the action (such as the app's own FIRE_SETTING receiver).
        for (ShadowApplication.Wrapper other : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (other.intentFilter.matchAction(action)) context.unregisterReceiver(other.broadcastReceiver);
        context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        Intent intent = new Intent(action).setClassName(context, receiver.getClass().getName());
        if (extras != null) intent.putExtras(extras);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        Answer answer = new Answer();
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                answer.code = getResultCode();
                Bundle result = getResultExtras(false);
                answer.variables = result == null ? null : result.getBundle(EXTRA_VARIABLES);
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        idle();
        context.unregisterReceiver(receiver);
        return answer;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result code of a broadcast and the variables it sets. */
    public static class Answer {
        public int code;
        public Bundle variables;

        public String variable(String name) {
            return variables == null ? null : variables.getString(name);
        }
    }
}
