package com.fenvolia.appupdates;

import android.content.Context;

/**
 * What an UpdateItemExecution action needs: the context, the item to show and its type.
 */
public class UpdateItemExecutionParams {
	public final Context context;
	public final UpdatesItem updatesItem;
	public final String type;

	public UpdateItemExecutionParams(Context context, UpdatesItem updatesItem, String type) {
		this.context = context;
		this.updatesItem = updatesItem;
		this.type = type;
	}
}
