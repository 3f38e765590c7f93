/*
 * Factory that builds an IntentAutoShortcut from each incoming intent, using the context held by
 * the base factory; BroadcastReceiverRunShortcut supplies it.
 */
package com.fenvolia.autoshortcut;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.IntentTaskerActionPluginFactory;

public class IntentTaskerPluginFactoryAction extends
		IntentTaskerActionPluginFactory {

	public IntentTaskerPluginFactoryAction(Context context) {
		super(context);
	}

	@Override
	public IntentAutoShortcut get(Intent intent) {
		IntentAutoShortcut task = new IntentAutoShortcut(context, intent);
		return task;
	}

}
