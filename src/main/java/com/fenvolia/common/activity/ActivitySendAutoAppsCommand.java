/*
 * A trampoline with no UI. An intent from getSendCommandIntent starts it; it hands its command
 * string extra to the Command helper and finishes at once.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.App;
import com.fenvolia.common.tasker.Command;

public class ActivitySendAutoAppsCommand extends Activity {
    private static final String EXTRA_AUTOAPPS_COMMAND = "EXTRA_AUTOAPPS_COMMAND";
    private static final String ACTION_AUTOAPPS_COMMAND = "ACTION_AUTOAPPS_COMMAND";

    public static Intent getSendCommandIntent(String command) {
        Intent intent = new Intent(App.getContext(), ActivitySendAutoAppsCommand.class);
        intent.setAction(ACTION_AUTOAPPS_COMMAND);
        intent.putExtra(EXTRA_AUTOAPPS_COMMAND, command);
        // NEW_TASK is needed because the intent is built on the application context; CLEAR_TASK
        // clears any existing task for this activity first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extra set by getSendCommandIntent; it is null if the activity was started some
        // other way.
        Command.sendCommandToAutoApps(this, getIntent().getStringExtra(EXTRA_AUTOAPPS_COMMAND));
        finish();
    }
}
