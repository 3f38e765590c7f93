/*
 * Switches this app's ActivityLaunchApp component on or off when asked. On receipt,
 * executeSpecific reads the boolean extra and calls enableDisableApp, which maps it onto a
 * PackageManager component state. fillRequestIntent addresses the request to the target package's
 * BroadcastReceiverAutoApps, puts in the flag and broadcasts it right away.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BroadcastReceiverAutoAppsActionEnableDisableApp extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp> {
    public static final String EXTRA_ENABLE_DISABLE = "com.fenvolia.autoapps.EXTRA_ENABLE_DISABLE";
    private static final String ACTION_ENABLE_DISABLE_APP = "com.fenvolia.autoapps.ACTION_ENABLE_DISABLE_APP";

    public BroadcastReceiverAutoAppsActionEnableDisableApp(Context context) {
        super(context);
    }

    @Override
    protected void executeSpecific(Intent intent) {
        // A request without the extra enables the component.
        boolean enabled = intent.getBooleanExtra(EXTRA_ENABLE_DISABLE, true);
        enableDisableApp(context, new ComponentName(context.getPackageName(), ActivityLaunchApp.class.getName()), enabled);
    }

    @Override
    public void fillRequestIntent(Intent intent, BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp requestData) {
        intent.setComponent(new ComponentName(requestData.autoApp.getPackage(), BroadcastReceiverAutoApps.class.getName()));
        intent.putExtra(EXTRA_ENABLE_DISABLE, requestData.enable);
        // The intent is broadcast here, inside fillRequestIntent, right after it is filled.
        context.sendBroadcast(intent);
    }

    @Override
    protected Direction getDirection() {
        return Direction.AutoAppsToApp;
    }

    @Override
    public String getAction() {
        return ACTION_ENABLE_DISABLE_APP;
    }

    public static void enableDisableApp(Context context, ComponentName componentName, boolean enabled) {
        // true maps to ENABLED and false to DISABLED, so the component never returns to its
        // manifest default state through this method.
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }
}
