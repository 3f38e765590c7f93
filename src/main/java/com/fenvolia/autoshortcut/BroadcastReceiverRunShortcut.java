/*
 * Receiver whose base class handles firing; it only supplies the factory that builds
 * IntentAutoShortcut actions from intents.
 */
package com.fenvolia.autoshortcut;

import android.content.Context;

import com.fenvolia.common.tasker.BroadcastReceiverFire;

public class BroadcastReceiverRunShortcut extends BroadcastReceiverFire {
	@Override
	protected IntentTaskerPluginFactoryAction getIntentFactory(Context context) {
		return new IntentTaskerPluginFactoryAction(context);
	}
}
