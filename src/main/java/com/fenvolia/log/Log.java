package com.fenvolia.log;

import com.fenvolia.common.entities.ArrayListAdapterItem;

/**
 * One row of the log table: when it was written ("yyyy-MM-dd HH:mm:ss.SSS"), the message and the
 * category it is grouped under.
 */
public class Log extends ArrayListAdapterItem<Logs, Log, LogControl> {

	private String date;
	private String message;
	private String category;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
