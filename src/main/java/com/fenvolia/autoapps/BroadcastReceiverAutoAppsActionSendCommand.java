/*
 * Describes the command message sent from the app to the companion side, which carries one command
 * string extra. Receiving this action does nothing here.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverAutoAppsActionSendCommand extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsSendCommand>{
    public BroadcastReceiverAutoAppsActionSendCommand(Context context) {
        super(context);
    }

    @Override
    public void fillRequestIntent(Intent intent, BroadcastReceiverAutoAppsActionRequestArgumentsSendCommand requestData) {
        // The command is passed as given, without checks; the receiving side decides what it
        // means.
        intent.putExtra("com.fenvolia.autoapps.EXTRA_COMMAND", requestData.command);
    }

    @Override
    protected Direction getDirection() {
        return Direction.AppToAutoApps;
    }

    @Override
    protected void executeSpecific(Intent intent) {

    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_SEND_COMMAND";
    }
}
