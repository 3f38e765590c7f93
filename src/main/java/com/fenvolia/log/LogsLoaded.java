/*
 * Event carrying the logs read by JobLoadLogs to OnLogsLoaded in ActivityLogTabs.
 */
package com.fenvolia.log;

public class LogsLoaded {

	private Logs logs;
	
	public LogsLoaded(Logs logs) {
		this.logs = logs;
	}

	public Logs getLogs() {
		return logs;
	}

}
