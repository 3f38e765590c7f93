package com.fenvolia.common.tasker;

/**
 * A message target and whether the last message for it matched (1) or not (0).
 */
public class Target {
	private String id;
	private int lastStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(int lastStatus) {
		this.lastStatus = lastStatus;
	}
}
