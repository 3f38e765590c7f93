package com.fenvolia.common.tasker;

import java.util.HashMap;

/**
 * Properties that also add variables taken from the plug-in's last received update.
 */
public abstract class IntentTaskerPropertiesWithUpdate extends IntentTaskerProperties {
	public IntentTaskerPropertiesWithUpdate(IntentTaskerPlugin plugin) {
		super(plugin);
	}

	public abstract void fillLocalVarsAndValues(HashMap<String, String> varsAndValues, Object update);
}
