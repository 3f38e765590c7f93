/*
 * Empty event posted when a JobLoadLogs job is queued.
 */
package com.fenvolia.log;

public class LogsLoading {

	public LogsLoading() {
	}

}
