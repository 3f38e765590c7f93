/*
 * Handles the reply to a license check. On receipt, the boolean license flag is stored in screen
 * preferences, and a positive result is announced through EventBus and a local broadcast. On the
 * sending side, the reply is addressed explicitly to the BroadcastReceiverAutoApps component in
 * the requested package. isLicensed and setLicensed read and write the same preference key, which
 * defaults to false.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvolia.common.Preferences;

import org.greenrobot.eventbus.EventBus;

public class  BroadcastReceiverAutoAppsActionCheckLicenseResponse extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicenseResponse> {
    public static final String EXTRA_IS_LICENSED = "com.fenvolia.autoapps.EXTRA_IS_LICENSED";

    public static boolean isLicensed(Context context) {
        // When nothing has been stored yet, the default of false makes the app read as unlicensed.
        return Preferences.getScreenPreferenceBoolean(context, EXTRA_IS_LICENSED, false);
    }

    public BroadcastReceiverAutoAppsActionCheckLicenseResponse(Context context) {
        super(context);
    }

    @Override
    protected void executeSpecific(Intent intent) {
        // A reply without the extra counts as not licensed, so it overwrites any stored true
        // value.
        boolean isLicensed = intent.getBooleanExtra(EXTRA_IS_LICENSED, false);
        setLicensed(context, isLicensed);
        // Only a positive result notifies listeners; a negative one just clears the stored flag.
        if (isLicensed) {
            EventBus.getDefault().post(new FullVersionUnlocked());
            // Local receivers must filter on the literal action "islicensed" to hear this.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("islicensed"));
        }
        log("Got License response from AutoApps. Is licensed: " + isLicensed);
    }

    @Override
    public void fillRequestIntent(Intent intent, BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicenseResponse requestData) {
        // The intent is addressed to an explicit package and class, so only that receiver gets it.
        intent.setComponent(new ComponentName(requestData.packageName, BroadcastReceiverAutoApps.class.getName()));
        intent.putExtra(EXTRA_IS_LICENSED, requestData.isLicensed);
    }

    @Override
    protected Direction getDirection() {
        return Direction.AutoAppsToApp;
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE";
    }

    public static void setLicensed(Context context, boolean isLicensed) {
        Preferences.setScreenPreference(context, EXTRA_IS_LICENSED, isLicensed);
    }
}
