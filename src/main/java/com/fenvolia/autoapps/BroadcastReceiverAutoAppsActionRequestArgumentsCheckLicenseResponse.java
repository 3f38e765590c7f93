package com.fenvolia.autoapps;

/**
 * The hub's answer to a licence check, sent to the app with the given package.
 */
public class BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicenseResponse extends BroadcastReceiverAutoAppsActionRequestArguments {
    public final String packageName;
    public final boolean isLicensed;

    public BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicenseResponse(String packageName, boolean isLicensed) {
        this.packageName = packageName;
        this.isLicensed = isLicensed;
    }
}
