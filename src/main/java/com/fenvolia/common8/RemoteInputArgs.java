package com.fenvolia.common8;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.os.Bundle;

/**
 * What is needed to answer a notification's reply action: its remote inputs, the bundle the
 * answer is written into, and the action's intent that receives it.
 */
public class RemoteInputArgs {
    public final RemoteInput[] remoteInputs;
    public final Bundle extras;
    public final PendingIntent contentIntent;

    public RemoteInputArgs(RemoteInput[] remoteInputs, Bundle extras, PendingIntent contentIntent) {
        this.remoteInputs = remoteInputs;
        this.extras = extras;
        this.contentIntent = contentIntent;
    }
}
