/*
 * Sends one GSM message and blocks until it is sent. After the permission and subclass checks, it
 * registers a receiver for the sent broadcast, hands the send itself to the subclass, and waits up
 * to 30 seconds for the radio's result. The outcome comes back as an ActionFireResult, with known
 * SmsManager error codes mapped to short messages. An optional SIM subscription id picks the
 * SmsManager, and subclasses supply the send call, the pre-send check and, optionally, the contact
 * names.
 */
package com.fenvolia.common.gsmmessaging;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.fenvolia.common.App;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilKt;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.tasker.ActionFireResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public abstract class GSMMessage {
    /**
     * The PendingIntent and the receiver's filter use this same action string, so the two must
     * match.
     */
    public static final String SENT = "GSM_MESSAGE_SENT";

    /**
     * When this is null, the default SmsManager is used.
     */
    private Integer simSubscriptionId;

    public Integer getSimSubscriptionId() {
        return simSubscriptionId;
    }

    public GSMMessage setSimSubscriptionId(Integer simSubscriptionId) {
        this.simSubscriptionId = simSubscriptionId;
        return this;
    }

    /**
     * Missing permission, a failed isOkToSend and send errors come back as a failed result rather
     * than as an exception.
     */
    public ActionFireResult send() throws TimeoutException, ExecutionException {
        App context = App.getContext();
        if (!Util.checkPermissions(context, getPermissionToSend())) {
            return new ActionFireResult("Permission to send SMS is not granted");
        }
        ActionFireResult okToSendResult = isOkToSend();
        if (!okToSendResult.success) return okToSendResult;

        // Every send uses request code 0 and the same action, so each call reuses one
        // PendingIntent.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), UtilKt.addPendingIntentFlagMutableIfNeeded(0));

        // A one-element array lets the anonymous callback assign the receiver while the finally
        // block can still reach it.
        final BroadcastReceiver[] sentReceiver = new BroadcastReceiver[1];
        // waits up to 30 seconds for the sent broadcast
        try {
        return (ActionFireResult) CallbackTask.getWithExceptionsStatic(30000, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
            @Override
            public void run(final CallbackTask.CallbackFuncTask.CallbackCaller finish) {try {
                //---when the SMS has been sent---
                sentReceiver[0] = new BroadcastReceiver() {
                                             @Override
                                             public void onReceive(Context arg0, Intent arg1) {
                                                 // The receiver unregisters itself on its first
                                                 // broadcast, so later SENT broadcasts do not reach
                                                 // it.
                                                 context.unregisterReceiver(this);
                                                 String errorMessage = null;
                                                 // A result code not listed below is reported as a
                                                 // failure carrying that code.
                                                 switch (getResultCode()) {
                                                     case Activity.RESULT_OK:

                                                         break;
                                                     case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                                         errorMessage = "Generic failure";
                                                         break;
                                                     case SmsManager.RESULT_ERROR_NO_SERVICE:
                                                         errorMessage = "No service";
                                                         break;
                                                     case SmsManager.RESULT_ERROR_NULL_PDU:
                                                         errorMessage = "Null PDU";
                                                         break;
                                                     case SmsManager.RESULT_ERROR_RADIO_OFF:
                                                         errorMessage = "Radio off";
                                                         break;
                                                     default:
                                                         errorMessage = "Error code " + getResultCode();
                                                         break;
                                                 }

                                                 // For example, RESULT_OK leaves errorMessage null
                                                 // and gives a success, while RESULT_ERROR_RADIO_OFF
                                                 // gives a failure with "Radio off" passed in both
                                                 // string arguments.
                                                 ActionFireResult actionFireResult = errorMessage == null ? new ActionFireResult(true) : new ActionFireResult(false, errorMessage, errorMessage);
                                                 finish.setResult(actionFireResult);
                                             }
                                         };
                context.registerReceiver(sentReceiver[0], new IntentFilter(SENT));
                SmsManager m = SmsManager.getDefault();
                Integer simSubscriptionId = getSimSubscriptionId();
                if (simSubscriptionId != null) {
                    // The SIM-specific manager is used only when a subscription id is set.
                    m = SmsManager.getSmsManagerForSubscriptionId(simSubscriptionId);
                }
                ActionFireResult actionFireResult = sendSpecific(context, m, sentPI);
                // A successful return only means the send was handed off, so the wait continues
                // until the receiver sets the result.
                if (!actionFireResult.success) {
                    finish.setResult(actionFireResult);
                }
            } catch (SecurityException e) {
                // A SecurityException from registration or from sending ends the wait with that
                // failure.
                finish.setResult(new ActionFireResult(e));
            }
            }
        });
        } finally {
            // This runs after a timeout or failure too, so a receiver that never fired is still
            // unregistered.
            if (sentReceiver[0] != null) {
                try {
                    context.unregisterReceiver(sentReceiver[0]);
                } catch (IllegalArgumentException ignored) {
                    // already unregistered by the receiver itself
                }
            }
        }
    }

    private String getPermissionToSend() {
        return "android.permission.SEND_SMS";
    }

    /**
     * Must start the send using sentPI so that the receiver gets a broadcast. A failed result ends
     * the wait at once.
     */
    protected abstract ActionFireResult sendSpecific(Context context, SmsManager m, PendingIntent sentPI);

    /**
     * Runs after the permission check. A failed result is returned from send unchanged.
     */
    protected abstract ActionFireResult isOkToSend();

    /**
     * Returns null unless a subclass overrides it.
     */
    public String getContactNames() {
        return null;
    }
}
