/*
 * License-check request sent from an app to the AutoApps hub with the caller's package name. This
 * action handles no incoming intent itself.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverAutoAppsActionCheckLicense extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense> {
    public BroadcastReceiverAutoAppsActionCheckLicense(Context context) {
        super(context);
    }

    @Override
    protected Direction getDirection() {
        return Direction.AppToAutoApps;
    }

    /**
     * Empty: the hub's answer uses a separate response action string.
     */
    @Override
    protected void executeSpecific(Intent intent) {

    }

    @Override
    public void fillRequestIntent(Intent intent, BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense requestArguments) {
        intent.putExtra(BroadcastReceiverAutoApps.EXTRA_PACKAGE_NAME, requestArguments.packageName);
    }

    @Override
    public void request(BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense requestArguments) {
        super.request(requestArguments);
        // Logged after the broadcast has been sent.
        log("Checking license in AutoApps");
    }

    @Override
    public String getAction() {
        return BroadcastReceiverAutoApps.ACTION_CHECK_AUTOAPPS_LICENSE;
    }
}
