/*
 * Checked exception that carries only a message.
 */
package com.fenvolia.common.tasker;

public class TaskerIntentException extends Exception {
	public TaskerIntentException(String message) {
		super(message);
	}
}
