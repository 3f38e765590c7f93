/*
 * Drives SMSMessage against Robolectric's shadow SmsManager. With SEND_SMS denied, sendSms answers
 * directly with a failed result. With it granted, send() runs on a worker thread and its result
 * arrives only after the test fires the recorded sent-status PendingIntent with an error code.
 */
package com.fenvolia.common.gsmmessaging;

import android.Manifest;
import android.telephony.SmsManager;

import com.fenvolia.common.tasker.ActionFireResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending an SMS without the permission to send one fails at once with its message; a send the radio
 * refuses fails with the radio's result.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSMessageTest {

    @Test
    public void withoutPermissionFailsWithItsMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);

        ActionFireResult result = SMSMessage.sendSms("+15551234567", "On my way");

        assertFalse(result.success);
        assertEquals("Permission to send SMS is not granted", result.errorMessage);
    }

    @Test
    public void aSendTheRadioRefusesFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // send() runs on its own thread so the test can fire the sent intent while the send is
        // still outstanding; subscription id 1 picks which shadow SmsManager records the message.
        FutureTask<ActionFireResult> sending = new FutureTask<>(() -> new SMSMessage("+15551234567", "On my way", null, null).setSimSubscriptionId(1).send());
        new Thread(sending).start();
        ShadowSmsManager.TextSmsParams sent = null;
        // Polls up to 100 times at 50 ms (5 s) for the shadow to record the message; if it never
        // does, sent stays null and the next line throws.
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams();
        }

        // Fires the sent-status PendingIntent with RESULT_ERROR_LIMIT_EXCEEDED as its result code,
        // the way the radio reports a refused send.
        sent.getSentIntent().send(RuntimeEnvironment.getApplication(), SmsManager.RESULT_ERROR_LIMIT_EXCEEDED, null);
        for (int i = 0; i < 100 && !sending.isDone(); i++) {
            // Each pass idles the main looper so that broadcasts queued by the PendingIntent are
            // delivered, then waits 50 ms, for at most 5 s.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        // FutureTask.get has no timeout, so a send that never finishes blocks here instead of
        // failing.
        assertFalse(sending.get().success);
    }
}
