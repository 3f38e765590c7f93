package com.fenvolia.appupdates;

import android.content.Context;

import java.util.HashMap;

/**
 * One update read by Gson from the app-updates content: its type (which UpdateItemExecution
 * action shows it), the version it belongs to, the notification's title and text, and the
 * type's own arguments (e.g. "url", or "activity" and "fragment").
 */
public class UpdatesItem {
	private String type;
	private int version;
	private String title;
	private String text;
	private HashMap<String, Object> arguments;

	public int getVersion() {
		return version;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public HashMap<String, Object> getArguments() {
		return arguments != null ? arguments : new HashMap<String, Object>();
	}

	public void executeUpdate(Context c) {
		new UpdateItemExecution().execute(new UpdateItemExecutionParams(c, this, type));
	}
}
