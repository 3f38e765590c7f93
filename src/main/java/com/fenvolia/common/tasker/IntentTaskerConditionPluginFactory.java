package com.fenvolia.common.tasker;

import android.content.Context;

/**
 * Builds condition plug-ins from the host's query intents.
 */
public abstract class IntentTaskerConditionPluginFactory extends IntentTaskerPluginFactory<IntentTaskerConditionPlugin> {
	public IntentTaskerConditionPluginFactory(Context context) {
		super(context);
	}
}
