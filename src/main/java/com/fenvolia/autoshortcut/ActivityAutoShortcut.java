/*
 * Configuration screen for the shortcut action. It lets the user pick an app shortcut through the
 * system activity picker, then writes the shortcut's intent URI and a label into two text
 * preferences. Those preferences use the same string-resource keys that IntentAutoShortcut reads.
 * pickShortcut starts the picker with request code 123, and onActivityResult handles that code. A
 * configuration with no stored intent opens the picker automatically. Billing, ads and lite hooks
 * of the base class are answered with fixed values or UtilAutoShortcut.
 */
package com.fenvolia.autoshortcut;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.autoshortcutbase.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.dialogs.DialogOk;

import java.util.HashMap;

public class ActivityAutoShortcut extends PreferenceActivitySingleInAppFullVersion<IntentAutoShortcut> {
	private static HashMap<Class<?>, String> exceptionClasses = new HashMap<Class<?>, String>();

	@Override
	protected boolean shouldCloseAfterAds() {
		return false;
	}

	@Override
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return false;
	}

	EditTextPreference shortcutintentstringPref;
	EditTextPreference shortcutlabelPref;
	Preference shortcutReselect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are looked up by their resource-string keys; the casts require the layout to
		// declare the first two as EditTextPreference.
		shortcutintentstringPref = (EditTextPreference) findPreference(getString(R.string.config_ShortcutIntentString));
		shortcutlabelPref = (EditTextPreference) findPreference(getString(R.string.config_ShortcutLabel));
		shortcutReselect = (Preference) findPreference(getString(R.string.config_ShortcutReselect));
		shortcutReselect
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						pickShortcut();
						return true;
					}
				});
		// Runs on every creation of the screen, so the deprecation dialog also reappears after a
		// configuration change such as rotation.
		UtilAutoShortcut.showDeprecatedDialog(this);
	}

	@Override
	protected boolean isLite() {
		return UtilAutoShortcut.isLite(context);
	}

	@Override
	public void isLiteWithCheck(Action<Boolean> action) {
		// Same lite check as isLite; the callback form runs its action immediately with the
		// result.
		action.run(UtilAutoShortcut.isLite(context));
	}

	@Override
	protected boolean shouldPurchaseThroughAutoApps() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		// 123 is the request code pickShortcut uses; results with any other code are ignored.
		case 123:
			if (resultCode == Activity.RESULT_OK) {
				// The picker's own result is the chosen ACTION_CREATE_SHORTCUT activity, without
				// EXTRA_SHORTCUT_INTENT. Starting that activity under the same code makes it
				// return the real shortcut, which arrives here on a second pass.
				Intent shortcutIntent = intent
						.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				if (shortcutIntent == null) {
					try {
						startActivityForResult(intent, 123);
					} catch (ActivityNotFoundException e) {
						// If the returned intent cannot be started, the user is told the shortcut
						// is not standard and nothing is stored.
						DialogOk.show(
								context,
                                "Invalid Shortcut",
								"Please contact the developer of the app you were trying to create a shortcut for, and ask them to create standard Android shortcuts or it won't work with AutoShortcut");
					}
					return;
				}
				ComponentName appToLaunchComponent = shortcutIntent
						.getComponent();
				String applicationName = null;
				// The owning app's name is prefixed only when the shortcut names an explicit
				// component; an unresolvable package gives "(unknown)". For example, app label
				// "Notes" and shortcut name "Work" give "Notes: Work".
				if (appToLaunchComponent != null
						&& shortcutIntent.getComponent().getPackageName() != null) {
					final PackageManager pm = getBaseContext()
							.getPackageManager();
					ApplicationInfo ai;
					try {
						ai = pm.getApplicationInfo(shortcutIntent
								.getComponent().getPackageName(), 0);
					} catch (final PackageManager.NameNotFoundException e) {
						ai = null;
					}
					applicationName = ((ai != null) ? pm
							.getApplicationLabel(ai) : "(unknown)").toString();
				}
				// toUri(0) produces the string form that IntentAutoShortcut.fire turns back into
				// an Intent with Intent.parseUri.
				final String intentString = shortcutIntent.toUri(0);
				String shortcutLabel = intent
						.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
				if (applicationName != null) {
					shortcutLabel = applicationName + ": " + shortcutLabel;
				}
				shortcutintentstringPref.setText(intentString);
				shortcutlabelPref.setText(shortcutLabel);
			}
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.preferences_config;
	}

	@Override
	protected void doAfterOnCreated() {
		super.doAfterOnCreated();
		// A fresh configuration, with neither the intent-string key nor its fallback set, opens
		// the picker straight away.
		if (getTaskerIntent(getIntent()).getShortcutIntentString() == null)
			pickShortcut();
	}

	public void pickShortcut() {
		// EXTRA_INTENT set to ACTION_CREATE_SHORTCUT makes the picker list only activities that
		// create shortcuts; the choice returns to onActivityResult under 123.
		Intent pickShortcutIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
		pickShortcutIntent.putExtra(Intent.EXTRA_INTENT, new Intent(
				Intent.ACTION_CREATE_SHORTCUT));
		pickShortcutIntent.putExtra(Intent.EXTRA_TITLE, "Pick your shortcut");
		startActivityForResult(pickShortcutIntent, 123);
	}

	@Override
	protected IntentAutoShortcut instantiateTaskerIntent() {
		return new IntentAutoShortcut(this);
	}

	@Override
	protected IntentAutoShortcut instantiateTaskerIntent(Intent taskerIntent) {
		return new IntentAutoShortcut(this, taskerIntent);
	}

	protected void executeMainActivityFunction() {
	}

	@Override
	protected void notifyException(Throwable e) {
		Util.notifyExceptionByClass(this, exceptionClasses, e,
				R.drawable.ic_launcher, null, "black", "AutoShortcut");
	}

	@Override
	protected boolean isResultValid(IntentAutoShortcut taskerIntent) {
		// Every result is accepted; fire reports an unset intent as "Shortcut not defined"
		// instead.
		return true;
	}


}
