/*
 * Holds a message with a list of commands and a separate list of parameters. Both lists are
 * created lazily, so their getters never return null.
 */
package com.fenvolia.common.tasker;

import java.util.ArrayList;

public class MessageAndCommand {
	private String message;
	private ArrayList<String> commands;
	private ArrayList<String> commandParam;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<String> getCommand() {
		if (commands == null)
			commands = new ArrayList<String>();
		return commands;
	}

	/**
	 * Appends without clearing, unlike setCommand, which replaces all commands with a single one.
	 */
	public void addCommand(String command) {
		if (commands == null)
			commands = new ArrayList<String>();
		commands.add(command);
	}

	public void setCommand(String command) {
		commands = new ArrayList<String>();
		commands.add(command);
	}

	public ArrayList<String> getCommandParams() {
		if (commandParam == null)
			commandParam = new ArrayList<String>();
		return commandParam;
	}

	public void addCommandParam(String param) {
		getCommandParams().add(param);
	}

}
