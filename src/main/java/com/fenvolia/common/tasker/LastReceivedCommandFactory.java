/*
 * Creates persistently stored LastReceivedCommand entries. Before storing a command, it also
 * forwards the command's message to the separate AutoApps hub app, unless the code is already
 * running inside that hub.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common8.LastReceivedUpdateFactory;

public class LastReceivedCommandFactory
		extends
		LastReceivedUpdateFactory<Command, LastReceivedCommand> {

	@Override
	public LastReceivedCommand instantiateLastUpdate(Context context,
			Command command) {
		return new LastReceivedCommand(context, command, true);
	}

	@Override
	public void setLastUpdate(Context context, Command command) {
		// The package check stops the hub from sending a command to itself again.
		if (!context.getPackageName()
				.equals("com.fenvolia.autoappshub"))
			Command.sendCommandToAutoApps(context,
					command.getMessage());
		super.setLastUpdate(context, command);
	}
}
