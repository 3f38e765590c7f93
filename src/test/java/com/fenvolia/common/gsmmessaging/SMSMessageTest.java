package com.fenvolia.common.gsmmessaging;

import android.Manifest;

import com.fenvolia.common.tasker.ActionFireResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending an SMS without the permission to send one fails at once with its message.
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
}
