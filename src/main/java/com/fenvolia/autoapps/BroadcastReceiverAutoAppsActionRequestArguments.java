package com.fenvolia.autoapps;

/**
 * What a {@link BroadcastReceiverAutoAppsAction} puts into the intent it sends; each action has its own form.
 */
public abstract class BroadcastReceiverAutoAppsActionRequestArguments {
}
