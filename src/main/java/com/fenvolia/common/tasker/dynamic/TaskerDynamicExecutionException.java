package com.fenvolia.common.tasker.dynamic;

import com.fenvolia.common.tasker.ActionFireResult;

/**
 * Stops a dynamic Tasker action with a message for the user. Unchecked, so it can be thrown from
 * anywhere during execution; the action catches it and turns it into a failed result.
 */
public class TaskerDynamicExecutionException extends RuntimeException {

	public TaskerDynamicExecutionException(String message) {
		super(message);
	}

	/**
	 * A failed result carrying this exception's message.
	 */
	public ActionFireResult getActionFireResult() {
		return new ActionFireResult(getMessage());
	}
}
