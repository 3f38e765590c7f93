package com.fenvolia.common.tasker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.action.Action;
import com.fenvolia.common8.NotificationInfo;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * A service that runs a Tasker action which outlives the fire broadcast (the receiver answered
 * "pending"), and signals the action's outcome to Tasker through the completion intent Tasker put
 * in the fire intent.
 */
public abstract class ServiceLongRunningTaskerAction extends Service {
    private static final String EXTRA_RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
    private static final String EXTRA_VARIABLES_BUNDLE = "net.dinglisch.android.tasker.extras.VARIABLES";

    protected Context context;
    private IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory;

    protected abstract IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context);

    /**
     * The factory is created on first use and then reused for this service.
     */
    protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactoryNotNull() {
        if (factory == null) {
            factory = getIntentFactory(this);
        }
        return factory;
    }

    /**
     * Signals the result to Tasker, then stops the service unless shouldStopOnSignalFinish says
     * it keeps running.
     */
    protected Action<ActionFireResult> getResultCallback(final IntentTaskerActionPlugin taskerIntent) {
        return result -> {
            signalFinish(context, taskerIntent, result);
            if (shouldStopOnSignalFinish())
                stopSelf();
        };
    }

    /**
     * Fires the action; its result (or a failed result when firing throws) goes to the result
     * callback.
     */
    protected void fireTaskerIntent(IntentTaskerActionPlugin taskerIntent) {
        Action<ActionFireResult> callback = getResultCallback(taskerIntent);
        try {
            taskerIntent.setCallback(callback);
            taskerIntent.fireBase(callback);
        } catch (Exception e) {
            com.fenvolia.common.Util.notifyException(context, e);
            callback.run(new ActionFireResult(e));
        }
    }

    /**
     * A service started with startForegroundService must go to the foreground at once; this
     * does it, when Android needs it, with the library's shared background-service notification.
     */
    protected void startForegroundIfNeeded() {
        NotificationInfo.startForegroundServiceIfNeeded(this);
    }

    protected boolean shouldStopOnSignalFinish() {
        return true;
    }

    /**
     * Sends Tasker's completion intent with the result code, the plug-in's local variables and,
     * for a failure, %errmsg. Does nothing when Tasker gave no completion intent.
     */
    public static void signalFinish(Context context, IntentTaskerPlugin taskerIntent, ActionFireResult result) {
        if (taskerIntent == null || result == null) return;
        String completionIntentUri = TaskerPlugin.Setting.getExtraCompletionIntent(taskerIntent.originalIntent);
        if (completionIntentUri == null) return;
        Intent completionIntent;
        try {
            completionIntent = Intent.parseUri(completionIntentUri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            com.fenvolia.common.Util.notifyException(context, e);
            return;
        }
        completionIntent.putExtra(EXTRA_RESULT_CODE, result.getFinishResultCode());
        Bundle varsBundle = BroadcastReceiverTasker.updateTaskerVars(context, taskerIntent.originalIntent, (c, intent) -> {
            HashMap<String, String> varsAndValues = new HashMap<String, String>();
            taskerIntent.fillLocalVarsAndValues(varsAndValues);
            return varsAndValues;
        }, false);
        if (!result.success && result.errorMessage != null) {
            if (varsBundle == null) varsBundle = new Bundle();
            varsBundle.putString("%errmsg", result.errorMessage);
        }
        if (varsBundle != null)
            completionIntent.putExtra(EXTRA_VARIABLES_BUNDLE, varsBundle);
        context.sendBroadcast(completionIntent);
    }
}
