package com.fenvolia.common.tasker;

/**
 * A queued request for the host to query a condition: setOk first records "OK" as the plug-in's
 * last message.
 */
public class RequestQuery {
	private final Class<?> clazz;
	private final boolean setOk;

	public RequestQuery(Class<?> clazz, boolean setOk) {
		this.clazz = clazz;
		this.setOk = setOk;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public boolean isSetOk() {
		return setOk;
	}
}
