package com.fenvolia.common.tasker;

/**
 * Outcome of firing a Tasker action: success, or a failure with a short code and a message for the
 * user. getFinishResultCode turns it into the result code of Tasker's plug-in protocol.
 */
public class ActionFireResult {
	// Result codes of Tasker's plug-in protocol (ordered broadcast result code).
	private static final int RESULT_CODE_OK = -1;
	private static final int RESULT_CODE_FAILED = 2;

	public boolean success;
	public String errorCode;
	public String errorMessage;

	/**
	 * Success.
	 */
	public ActionFireResult() {
		this(true);
	}

	public ActionFireResult(boolean success) {
		this(success, null, null);
	}

	public ActionFireResult(boolean success, String errorCode, String errorMessage) {
		this.success = success;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * Failure with this message, which is also its code.
	 */
	public ActionFireResult(String errorMessage) {
		this(false, errorMessage, errorMessage);
	}

	/**
	 * Failure from an exception: its class as code, its message (or itself when it has none) as
	 * message. Only strings are kept, so the result stays serialisable with Gson.
	 */
	public ActionFireResult(Throwable throwable) {
		this(false, throwable.getClass().getSimpleName(),
				throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
	}

	public int getFinishResultCode() {
		return success ? RESULT_CODE_OK : RESULT_CODE_FAILED;
	}
}
