package com.fenvolia.log;

/**
 * The logs of one category, named after it. It starts with the log that opened the category.
 */
public class LogGroup {

	private final String name;
	private final Logs logs = new Logs();

	public LogGroup(Log log) {
		this.name = log.getCategory();
		add(log);
	}

	public String getName() {
		return name;
	}

	public void add(Log log) {
		logs.add(log);
	}

	public Logs getLogs() {
		return logs;
	}
}
