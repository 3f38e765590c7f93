/*
 * Runs a plugin action inside an activity that can show UI, then closes. onCreate builds the
 * plugin object from the launching intent through a factory created on first use, attaches a
 * completion callback and fires the action. The callback finishes the activity and passes the
 * result to ServiceLongRunningTaskerAction.signalFinish. A flag in the saved state stops a
 * recreated instance from firing again, and resume and activity-result events are forwarded to the
 * plugin object.
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.action.Action;
import com.fenvolia.common8.Api;

public abstract class ActivityLongRunningTaskerAction extends Activity {
    protected Context context;
    protected IntentTaskerActionPlugin taskerIntent;
    private IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory;
    private Intent originalIntent;
    private static final String hasDoneAction = "HAS_DONE_ACTION";

    protected abstract IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Sets the window dim to zero so what lies behind this activity is not darkened; this runs
        // only when Api.isMin(16) holds.
        if (Api.isMin(16)) {
            getWindow().setDimAmount(0);
        }
        originalIntent = getIntent();
        taskerIntent = instantiateTaskerIntent(originalIntent);
        Action<ActionFireResult> callback = result -> signalFinish(taskerIntent, result);
        // The flag means this instance is being recreated after the action already fired, so only
        // the callback is reattached and the action is not run a second time.
        if (savedInstanceState != null && savedInstanceState.getBoolean(hasDoneAction)) {
            taskerIntent.setCallback(callback);
            return;
        }
        try {
            taskerIntent.setCallback(callback);
            taskerIntent.fireBase(callback);
        } catch (Exception e) {
            notifyException(e);
            signalFinish(taskerIntent, new ActionFireResult(false));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        taskerIntent.onActivityResume();
    }

    protected void notifyException(Exception e) {
        com.fenvolia.common.Util.notifyException(context, e);
    }

    /**
     * The factory is built on first use and then reused for the life of this instance.
     */
    private IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactoryNotNull() {
        if (factory == null) {
            factory = getIntentFactory(this);
        }
        return factory;
    }


    protected IntentTaskerActionPlugin instantiateTaskerIntent(Intent intent) {
        return getIntentFactoryNotNull().get(intent);
    }

    protected void signalFinish(IntentTaskerActionPlugin taskerIntent, ActionFireResult result) {
        finish();
        ServiceLongRunningTaskerAction.signalFinish(context, taskerIntent, result);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        taskerIntent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save, so any state saved after onCreate tells the next instance that
        // the action has already fired.
        outState.putBoolean(hasDoneAction, true);
    }
}
