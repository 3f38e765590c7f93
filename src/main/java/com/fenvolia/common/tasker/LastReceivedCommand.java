/*
 * Stores and fetches the last Command sent to the Tasker condition plugins through one static
 * factory shared by the whole process. Setting a command stores it; reading it back uses the
 * plugin's pass-through data to find the matching update. Each stored command is logged to the
 * system logs under a "Commands" tab, and the type names ActivityConfigCommand as its
 * configuration screen.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common.R;
import com.fenvolia.common8.LastReceivedUpdate;
import com.fenvolia.log.ActivityLogTabs;

public class LastReceivedCommand extends LastReceivedUpdate<Command> {
	private static LastReceivedCommandFactory lastReceivedCommand = new LastReceivedCommandFactory();

	public static void setLastReceivedCommand(Context context, Command command) {
		lastReceivedCommand.setLastUpdate(context,command);
	}

	public static Command getLastReceivedCommand(
			IntentTaskerConditionPlugin plugin) {
		return lastReceivedCommand.getLastUpdateFromPassthroughData(plugin,Command.class);
	}

	protected LastReceivedCommand(Context context, Command lastUpdate,
			boolean storePersistent) {
		super(context, lastUpdate, storePersistent);
	}

	protected LastReceivedCommand(Context context, Command lastUpdate,
			boolean storePersistent, boolean getFromPersistent) {
		super(context, lastUpdate, storePersistent, getFromPersistent);
	}

	@Override
	protected boolean addPassthroughData() {
		return true;
	}

	@Override
	protected void insertLog(String message) {
		ActivityLogTabs.insertLog(context, message, false,
				R.string.config_system_logs,
				"Commands");
	}

	@Override
	protected Class<?> getActivityConfigClass() {
		return ActivityConfigCommand.class;
	}

	@Override
	protected String getUpdateTypeName() {
		return "Last Command";
	}

}
