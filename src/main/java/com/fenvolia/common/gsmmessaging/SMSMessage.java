/*
 * Sends a text SMS to one phone number through the GSMMessage flow. It uses a single-part send
 * when the text fits in one message and a multipart send otherwise. A non-empty number and message
 * are required. The class also keeps an optional contact name and a number-fetching function,
 * which it never calls itself.
 */
package com.fenvolia.common.gsmmessaging;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

import com.fenvolia.common.Util;
import com.fenvolia.common.action.Func;
import com.fenvolia.common.tasker.ActionFireResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class SMSMessage extends GSMMessage {

    private String phoneNumber;
    private String message;
    private String contactName;
    private Func<String> fetchNumber;

    public SMSMessage(String phoneNumber, String message, String contactName, Func<String> fetchNumber) {
        this.phoneNumber = phoneNumber;
        this.message = message;
        this.contactName = contactName;
        this.fetchNumber = fetchNumber;
    }

    /**
     * A shortcut for a send with no contact name and no fetch function, and it blocks the same way
     * send does.
     */
    public static ActionFireResult sendSms(String phoneNumber, String message) throws TimeoutException, ExecutionException {
        return new SMSMessage(phoneNumber, message, null, null).send();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getContactNames() {
        return contactName;
    }

    @Override
    protected ActionFireResult sendSpecific(Context context, SmsManager m, PendingIntent sentPI) {
        try {
            // divideMessage splits the text into the parts that can be sent, and the number of
            // parts decides which send path runs.
            final ArrayList<String> texts = m.divideMessage(message);
            if (texts.size() == 1) {
                try {
                    // The original message is sent, which is the same text as the single part.
                    m.sendTextMessage(phoneNumber, null, message, sentPI, null);
                } catch (Exception e) {
                    return new ActionFireResult(e);
                }
            } else m.sendMultipartTextMessage(phoneNumber, null, texts, new ArrayList<PendingIntent>(Arrays.asList(sentPI)), null);
            // Success here only means the send was handed off, and the delivery result arrives
            // through sentPI.
            return new ActionFireResult();
        } catch (Throwable e) {
            // Errors from divideMessage or the multipart send are caught here and returned as
            // failed results.
            return new ActionFireResult(e);
        }
    }

    @Override
    protected ActionFireResult isOkToSend() {
        // An empty number or an empty message stops the send before any receiver is registered.
        if (Util.isEmpty(phoneNumber) || Util.isEmpty(message)) {
            return new ActionFireResult("Phone number and message must have values");
        }
        return new ActionFireResult();
    }

    public Func<String> getFetchNumber() {
        return fetchNumber;
    }

    public void setFetchNumber(Func<String> fetchNumber) {
        this.fetchNumber = fetchNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }
}
