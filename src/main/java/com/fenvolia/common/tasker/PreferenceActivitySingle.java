package com.fenvolia.common.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fenvolia.common.Ads;
import com.fenvolia.common.collections.CollectionUtils;
import com.fenvolia.common.dialogs.DialogAds;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common8.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Configuration screen of one Tasker plug-in instance. The plug-in (TIntent) is built from the
 * intent the host opened the screen with; the preference screen of getLayoutId shows its values,
 * one preference per key of the plug-in; accepting writes the preferences back into it and
 * returns its bundle and blurb to the host (finishWithTaskerIntent).
 */
@SuppressWarnings("deprecation")
public abstract class PreferenceActivitySingle<TIntent extends IntentTaskerPlugin> extends PreferenceActivity {
	private static final int REQUEST_CODE_PERMISSIONS = 4391;
	private static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	private static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
	private static final String STATE_DIALOG_ADS_SHOWING = "dialogAdsShowing";

	protected PreferenceActivitySingle<TIntent> context = this;
	/**
	 * The in-house ads dialog while it is shown (shouldShowAds).
	 */
	protected Dialog dialogAds;
	private Ads ads;
	private TIntent taskerIntent;
	private Intent taskerIntentSource;
	private final HashMap<EditTextPreference, ArrayList<Preference.OnPreferenceClickListener>> editTextPrefListeners = new HashMap<>();
	private final HashMap<String, CharSequence> originalSummaries = new HashMap<>();
	private final SharedPreferences.OnSharedPreferenceChangeListener summaryUpdater = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			showValueAsSummary(findPreference(key));
		}
	};

	/**
	 * The preference screen (an XML resource with a PreferenceScreen root).
	 */
	protected abstract int getLayoutId();

	/**
	 * A plug-in with no values yet.
	 */
	protected abstract TIntent instantiateTaskerIntent();

	/**
	 * The plug-in holding the values of the host's intent.
	 */
	protected abstract TIntent instantiateTaskerIntent(Intent taskerIntent);

	/**
	 * Checked before the result goes back; false keeps the screen open.
	 */
	protected abstract boolean isResultValid(TIntent taskerIntent);

	protected abstract boolean shouldFinishWithTaskerIntentAfterAds();

	protected abstract boolean shouldCloseAfterAds();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TIntent plugin = getTaskerIntent(getIntent());
		addPreferencesFromResource(getLayoutId());
		// On re-creation the preferences keep what the user changed; only a fresh screen is
		// filled from the plug-in.
		if (savedInstanceState == null)
			doForAllPrefs(getDoDependingOnPrefTypeForFill(), plugin);
		showValuesAsSummaries(getPreferenceScreen());
		if (savedInstanceState == null) {
			new HelperPreferenceActivitySingle(this).countTimesStarted();
			requestPermissionsIfNeeded();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(STATE_DIALOG_ADS_SHOWING))
				showDialogAds();
			return;
		}
		try {
			doAfterOnCreated();
		} catch (Throwable e) {
			notifyException(e);
		}
	}

	/**
	 * Runs once the screen is created (not again on re-creation): warns when the device is older
	 * than the plug-in needs, asks for the overlay permission the plug-in needs, and shows the ads:
	 * the banner (shouldShowAdsAdmob) and the in-house ads dialog (shouldShowAds), after whose
	 * closing come doAfterClosingAds and, as the subclass says, finishing with or without a result.
	 */
	protected void doAfterOnCreated() {
		int minAndroidVersion = getMinAndroidVersion();
		if (!Api.isMin(minAndroidVersion)) {
			DialogOk.show(context, "Android Version", "This needs Android " + com.fenvolia.common.Util.getApiVersionName(minAndroidVersion) + " or newer, so it may not work on this device.");
		}
		TIntent plugin = getTaskerIntent();
		if (plugin != null && plugin.needsOverlayPermission()) {
			PreferenceActivitySingleKt.askForOverlayPermissionBecauseOfAndroid10KtAndSubscribe(this);
		}
		if (shouldShowAdsAdmob()) {
			ads = new Ads(this, true, false);
		}
		showDialogAds();
	}

	private void showDialogAds() {
		dialogAds = DialogAds.show(this, shouldShowAds(), new Runnable() {
			@Override
			public void run() {
				dialogAds = null;
				doAfterClosingAds();
				if (shouldFinishWithTaskerIntentAfterAds())
					finishWithTaskerIntent();
				else if (shouldCloseAfterAds())
					finish();
			}
		});
	}

	protected boolean shouldShowAds() {
		return false;
	}

	protected boolean shouldShowAdsAdmob() {
		return false;
	}

	protected void doAfterClosingAds() {
	}

	protected int getMinAndroidVersion() {
		return 1;
	}

	protected void notifyException(Throwable e) {
		com.fenvolia.common.Util.notifyException(context, e);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ads != null)
			ads.resume();
		if (getPreferenceScreen() != null) {
			// Values set while paused (such as from a result) show too.
			showValuesAsSummaries(getPreferenceScreen());
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(summaryUpdater);
		}
	}

	@Override
	protected void onPause() {
		if (getPreferenceScreen() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(summaryUpdater);
		if (ads != null)
			ads.pause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_DIALOG_ADS_SHOWING, dialogAds != null);
	}

	@Override
	protected void onDestroy() {
		if (dialogAds != null) {
			dialogAds.setOnDismissListener(null);
			dialogAds.dismiss();
		}
		if (ads != null)
			ads.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PreferenceActivitySingleKt.handleOverlayPermissionResult(this, requestCode, resultCode, data);
	}

	/**
	 * The plug-in this screen edits.
	 */
	public TIntent getTaskerIntent() {
		if (taskerIntent == null)
			return getTaskerIntent(getIntent());
		return taskerIntent;
	}

	/**
	 * The plug-in built from the given intent; for the intent the screen was opened with, the
	 * same instance every time.
	 */
	public TIntent getTaskerIntent(Intent intent) {
		if (taskerIntent != null && intent == taskerIntentSource)
			return taskerIntent;
		TIntent result = intent == null ? instantiateTaskerIntent() : instantiateTaskerIntent(intent);
		if (taskerIntent == null || intent == getIntent()) {
			taskerIntent = result;
			taskerIntentSource = intent;
		}
		return result;
	}

	/**
	 * Writes the preferences into the plug-in and, when isResultValid agrees, returns RESULT_OK
	 * with the plug-in's extras (bundle and blurb), the variables it sets (when the host takes
	 * them) and its timeout request (isSynchronous), then finishes.
	 */
	public boolean finishWithTaskerIntent() {
		try {
			TIntent plugin = getTaskerIntent();
			doForAllPrefs(getDoDependingOnPrefTypeForSave(), plugin);
			if (!isResultValid(plugin))
				return false;
			ArrayList<TaskerVariableClass> variables = new ArrayList<TaskerVariableClass>();
			fillManualVarNames(plugin, variables);
			setExtraStringBlurb(plugin);
			if (getAutoVariablesToReplaceFromKeys())
				plugin.setVariablesToReplaceFromKeys();
			doBeforeExit(plugin);

			Intent resultIntent = new Intent();
			resultIntent.putExtras(plugin);
			resultIntent.putExtra(EXTRA_BUNDLE, plugin.getExtraBundle());
			resultIntent.putExtra(EXTRA_BLURB, plugin.getExtraStringBlurb());
			Bundle hostExtras = getIntent() == null ? null : getIntent().getExtras();
			if (variables.size() > 0 && TaskerPlugin.hostSupportsRelevantVariables(hostExtras)) {
				String[] relevantVariables = new String[variables.size()];
				for (int i = 0; i < variables.size(); i++) {
					relevantVariables[i] = variables.get(i).toString();
				}
				TaskerPlugin.addRelevantVariableList(resultIntent, relevantVariables);
			}
			int timeout = isSynchronous(plugin);
			if (timeout > 0 && TaskerPlugin.Setting.hostSupportsSynchronousExecution(hostExtras))
				TaskerPlugin.Setting.requestTimeoutMS(resultIntent, timeout);

			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			return true;
		} catch (Throwable e) {
			notifyException(e);
			return false;
		}
	}

	protected void setExtraStringBlurb(TIntent plugin) {
		plugin.setExtraStringBlurb();
	}

	/**
	 * Whether the keys holding values are marked for the host to replace variables in.
	 */
	protected boolean getAutoVariablesToReplaceFromKeys() {
		return true;
	}

	/**
	 * Last chance to change the plug-in before its result goes back.
	 */
	protected void doBeforeExit(TIntent plugin) {
	}

	/**
	 * How long, in milliseconds, the host should wait for the action to finish; 0 lets it go on
	 * at once.
	 */
	protected int isSynchronous(TIntent plugin) {
		return 0;
	}

	// ---------------------------------------------------------------- preferences <-> plug-in

	/**
	 * What to do with one preference, by its type, for a key of the plug-in.
	 */
	public static abstract class DoDependingOnPrefType<T extends IntentTaskerPlugin> {
		public abstract void doForEditText(EditTextPreference preference, T plugin, String key);

		public abstract void doForTwoState(TwoStatePreference preference, T plugin, String key);

		public abstract void doForList(ListPreference preference, T plugin, String key);

		public abstract void doForMultiSelectList(MultiSelectListPreference preference, T plugin, String key);
	}

	/**
	 * Keys without a preference on the screen are left alone.
	 */
	protected void doForPref(DoDependingOnPrefType<TIntent> doDependingOnPrefType, TIntent plugin, String key) {
		if (key == null || plugin == null)
			return;
		Preference preference = findPreference(key);
		if (preference instanceof EditTextPreference)
			doDependingOnPrefType.doForEditText((EditTextPreference) preference, plugin, key);
		else if (preference instanceof TwoStatePreference)
			doDependingOnPrefType.doForTwoState((TwoStatePreference) preference, plugin, key);
		else if (preference instanceof ListPreference)
			doDependingOnPrefType.doForList((ListPreference) preference, plugin, key);
		else if (preference instanceof MultiSelectListPreference)
			doDependingOnPrefType.doForMultiSelectList((MultiSelectListPreference) preference, plugin, key);
	}

	protected void doForAllPrefs(DoDependingOnPrefType<TIntent> doDependingOnPrefType, TIntent plugin) {
		if (plugin == null)
			return;
		for (String key : plugin.getKeyCodeList()) {
			doForPref(doDependingOnPrefType, plugin, key);
		}
	}

	protected DoDependingOnPrefType<TIntent> getDoDependingOnPrefTypeForFill() {
		return new DoDependingOnPrefType<TIntent>() {
			@Override
			public void doForEditText(EditTextPreference preference, TIntent plugin, String key) {
				preference.setText(plugin.getTaskerValue(key));
			}

			@Override
			public void doForTwoState(TwoStatePreference preference, TIntent plugin, String key) {
				preference.setChecked(plugin.getTaskerValue(key, false));
			}

			@Override
			public void doForList(ListPreference preference, TIntent plugin, String key) {
				preference.setValue(plugin.getTaskerValue(key));
			}

			@Override
			public void doForMultiSelectList(MultiSelectListPreference preference, TIntent plugin, String key) {
				preference.setValues(new HashSet<String>(plugin.getTaskerValueArrayList(key)));
			}
		};
	}

	protected DoDependingOnPrefType<TIntent> getDoDependingOnPrefTypeForSave() {
		return new DoDependingOnPrefType<TIntent>() {
			@Override
			public void doForEditText(EditTextPreference preference, TIntent plugin, String key) {
				plugin.setTaskerValue(key, preference.getText());
			}

			@Override
			public void doForTwoState(TwoStatePreference preference, TIntent plugin, String key) {
				plugin.setTaskerValue(key, preference.isChecked());
			}

			@Override
			public void doForList(ListPreference preference, TIntent plugin, String key) {
				plugin.setTaskerValue(key, preference.getValue());
			}

			@Override
			public void doForMultiSelectList(MultiSelectListPreference preference, TIntent plugin, String key) {
				plugin.setTaskerValue(key, preference.getValues());
			}
		};
	}

	/**
	 * Empties both the preference and the plug-in's value.
	 */
	protected DoDependingOnPrefType<TIntent> getDoDependingOnPrefTypeForReset() {
		return new DoDependingOnPrefType<TIntent>() {
			@Override
			public void doForEditText(EditTextPreference preference, TIntent plugin, String key) {
				preference.setText(null);
				plugin.setTaskerValue(key, (String) null);
			}

			@Override
			public void doForTwoState(TwoStatePreference preference, TIntent plugin, String key) {
				preference.setChecked(false);
				plugin.setTaskerValue(key, false);
			}

			@Override
			public void doForList(ListPreference preference, TIntent plugin, String key) {
				preference.setValue(null);
				plugin.setTaskerValue(key, (String) null);
			}

			@Override
			public void doForMultiSelectList(MultiSelectListPreference preference, TIntent plugin, String key) {
				preference.setValues(new HashSet<String>());
				plugin.setTaskerValue(key, new ArrayList<String>());
			}
		};
	}

	/**
	 * A text preference without a summary of its own shows its value.
	 */
	private void showValueAsSummary(Preference preference) {
		if (!(preference instanceof EditTextPreference))
			return;
		String key = preference.getKey();
		if (!originalSummaries.containsKey(key))
			originalSummaries.put(key, preference.getSummary());
		CharSequence originalSummary = originalSummaries.get(key);
		if (originalSummary != null && originalSummary.length() > 0)
			return;
		preference.setSummary(((EditTextPreference) preference).getText());
	}

	private void showValuesAsSummaries(android.preference.PreferenceGroup group) {
		if (group == null)
			return;
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (preference instanceof android.preference.PreferenceGroup)
				showValuesAsSummaries((android.preference.PreferenceGroup) preference);
			else
				showValueAsSummary(preference);
		}
	}

	// ---------------------------------------------------------------- click helpers

	/**
	 * Runs listener, with any others added for the same preference, when the preference is
	 * clicked (its own editing dialog still opens).
	 */
	public void addEditTextPrefListener(EditTextPreference preference, Preference.OnPreferenceClickListener listener) {
		if (preference == null || listener == null)
			return;
		ArrayList<Preference.OnPreferenceClickListener> listeners = editTextPrefListeners.get(preference);
		if (listeners == null) {
			listeners = new ArrayList<Preference.OnPreferenceClickListener>();
			editTextPrefListeners.put(preference, listeners);
		}
		listeners.add(listener);
		final ArrayList<Preference.OnPreferenceClickListener> all = listeners;
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference clicked) {
				boolean handled = false;
				for (Preference.OnPreferenceClickListener each : new ArrayList<Preference.OnPreferenceClickListener>(all)) {
					handled = each.onPreferenceClick(clicked) || handled;
				}
				return handled;
			}
		});
	}

	public void resetEditTextPrefListeners(EditTextPreference preference) {
		if (preference == null)
			return;
		editTextPrefListeners.remove(preference);
		preference.setOnPreferenceClickListener(null);
	}

	public void resetOnClickListeners() {
		for (EditTextPreference preference : new ArrayList<EditTextPreference>(editTextPrefListeners.keySet())) {
			resetEditTextPrefListeners(preference);
		}
	}

	/**
	 * Filter options: regex excludes exact and case-insensitive and they exclude regex; with no
	 * text all three are unchecked and disabled. The ids are string resources holding the keys.
	 */
	protected void manageEnabledPrefs(String text, int regexId, int exactId, int caseInsensitiveId) {
		TwoStatePreference regexPref = (TwoStatePreference) findPreference(getString(regexId));
		TwoStatePreference exactPref = (TwoStatePreference) findPreference(getString(exactId));
		TwoStatePreference caseInsensitivePref = (TwoStatePreference) findPreference(getString(caseInsensitiveId));
		boolean regex = regexPref != null && regexPref.isChecked();
		boolean exact = exactPref != null && exactPref.isChecked();
		boolean caseInsensitive = caseInsensitivePref != null && caseInsensitivePref.isChecked();
		boolean noText = text == null || text.equals("");
		for (TwoStatePreference preference : new TwoStatePreference[]{regexPref, exactPref, caseInsensitivePref}) {
			if (preference != null && noText) {
				preference.setChecked(false);
				preference.setEnabled(false);
			}
		}
		if (noText)
			return;
		if (regexPref != null)
			regexPref.setEnabled(!exact && !caseInsensitive);
		if (exactPref != null)
			exactPref.setEnabled(!regex);
		if (caseInsensitivePref != null)
			caseInsensitivePref.setEnabled(!regex);
	}

	// ---------------------------------------------------------------- variables for the host

	/**
	 * The prefix of the plug-in's variable names.
	 */
	protected String getVarNamePrefix() {
		return null;
	}

	/**
	 * Fills the variables the plug-in sets, returned to the host as its relevant variables. By
	 * default those the plug-in has selected.
	 */
	protected void fillManualVarNames(TIntent plugin, ArrayList<TaskerVariableClass> result) {
		ArrayList<TaskerVariableClass> selected = plugin.getSelectedTaskerVariables();
		if (selected != null)
			addVarsNotPresent(result, selected);
	}

	/**
	 * The variables of the annotated getters of clazz, named with prefix.
	 */
	protected ArrayList<TaskerVariableClass> getVars(String prefix, Class<?> clazz, boolean multiple, ArrayList<String> mustIncludeList, Object objectWithVariableName) {
		ArrayList<TaskerVariableClass> vars = BroadcastReceiverQuery.getVars(this, prefix, clazz, mustIncludeList, true, objectWithVariableName);
		if (multiple) {
			for (TaskerVariableClass var : vars) {
				var.setMultiple(true);
			}
		}
		return vars;
	}

	protected void addVars(Class<?> clazz, ArrayList<TaskerVariableClass> result) {
		addVars(clazz, result, false);
	}

	/**
	 * Adds the variables of clazz, named with getVarNamePrefix, that result doesn't have yet.
	 */
	protected void addVars(Class<?> clazz, ArrayList<TaskerVariableClass> result, boolean multiple) {
		addVarsNotPresent(result, getVars(getVarNamePrefix(), clazz, multiple, null, null));
	}

	private static void addVarsNotPresent(ArrayList<TaskerVariableClass> result, List<TaskerVariableClass> toAdd) {
		for (TaskerVariableClass var : toAdd) {
			boolean present = false;
			for (TaskerVariableClass existing : result) {
				if (existing.getName().equals(var.getName())) {
					present = true;
					break;
				}
			}
			if (!present)
				result.add(var);
		}
	}

	private static final Pattern NAMED_GROUP = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");

	/**
	 * With regex on, each named group "(?<name>...)" of the pattern becomes a variable.
	 */
	protected void fillRegexGroupNames(Boolean regex, String pattern, ArrayList<TaskerVariableClass> result) {
		if (regex == null || !regex || pattern == null)
			return;
		Matcher matcher = NAMED_GROUP.matcher(pattern);
		ArrayList<TaskerVariableClass> groups = new ArrayList<TaskerVariableClass>();
		while (matcher.find()) {
			String name = Util.getVariableCompatibleName(matcher.group(1));
			groups.add(new TaskerVariableClass(name, "Regex group " + matcher.group(1)));
		}
		addVarsNotPresent(result, groups);
	}

	/**
	 * The variables named by the user (see IntentTaskerActionPlugin.setVarsAndValuesFromNamesAndValues):
	 * one per name, and with array on, the last name also as a numbered array.
	 */
	protected void fillVarNamesFromNamesAndValues(ArrayList<TaskerVariableClass> result, ArrayList<String> names, Boolean array) {
		if (names == null || names.size() == 0)
			return;
		ArrayList<TaskerVariableClass> vars = new ArrayList<TaskerVariableClass>();
		for (String name : names) {
			String variableName = Util.getVariableCompatibleName(name);
			vars.add(new TaskerVariableClass(variableName, name));
		}
		if (array != null && array) {
			String last = names.get(names.size() - 1);
			TaskerVariableClass arrayVariable = new TaskerVariableClass(Util.getVariableCompatibleName(last), last + " (all remaining values)");
			arrayVariable.setMultiple(true);
			vars.add(arrayVariable);
		}
		addVarsNotPresent(result, vars);
	}

	// ---------------------------------------------------------------- permissions

	/**
	 * Whether the screen asks for the permission to send Tasker commands.
	 */
	protected boolean shouldRequestTaskerCommandsPermission() {
		return false;
	}

	/**
	 * Subclasses add the permissions their plug-in needs.
	 */
	protected void addPermissionsToRequest(ArrayList<String> permissions) {
	}

	/**
	 * Asks for the permissions of permissionsToRequest that aren't granted yet.
	 */
	private void requestPermissionsIfNeeded() {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : PreferenceActivitySingleKt.getPermissionsToRequest(this)) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}
		if (missing.size() > 0)
			ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_CODE_PERMISSIONS);
	}

	// ---------------------------------------------------------------- list preferences

	/**
	 * Entries (shown) come from getEntry and entry values (stored) from getValue, index for index.
	 */
	public static <T> void setListPreferenceValues(ListPreference preference, List<T> items, CollectionUtils.IFunc<T, String> getEntry, CollectionUtils.IFunc<T, String> getValue) {
		if (preference == null || items == null)
			return;
		preference.setEntries(map(items, getEntry));
		preference.setEntryValues(map(items, getValue));
	}

	public static <T> void setListPreferenceValues(MultiSelectListPreference preference, List<T> items, CollectionUtils.IFunc<T, String> getEntry, CollectionUtils.IFunc<T, String> getValue) {
		if (preference == null || items == null)
			return;
		preference.setEntries(map(items, getEntry));
		preference.setEntryValues(map(items, getValue));
	}

	private static <T> String[] map(List<T> items, CollectionUtils.IFunc<T, String> getter) {
		String[] result = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			result[i] = getter.run(items.get(i));
		}
		return result;
	}

	/**
	 * Shows the app's icon on the preference's editing dialog.
	 */
	public void addTagIconToPreferenceDialog(EditTextPreference preference) {
		if (preference == null)
			return;
		preference.setDialogIcon(getApplicationInfo().icon);
	}
}
