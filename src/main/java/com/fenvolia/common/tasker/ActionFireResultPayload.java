/*
 * Pairs an ActionFireResult with one value of any type that the action produced. Success, error
 * code, message and the derived result code all come from the parent, while the payload is only
 * held, given by a constructor or setPayload.
 */
package com.fenvolia.common.tasker;

/**
 * An ActionFireResult that also carries what the action produced (for example a parsed server
 * response).
 */
public class ActionFireResultPayload<T> extends ActionFireResult {
	private T payload;

	/**
	 * Leaves the payload null until setPayload is called.
	 */
	public ActionFireResultPayload(boolean success) {
		super(success);
	}

	public ActionFireResultPayload(boolean success, T payload) {
		super(success);
		this.payload = payload;
	}

	public ActionFireResultPayload(boolean success, String errorCode, String errorMessage) {
		super(success, errorCode, errorMessage);
	}

	public ActionFireResultPayload(boolean success, String errorCode, String errorMessage, T payload) {
		super(success, errorCode, errorMessage);
		this.payload = payload;
	}

	public ActionFireResultPayload(Throwable throwable) {
		super(throwable);
	}

	public T getPayload() {
		return payload;
	}

	public void setPayload(T payload) {
		this.payload = payload;
	}
}
