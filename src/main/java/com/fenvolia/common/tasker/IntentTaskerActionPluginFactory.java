package com.fenvolia.common.tasker;

import android.content.Context;

/**
 * Factory of Tasker action plugins: subclasses build their IntentTaskerActionPlugin from the intent
 * Tasker sends (see IntentTaskerPluginFactory.get).
 */
public abstract class IntentTaskerActionPluginFactory extends IntentTaskerPluginFactory<IntentTaskerActionPlugin> {

	public IntentTaskerActionPluginFactory(Context context) {
		super(context);
	}

}
