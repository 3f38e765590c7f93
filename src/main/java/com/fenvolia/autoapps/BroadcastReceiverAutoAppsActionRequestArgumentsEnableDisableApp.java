/*
 * Carries the AutoApp to switch and whether to enable it (true) or disable it (false), as used for
 * ActivityLaunchApp's launcher entry.
 */
package com.fenvolia.autoapps;

public class BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp extends BroadcastReceiverAutoAppsActionRequestArguments {
    public final AutoApp autoApp;
    public final boolean enable;

    public BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp(AutoApp autoApp, boolean enable) {
        this.autoApp = autoApp;
        this.enable = enable;
    }
}
