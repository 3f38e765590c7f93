/*
 * Receives plugin fire broadcasts, builds the plugin object from the intent and chooses how to run
 * it. Long-running actions are handed to a service class, or else to an activity class, with
 * result code 3. Other actions run directly in the receiver. For an ordered broadcast, a direct
 * action's result code, variables and error message go into the broadcast result, either at once
 * or from a later callback. For an unordered broadcast, an action that needs an ordered one posts
 * a notification instead, and a direct action's result is dropped. Each path is recorded through
 * Analytics with the label direct, activity or service.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.R;
import com.fenvolia.common8.ApiKt;
import com.fenvolia.common8.NotificationInfo;

public abstract class BroadcastReceiverFire extends BroadcastReceiverTasker<IntentTaskerActionPlugin> {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.v("TaskerPlugin", "Receiving Start: " + intent.getStringExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT"));
        IntentTaskerActionPlugin taskerIntent = getIntentFactoryNotNull().get(intent, false, false);
        // When no plugin object can be built, the broadcast is left without a result code or any
        // other answer.
        if (taskerIntent == null) return;

        Class<?> longRunningServiceClass = taskerIntent.getLongRunningServiceClass();

        if (taskerIntent.needsOverlayPermission()) UtilKt.notifyMissingAndroid10OverlayPermission(context);

        // Only an ordered broadcast has a result that the sender can read, so only this branch
        // reports codes, variables and the error message.
        if (isOrderedBroadcast()) {
            if (taskerIntent.isLongRunning()) {
                // Code 3 is set before launching, and it is replaced by 2 when starting an
                // activity from the background is not allowed.
                setResultCodeAsync(3);
                Class<?> longRunningActivityClass = taskerIntent.getLongRunningActivityClass();
                // A service class takes precedence over the activity class whenever both are
                // present.
                if (longRunningServiceClass != null) {
                    startLongRunningService(context, intent, longRunningServiceClass);
                    trackService(context, taskerIntent);
                } else {
                    intent.setClass(context, longRunningActivityClass);
                    // A new task is required because the activity is started from a receiver
                    // context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (com.fenvolia.common.Util.canLaunchBackgroundActivities()) {
                        context.startActivity(intent);
                        trackActivity(context, taskerIntent);
                    } else {
                        setResultCodeAsync(2);
                        UtilKt.notifyMissingAndroid10OverlayPermission(context);

                    }
                }
                finishAsync();
            } else {
                trackDirect(context, taskerIntent);
                // A non-null return is a result that is ready at once; null means the result
                // arrives later, and the callback below sends the reply and finishes the
                // broadcast.
                ActionFireResult result = taskerIntent.fireBase();
                if (result != null) {
                    // Variables are written before the error message so that setErrorMessageAsync
                    // adds %errmsg to the same variable bundle.
                    int errorCode = result.getFinishResultCode();
                    setVars(context, taskerIntent);
                    setErrorMessageAsync(result);
                    setResultCodeAsync(errorCode);
                    finishAsync();
                } else {
                    taskerIntent.fireBase(fireResult -> {
                        int errorCode = fireResult.getFinishResultCode();
                        setVars(context, taskerIntent);
                        setErrorMessageAsync(fireResult);
                        setResultCodeAsync(errorCode);
                        finishAsync();
                    });
                }
            }
        } else {
            int orderedBroadcastRequired = taskerIntent.isOrderedBroadcastRequired();
            // Any value other than -1000 is a timeout in milliseconds that the action needs;
            // 45000, for example, shows as "more than 45 seconds".
            if (orderedBroadcastRequired != -1000) {
                new NotificationInfo(context)
                        .setTitle("Can't run " + context.getString(R.string.app_name) + " action")
                        .setText("Please set timeout to more than " + (orderedBroadcastRequired / 1000) + " seconds in the Tasker configuration.")
                        .notifyAutomaticType();
            } else if (taskerIntent.isLongRunning()) {
                setResultCodeAsync(3);
                Class<?> longRunningActivityClass = taskerIntent.getLongRunningActivityClass();
                if (longRunningServiceClass != null) {
                    startLongRunningService(context, intent, longRunningServiceClass);
                    trackService(context, taskerIntent);
                } else {
                    intent.setClass(context, longRunningActivityClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (com.fenvolia.common.Util.canLaunchBackgroundActivities()) {
                        context.startActivity(intent);
                        trackActivity(context, taskerIntent);
                    } else {
                        setResultCodeAsync(2);
                        UtilKt.notifyMissingAndroid10OverlayPermission(context);

                    }
                }
                finishAsync();
            } else {
                trackDirect(context, taskerIntent);
                // The result is ignored because an unordered broadcast has nowhere to report it,
                // and finishAsync runs without waiting for the callback.
                taskerIntent.fireBase(fireResult -> {
                });
                finishAsync();
            }
        }
    }

    /**
     * Tasker reads a failed action's message from the %errmsg variable of the result's variable
     * bundle; it is added beside the variables setVars put there.
     */
    public void setErrorMessageAsync(ActionFireResult result) {
        // Nothing is written when the action succeeded or has no message.
        if (result.success || result.errorMessage == null) return;
        // Uses asyncResult's extras when it is set and the receiver's own otherwise; passing true
        // creates an empty bundle if there is none yet.
        Bundle resultExtras = asyncResult != null ? asyncResult.getResultExtras(true) : getResultExtras(true);
        Bundle varsBundle = resultExtras.getBundle("net.dinglisch.android.tasker.extras.VARIABLES");
        if (varsBundle == null) varsBundle = new Bundle();
        varsBundle.putString("%errmsg", result.errorMessage);
        // The bundle is stored back because it may be a new bundle that is not yet attached to the
        // result extras.
        resultExtras.putBundle("net.dinglisch.android.tasker.extras.VARIABLES", varsBundle);
    }

    public void trackDirect(Context context, IntentTaskerActionPlugin taskerIntent) {
        Analytics.trackBroadcastReceiverTasker(context, this, taskerIntent, "direct");
    }

    public void trackActivity(Context context, IntentTaskerActionPlugin taskerIntent) {
        Analytics.trackBroadcastReceiverTasker(context, this, taskerIntent, "activity");
    }

    public void trackService(Context context, IntentTaskerActionPlugin taskerIntent) {
        Analytics.trackBroadcastReceiverTasker(context, this, taskerIntent, "service");
    }

    public void startLongRunningService(Context context, Intent intent, Class<?> longRunningServiceClass) {
        // Retargets the received intent itself, so the service gets all of the original extras.
        intent.setClass(context, longRunningServiceClass);
        ApiKt.startServiceDependingOnTargetApi(context, intent);
    }
}
