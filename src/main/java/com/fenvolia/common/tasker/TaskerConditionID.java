package com.fenvolia.common.tasker;

/**
 * The last message a configured condition (by plug-in instance id and type) has seen.
 */
public class TaskerConditionID {
	private String pluginInstanceID;
	private String lastMessage;
	private Class<?> configActivity;

	public TaskerConditionID(String pluginInstanceID, String lastMessage, Class<?> configActivity) {
		this.pluginInstanceID = pluginInstanceID;
		this.lastMessage = lastMessage;
		this.configActivity = configActivity;
	}

	public String getPluginInstanceID() {
		return pluginInstanceID;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public Class<?> getConfigActivity() {
		return configActivity;
	}
}
