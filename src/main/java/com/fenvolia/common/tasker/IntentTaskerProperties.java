package com.fenvolia.common.tasker;

/**
 * A reusable group of settings that a plug-in can attach (getNewIntentTaskerProperties): it adds its
 * keys to the plug-in's key list and its part to the blurb.
 */
public abstract class IntentTaskerProperties {
	protected final IntentTaskerPlugin plugin;

	public IntentTaskerProperties(IntentTaskerPlugin plugin) {
		this.plugin = plugin;
	}

	public abstract void addKeysToList();

	public void appendToStringBlurb(StringBuilder builder) {
	}
}
