package com.fenvolia.autoapps;

/**
 * Asks the app with the given package whether it works with AutoApps; with no package the query is broadcast.
 */
public class BroadcastReceiverAutoAppsActionRequestArgumentsQueryCompatibility extends BroadcastReceiverAutoAppsActionRequestArguments {
    private final String appPackage;

    public BroadcastReceiverAutoAppsActionRequestArgumentsQueryCompatibility(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
