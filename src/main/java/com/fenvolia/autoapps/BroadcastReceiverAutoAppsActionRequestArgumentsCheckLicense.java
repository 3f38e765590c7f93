/*
 * Carries the package a licence check is about; the answer comes back as
 * BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicenseResponse.
 */
package com.fenvolia.autoapps;

public class BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense extends BroadcastReceiverAutoAppsActionRequestArguments {
    public final String packageName;

    public BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense(String packageName) {
        this.packageName = packageName;
    }
}
