/*
 * Rebuilds a plugin from a Tasker intent saved as a URI string in a screen preference. The URI is
 * parsed back into an Intent, and its plugin type id is copied into the Tasker value storage.
 * Subclasses then build the plugin through getFromRegularIntent. Each failing step gives null.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;

import java.net.URISyntaxException;

public abstract class IntentTaskerPluginFactory<TIntent extends IntentTaskerPlugin> {

	protected Context context;

	public IntentTaskerPluginFactory(Context context) {
		this.context = context;
	}

	public abstract TIntent get(Intent originalIntent);
	/**
	 * The base ignores both flags and defers to the one-argument get.
	 */
	public TIntent get(Intent originalIntent,boolean checkTaskerVars, boolean isAddField){
		return get(originalIntent);
	}

	/**
	 * The base returns null, so getFromPref yields a plugin only when a subclass overrides this.
	 */
	public TIntent getFromRegularIntent(Intent intent) {
		return null;
	}

	public TIntent getFromPref(String pref) {
		String taskString = Preferences.getScreenPreference(context,
				pref);
		if (taskString == null)
			return null;
		Intent intentFromPref = null;
		try {
			// Flag 1 is Intent.URI_INTENT_SCHEME, so the string is read as an "intent:" URI. A
			// parse error is reported and leaves the intent null.
			intentFromPref = Intent.parseUri(taskString, 1);
		} catch (URISyntaxException e) {
			com.fenvolia.common.Util.notifyException(context, e);
		}
		if (intentFromPref == null)
			return null;
		String taskerPluginIdkey = context
				.getString(R.string.config_tasker_plugin_type_id);

		// Copies the plugin type id from a plain extra into Tasker value storage under the same
		// key, so the plugin type can be found there.
		IntentTaskerPlugin.setTaskerValue(intentFromPref, taskerPluginIdkey,
				intentFromPref.getStringExtra(taskerPluginIdkey));

		Intent taskerIntent = intentFromPref;
		return getFromRegularIntent(taskerIntent);

	}

}
