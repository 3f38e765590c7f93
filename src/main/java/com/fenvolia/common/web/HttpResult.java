package com.fenvolia.common.web;

/**
 * Outcome of an HTTP request: whether the server answered with success (2xx), the body, and the
 * error otherwise.
 */
public class HttpResult {
	private boolean success;
	private String result;
	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public String getResult() {
		return result;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected void setResult(boolean success, String result, String errorMessage) {
		this.success = success;
		this.result = result;
		this.errorMessage = errorMessage;
	}
}
