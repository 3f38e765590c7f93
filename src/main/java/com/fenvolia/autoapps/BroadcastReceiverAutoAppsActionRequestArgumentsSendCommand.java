/*
 * Carries a single command string for a BroadcastReceiverAutoAppsAction to put into the intent it
 * sends.
 */
package com.fenvolia.autoapps;

public class BroadcastReceiverAutoAppsActionRequestArgumentsSendCommand extends BroadcastReceiverAutoAppsActionRequestArguments {
    public final String command;

    public BroadcastReceiverAutoAppsActionRequestArgumentsSendCommand(String command) {
        this.command = command;
    }
}
