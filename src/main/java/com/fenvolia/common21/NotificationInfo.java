/*
 * Finds the reply action on a posted notification and fires it with the given text. getReply scans
 * the notification's wearable-extender actions and picks the first one that has remote inputs,
 * packing those inputs, the notification's extras and the action's pending intent into a
 * RemoteInputArgs. reply writes the text under the first input's result key, attaches the results
 * to a new intent and sends it through that pending intent. Below Lollipop, getReply gives null
 * and reply gives a failure result.
 */
package com.fenvolia.common21;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common8.Api;
import com.fenvolia.common8.RemoteInputArgs;
import com.fenvolia.log.ActivityLogTabs;

public class NotificationInfo extends com.fenvolia.common8.NotificationInfo {
    public NotificationInfo(Context context) {
        super(context);
    }

    public static RemoteInputArgs getReply(Context context, StatusBarNotification sbn) {
        if (!Api.isMin(Api.LOLLIPOP))
            return null;
        if (sbn == null)
            return null;
        try {
            // Only actions added through the wearable extender are scanned here, not the
            // notification's plain action list.
            Notification.WearableExtender wearableExtender = new Notification.WearableExtender(sbn.getNotification());

            for (Notification.Action act : wearableExtender.getActions()) {
                RemoteInput[] inputs = act.getRemoteInputs();
                // The first action with at least one input wins, and any later reply actions are
                // ignored.
                if (inputs != null && inputs.length > 0) {
                    return new RemoteInputArgs(inputs, sbn.getNotification().extras, act.actionIntent);
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures are only logged to the Notifications tab and other exceptions are
            // reported, but both fall through to return null.
            ActivityLogTabs.insertLog(context, "Error getting reply info: " + e.toString(), "Notifications");
        } catch (Exception e) {
            Util.notifyException(context, e);
        }
        return null;
    }

    public static ActionFireResult reply(Context context, StatusBarNotification sbn, String replyText) {
        return reply(context, getReply(context, sbn), replyText);
    }
    public static ActionFireResult reply(Context context, RemoteInputArgs remoteInputArgs, String replyText) {
        if (!Api.isMin(Api.LOLLIPOP))
            return new ActionFireResult(false, "minapi", "You need Lollipop or above to use replies");
        if (remoteInputArgs == null)
            return new ActionFireResult(false, "noargs", "Didn't get remote input");

        // Only the first remote input receives the text, even when the action declares several.
        remoteInputArgs.extras.putCharSequence(remoteInputArgs.remoteInputs[0].getResultKey(), replyText);
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // addResultsToIntent reads each input's result key from the bundle, so the text must be
        // put in before this call.
        RemoteInput.addResultsToIntent(remoteInputArgs.remoteInputs, localIntent, remoteInputArgs.extras);
        try {
            remoteInputArgs.contentIntent.send(context, 0, localIntent);
            return new ActionFireResult(true);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled pending intent becomes a failure result instead of an exception.
            return new ActionFireResult(false, "cancelled", "Can't perform Intercepted action. It has been cancelled.");
        }
    }

}
