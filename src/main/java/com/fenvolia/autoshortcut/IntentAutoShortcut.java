/*
 * Plugin action that holds a shortcut as an intent URI string plus a label. Both values are stored
 * under string-resource keys through the base class's getTaskerValue and setTaskerValue. fire
 * parses the stored URI, adds FLAG_ACTIVITY_NEW_TASK and starts the activity, reporting each
 * failure as an ActionFireResult. Every fire also posts the deprecation notification. The action's
 * blurb is its label.
 */
package com.fenvolia.autoshortcut;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoshortcutbase.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class IntentAutoShortcut extends IntentTaskerActionPlugin {

	private static final String INTENT_KEY = "intent";

	@Override
	public void setExtraStringBlurb() {
		String shortcutLabel = getShortcutLabel();
		setShortcutIntentStringBeforeUse(getShortcutIntentString());
		// The current intent string is first copied into the before-use key, which
		// getVariablesToIgnoreReplacements lists. Concatenation turns a null label into the text
		// "null".
		super.setExtraStringBlurb("" + shortcutLabel);
	}

	@Override
	protected void addKeysToList() {
		// Four string keys are registered; R.string.Intent is read only as a fallback for the
		// shortcut intent string.
		addStringKey(R.string.Intent);
		addStringKey(R.string.config_ShortcutIntentString);
		addStringKey(R.string.config_ShortcutLabel);
		addStringKey(R.string.config_ShortcutBeforeUse);
	}

	public String getShortcutLabel() {
		return getTaskerValue(R.string.config_ShortcutLabel);
	}

	public void setShortcutLabel(String value) {
		setTaskerValue(R.string.config_ShortcutLabel, value);
	}

	public String getShortcutIntentString() {
		String shortcutIntentString = getTaskerValue(R.string.config_ShortcutIntentString);
		// Falls back to the R.string.Intent value when config_ShortcutIntentString is unset; the
		// result is null if both are unset.
		if (shortcutIntentString == null) {
			shortcutIntentString = getTaskerValue(R.string.Intent);
		}
		return shortcutIntentString;
	}

	public void setShortcutIntentString(String value) {
		setTaskerValue(R.string.config_ShortcutIntentString, value);
	}

	public String getShortcutIntentStringBeforeUse() {
		return getTaskerValue(R.string.config_ShortcutBeforeUse);
	}

	public void setShortcutIntentStringBeforeUse(String value) {
		setTaskerValue(R.string.config_ShortcutBeforeUse, value);
	}

	@Override
	protected ArrayList<String> getVariablesToIgnoreReplacements() {
		ArrayList<String> keysToIgnore = new ArrayList<String>();
		keysToIgnore.add(getString(R.string.config_ShortcutBeforeUse));
		return keysToIgnore;
	}

	public IntentAutoShortcut(Context context) {
		super(context);
	}

	public IntentAutoShortcut(Context context, Intent intent) {
		super(context, intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public ActionFireResult fire() {
        // Posted before the URI is parsed, so the notification appears even when firing fails.
        UtilAutoShortcut.postDeprecatedNotification(context);
		try {
			String intentFull = getShortcutIntentString();
			if (intentFull != null) {
				Intent intent = Intent.parseUri(intentFull, 0);
				// setFlags replaces any flags parsed from the URI. FLAG_ACTIVITY_NEW_TASK is
				// required when starting an activity from a non-Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					String intentBeforeUse = getShortcutIntentStringBeforeUse();
					if (intentFull != null && intentBeforeUse != null) {
						intentFull.equals(intentBeforeUse);
					}
					return new ActionFireResult(true);
				} catch (ActivityNotFoundException e) {
					// A target that cannot be resolved shows a long toast and returns the failure
					// code "can'tstart".
					Util.showToastWithIconLong(context,
							"Can't start app from AutoShortcut. Have you uninstalled it?");
					return new ActionFireResult(false, "can'tstart",
							"Can't start app from AutoShortcut. Have you uninstalled it?");
				}
			} else {
				return new ActionFireResult(false, "intentnull",
						"Shortcut not defined");
			}
		} catch (URISyntaxException e) {
			// A malformed URI becomes a failed result built from the exception.
			return new ActionFireResult(e);
		}
	}

	@Override
	protected Class<?> getConfigActivity() {
		return ActivityAutoShortcut.class;
	}

	@Override
	protected boolean needsOverlayPermission() {
		return true;
	}

}
