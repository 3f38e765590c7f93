package com.fenvolia.autoapps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.R;

/**
 * The app's launcher entry. The AutoApps hub disables it (BroadcastReceiverAutoAppsActionEnableDisableApp) to take
 * the app out of the launcher and enables it again; it opens the activity named in the string launch_activity_class,
 * the one the hub itself starts, and finishes.
 */
public class ActivityLaunchApp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, getString(R.string.launch_activity_class)));
        startActivity(intent);
        finish();
    }
}
