package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.Preferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Tasker-side helpers: variable names, global variables, the last message each plug-in type got,
 * and the split of a message into its parameters and commands.
 */
public class Util {
	/**
	 * Separates the parameters of a message from its command parts, as in "params=:=command".
	 */
	public static final String COMMAND_SEPARATOR = "=:=";
	private static final String LAST_PLUGIN_MESSAGE = "lastpluginmessage";
	private static final String LAST_PLUGIN_MESSAGE_TIME = "lastpluginmessagetime";

	private static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
	private static final String EXTRA_VERSION_NUMBER = "version_number";
	private static final String TASK_INTENT_VERSION = "1.1";
	private static final String EXTRA_TASK_NAME = "task_name";
	private static final String EXTRA_TASK_PRIORITY = "task_priority";
	private static final String ACTION_BUNDLE_PREFIX = "action";
	private static final String ACTION_CODE = "action";
	private static final String ARG_PREFIX = "arg:";
	private static final int ACTION_CODE_VARIABLE_SET = 547;

	/**
	 * Tasker names hold only letters, digits and underscores, and local ones are lower case. A
	 * leading % is dropped and any other character becomes "_", so "My Var" gives "my_var".
	 */
	public static String getVariableCompatibleName(String name) {
		if (name == null)
			return null;
		String result = name.trim();
		while (result.startsWith("%"))
			result = result.substring(1);
		return result.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
	}

	/**
	 * Sets Tasker global variables by sending Tasker a task made of one Variable Set action per
	 * entry. Names get the leading % Tasker expects; entries without a name are skipped.
	 */
	public static void updateGlobalVars(Context context, HashMap<String, String> globalVarsAndValues) {
		if (globalVarsAndValues == null || globalVarsAndValues.isEmpty())
			return;
		Intent intent = new Intent(ACTION_TASK);
		intent.putExtra(EXTRA_VERSION_NUMBER, TASK_INTENT_VERSION);
		intent.putExtra(EXTRA_TASK_NAME, context.getPackageName() + " globals");
		intent.putExtra(EXTRA_TASK_PRIORITY, 5);
		int actionIndex = 1;
		for (Map.Entry<String, String> entry : globalVarsAndValues.entrySet()) {
			String name = entry.getKey();
			if (name == null || name.length() == 0)
				continue;
			Bundle action = new Bundle();
			action.putInt(ACTION_CODE, ACTION_CODE_VARIABLE_SET);
			action.putString(ARG_PREFIX + 1, name.startsWith("%") ? name : "%" + name);
			action.putString(ARG_PREFIX + 2, entry.getValue() == null ? "" : entry.getValue());
			action.putBoolean(ARG_PREFIX + 3, false);
			action.putBoolean(ARG_PREFIX + 4, false);
			intent.putExtra(ACTION_BUNDLE_PREFIX + actionIndex, action);
			actionIndex++;
		}
		if (actionIndex > 1)
			context.sendBroadcast(intent);
	}

	/**
	 * Remembers, per plug-in type, the last message and when it came.
	 */
	public static void setLastPluginMessage(Context context, String message, Class<?> callbackClazz) {
		String type = callbackClazz == null ? "" : IntentTaskerPlugin.getTypeName(callbackClazz);
		Preferences.setScreenPreference(context, LAST_PLUGIN_MESSAGE + type, message);
		Preferences.setScreenPreferenceNow(context, LAST_PLUGIN_MESSAGE_TIME + type);
	}

	/**
	 * "a b=:=c=:=d" gives the message itself, the parameters [a, b] and the commands [c, d]. A
	 * message without the separator is all parameters. Null gives null.
	 */
	public static MessageAndCommand getMessageAndCommand(String message) {
		if (message == null)
			return null;
		MessageAndCommand messageAndCommand = new MessageAndCommand();
		messageAndCommand.setMessage(message);
		String[] parts = message.split(COMMAND_SEPARATOR, -1);
		for (String param : parts[0].trim().split("\\s+")) {
			if (param.length() > 0)
				messageAndCommand.addCommandParam(param);
		}
		for (String command : Arrays.asList(parts).subList(1, parts.length)) {
			messageAndCommand.addCommand(command);
		}
		return messageAndCommand;
	}
}
