package com.fenvolia.autoapps;

/**
 * Any data, sent as JSON with its type name to the app with the given package.
 */
public class BroadcastReceiverAutoAppsActionRequestArgumentsGeneric<T> extends BroadcastReceiverAutoAppsActionRequestArguments {
    public final String packageToSentTo;
    public final String dataType;
    public final T data;

    public BroadcastReceiverAutoAppsActionRequestArgumentsGeneric(String packageToSentTo, String dataType, T data) {
        this.packageToSentTo = packageToSentTo;
        this.dataType = dataType;
        this.data = data;
    }
}
