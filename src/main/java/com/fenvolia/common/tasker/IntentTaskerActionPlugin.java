/*
 * Provides the shared base for action plugins run from Tasker intents, built on
 * IntentTaskerPlugin. fireBase checks the alpha licence and then calls fire, which subclasses
 * override to do the work either in one blocking call or through a callback run on a background
 * thread. It also turns stored setting values into enable, disable or toggle operations on screen
 * preferences. It lists which fields of the last received update become local Tasker variables,
 * falling back to subclass defaults when none are stored.
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class IntentTaskerActionPlugin extends IntentTaskerPlugin {

	public IntentTaskerActionPlugin(Context context, Intent originalIntent) {
		super(context, originalIntent);
	}

	public IntentTaskerActionPlugin(Context context, boolean onActivityResultSupported) {
		super(context, onActivityResultSupported);
	}

	public IntentTaskerActionPlugin(Context context, Intent originalIntent, boolean checkTaskerVars, boolean isAddField,
                                    boolean startLongRunning) {
		super(context, originalIntent, checkTaskerVars, isAddField, startLongRunning);
	}

	public IntentTaskerActionPlugin(Context context, Intent originalIntent, boolean onActivityResultSupported) {
		super(context, originalIntent, onActivityResultSupported);
	}

	public IntentTaskerActionPlugin(Context context, String task) {
		super(context, task);
	}

	public IntentTaskerActionPlugin(Intent originalIntent) {
		super(originalIntent);
	}

	public IntentTaskerActionPlugin(Context context) {
		super(context);
	}

	/**
	 * Subclasses mark an action as long running by overriding either class getter to return a
	 * non-null class.
	 */
	boolean isLongRunning() {
		return getLongRunningServiceClass() != null || getLongRunningActivityClass() != null;
	}

	public Class<?> getLongRunningServiceClass() {
		return null;
	}

	public Class<?> getLongRunningActivityClass() {
		return null;
	}

	public int isOrderedBroadcastRequired() {
		return -1000;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	public void onActivityResume() {

	}

	public Activity getActivityContext() {
		return (Activity) context;
	}

	/**
	 * These are the choices for an on/off setting; their order matters because
	 * getSelectedSettingAction maps a stored index onto these constants.
	 */
	public enum SettingAction {
		DontChange, Enable, Disable, Toggle;

		/**
		 * Returns the target state, or null for "leave it alone": for example Toggle with true
		 * gives false, and Enable gives true whatever the current state. A null current state also
		 * gives null, whatever the action.
		 */
		public Boolean shouldEnable(Boolean isCurrentlyActive) {
			if (isCurrentlyActive == null)
				return null;
			if (this == SettingAction.DontChange)
				return null;
			else if (this == SettingAction.Toggle)
				return !isCurrentlyActive;
			else if (this == SettingAction.Enable)
				return true;
			else
				return false;
		}
	}

	/**
	 * This holds a callback given by the caller through setCallback, which has package access;
	 * subclasses read it with getCallback.
	 */
	private Action<ActionFireResult> callback;

	protected Action<ActionFireResult> getCallback() {
		return callback;
	}

	void setCallback(Action<ActionFireResult> callback) {
		this.callback = callback;
	}

	protected ActionFireResult getResultLiteVersion() {
		return new ActionFireResult(false, "lite",
				"Action not ran because you're running the lite version.");
	}

	/**
	 * When an alpha build has no licence, the user is notified and the callback gets the "asub"
	 * failure at once, on the caller's thread, without calling fire.
	 */
	public void fireBase(Action<ActionFireResult> callback) {
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			callback.run(getAlphaNotSubbedResult());
		} else
			fire(callback);
	}

	/**
	 * This is the blocking form of the licence gate; it returns fire()'s result as is, which is
	 * null unless a subclass overrides fire().
	 */
	public ActionFireResult fireBase() {
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			return getAlphaNotSubbedResult();
		}
		return fire();
	}

	private ActionFireResult getAlphaNotSubbedResult() {
		return new ActionFireResult(false, "asub", "Alpha - not subscribed");
	}

	public ActionFireResult fire() {
		return null;
	}

	/**
	 * Runs the blocking fire() on a new thread, so the callback is also called on that thread and
	 * not on the caller's. A null result becomes a plain failure, so the callback never receives
	 * null.
	 */
	public void fire(final Action<ActionFireResult> callback) {
		new Thread() {
			public void run() {
				ActionFireResult result = fire();
				if (result == null) {
					result = new ActionFireResult(false);
				}
				callback.run(result);
			}
		}.start();
	}

	/**
	 * Key "1" sets the preference, "2" clears it, and "3" flips its stored value, with false when
	 * unset. A null key or any other key leaves it unchanged.
	 */
	protected void changeBooleanSetting(String key, int setting) {
		if (key != null) {
			if (key.equals("1"))
				Preferences.setScreenPreference(context, setting, true);
			else if (key.equals("2"))
				Preferences.setScreenPreference(context, setting, false);
			else if (key.equals("3"))
				Preferences.setScreenPreference(
						context,
						setting,
						!Preferences.getScreenPreferenceBoolean(context,
								setting, false));
		}
	}

	/**
	 * This uses the same key codes as changeBooleanSetting, but returns the resulting value
	 * without storing it. For example "3" with initialValue true gives false, and an unknown key
	 * gives null.
	 */
	protected Boolean getBooleanSetting(String key, boolean initialValue) {
		if (key != null) {
			if (key.equals("1"))
				return true;
			else if (key.equals("2"))
				return false;
			else if (key.equals("3"))
				return !initialValue;
		}
		return null;
	}

	protected Boolean getBooleanSetting(int settingStringResource,
			boolean initialValue) {
		String value = getTaskerValue(settingStringResource);
		return getBooleanSetting(value, initialValue);
	}

	/**
	 * Turns the stored value for this setting into its display entry through the matching values
	 * and entries arrays.
	 */
	protected String getSelectedBooleanSetting(int settingStringResource) {
		String value = getTaskerValue(settingStringResource);
		return getEntryFromListValue(
				R.array.config_unchangedenabledisable_values,
				R.array.config_unchangedenabledisable_entries, value);
	}

	protected SettingAction getSelectedSettingAction(int settingStringResource) {
		String settingActioName = getTaskerValue(settingStringResource);
		return com.fenvolia.common.Util.getEnumFromIndex(settingActioName, SettingAction.class);
	}

	/**
	 * The current value is read before the action is applied, so Toggle flips it. DontChange or an
	 * unreadable selection leaves the preference as it is.
	 */
	protected void handleCheckboxPreferenceSettingAction(
			int settingStringResource, final int resIdPreferenceKey) {
		boolean currentValue = Preferences
				.getScreenPreferenceBoolean(context, resIdPreferenceKey);
		handleSettingAction(getSelectedSettingAction(settingStringResource),
				currentValue, new Runnable() {
					@Override
					public void run() {
						Preferences.setScreenPreference(context,
								resIdPreferenceKey, true);
					}
				}, new Runnable() {
					@Override
					public void run() {
						Preferences.setScreenPreference(context,
								resIdPreferenceKey, false);
					}
				});
	}

	protected void handleSettingAction(int settingStringResource,
			boolean currentValue, Runnable enableAction,
			Runnable disableAction) {
		SettingAction settingAction = getSelectedSettingAction(settingStringResource);
		handleSettingAction(settingAction, currentValue, enableAction,
				disableAction);
	}

	protected void handleSettingAction(SettingAction settingAction,
			boolean currentValue, Runnable enableAction,
			Runnable disableAction) {
		// A null action means nothing was selected. DontChange has no case in the switch, so it
		// also runs neither runnable.
		if (settingAction == null)
			return;
		switch (settingAction) {
		case Enable:
			enableAction.run();
			break;
		case Disable:
			disableAction.run();
			break;
		case Toggle:
			// Toggle decides only from the currentValue passed in; it does not read the setting
			// again.
			if (currentValue)
				disableAction.run();
			else
				enableAction.run();
			break;
		}
	}

	protected void changeBooleanSetting(int settingStringResource, int setting) {
		String value = getTaskerValue(settingStringResource);
		changeBooleanSetting(value, setting);
	}

	/**
	 * Adds variables only when there is a last received update. They are limited to the selected
	 * fields, and properties that handle updates may then add more.
	 */
	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> result) {
		super.fillLocalVarsAndValues(result);
		Object update = getLastReceivedUpdate();
		if (update == null)
			return;
		result.putAll(getLocalVarAndValues(context, getVarNamePrefix(), update,
				getOnlyAddTheseTaskerVariables()));
		IntentTaskerProperties properties = getProperties();
		if (properties != null
				&& IntentTaskerPropertiesWithUpdate.class
						.isAssignableFrom(properties.getClass()))
			((IntentTaskerPropertiesWithUpdate) properties)
					.fillLocalVarsAndValues(result, update);
	}

	/**
	 * Pairs names with values by position and stops at the shorter list. With addSameNameMultiple,
	 * the last name also gets numbered copies of every value from its own index on. For example
	 * names [a,b] and values [x,y,z] give a=x, b=y, b1=y, b2=z.
	 */
	public static void setVarsAndValuesFromNamesAndValues(
			HashMap<String, String> localVarsAndValues, ArrayList<String> names,
			ArrayList<String> values, Boolean addSameNameMultiple) {
		if (names == null || names.size() == 0 || values == null
				|| values.size() == 0 || localVarsAndValues == null)
			return;
		int index = 0;
		int multipleCountInitial = 1;
		int multipleCount = multipleCountInitial;
		int lastNameIndex = names.size();
		for (String name : names) {
			if (index >= values.size())
				break;

			name = Util.getVariableCompatibleName(name);

			String value = values.get(index);
			localVarsAndValues.put(name, value);

			if (addSameNameMultiple) {
				// the last name also receives all remaining values, numbered from 1
				if (index == lastNameIndex - 1) {
					for (int i = index; i < values.size(); i++) {
						localVarsAndValues.put(name + multipleCount++, values.get(i));
					}
				}
			}
			multipleCount = multipleCountInitial;
			index++;
		}

	}

	protected Object getLastReceivedUpdate() {
		return null;
	}

	@Override
	public ArrayList<String> getFieldsToGet() {
		ArrayList<String> result = getTaskerValueArrayList(R.string.config_FieldsToGet);
		if (result == null || result.size() == 0)
			result = getDefaultFieldsToGet();
		return result;
	}

	@Override
	public void setFieldsToGet(ArrayList<String> fieldsToGet) {
		setTaskerValue(R.string.config_FieldsToGet, fieldsToGet);
	}

	/**
	 * Unlike the no-argument form, this returns an empty list rather than defaults when nothing is
	 * stored.
	 */
	public ArrayList<String> getFieldsToGet(int resIdFieldsToGet) {
		ArrayList<String> result = getTaskerValueArrayList(resIdFieldsToGet);
		if (result == null || result.size() == 0)
			result = new ArrayList<String>();
		return result;
	}

	private ArrayList<String> getDefaultFieldsToGet() {
		DefaultFieldsToGet defaultFieldsToGet = new DefaultFieldsToGet();
		getDefaultFieldsToGet(defaultFieldsToGet);
		return defaultFieldsToGet.getFieldsToGet();
	}

	/**
	 * This is a hook for subclasses: calling add on the given collector picks default fields. The
	 * base adds none.
	 */
	public void getDefaultFieldsToGet(DefaultFieldsToGet defaultFieldsToGet) {

	}

	protected class DefaultFieldsToGet {
		private ArrayList<String> fieldsToGet = new ArrayList<String>();

		public ArrayList<String> getFieldsToGet() {
			return fieldsToGet;
		}

		public void add(String... o) {
			fieldsToGet.addAll(Arrays.asList(o));
		}

	}

	/**
	 * The default field list is registered as a default value only when a subclass supplies at
	 * least one field.
	 */
	@Override
	protected void fillDefaultValues(ArrayList<DefaultValue> result) {
		super.fillDefaultValues(result);
		ArrayList<String> fieldsToGet = getDefaultFieldsToGet();
		if (fieldsToGet.size() > 0) {
			result.add(new DefaultValue(getString(R.string.config_FieldsToGet),
					fieldsToGet.toArray(new String[fieldsToGet.size()])));
		}
	}

	private ArrayList<TaskerVariableClass> taskerVariables;

	/**
	 * The list is built once from the update available on first call and cached; later updates do
	 * not rebuild it.
	 */
	@Override
	public ArrayList<TaskerVariableClass> getTaskerVariables() {
		if (taskerVariables == null)
			taskerVariables = BroadcastReceiverQuery.getTaskerVariableClasses(
					context, getVarNamePrefix(), getLastReceivedUpdate(), true);
		return taskerVariables;
	}

	@Override
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables() {
		ArrayList<String> fieldsToGet = getFieldsToGet();
		return getSelectedTaskerVariables(fieldsToGet);
	}

	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables(
			int resIdFieldsToGet) {
		ArrayList<String> fieldsToGet = getFieldsToGet(resIdFieldsToGet);
		return getSelectedTaskerVariables(fieldsToGet);
	}

	/**
	 * Keeps the known variables whose names appear in fieldsToGet, in the order of
	 * getTaskerVariables and not the order of the selection.
	 */
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables(
			ArrayList<String> fieldsToGet) {
		ArrayList<TaskerVariableClass> selectedVariables = new ArrayList<TaskerVariableClass>();
		for (TaskerVariableClass variable : getTaskerVariables()) {
			if (fieldsToGet.contains(variable.getName()))
				selectedVariables.add(variable);
		}
		return selectedVariables;
	}

	public String getFieldsToGetEntry(int resIdFieldsToGet) {
		return getFieldsToGetEntry(getSelectedTaskerVariables(resIdFieldsToGet));
	}

	/**
	 * Joins the labels with ", ", so an empty selection gives an empty string.
	 */
	public String getFieldsToGetEntry(ArrayList<TaskerVariableClass> fieldsToGet) {
		StringBuilder sb = new StringBuilder();
		for (TaskerVariableClass selectedTaskerVariable : fieldsToGet) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(selectedTaskerVariable.getLabel());
		}
		return sb.toString();
	}

	@Override
	public String getFieldsToGetEntry() {
		return getFieldsToGetEntry(getSelectedTaskerVariables());
	}

	@Override
	protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
		ArrayList<String> fieldsToGet = getFieldsToGet();
		return fieldsToGet.size() == 0 ? null : fieldsToGet;
	}

	@Override
	protected void appendToStringBlurb(StringBuilder result) {
		super.appendToStringBlurb(result);
		appendIfNotNull(result, "Fields To Get", getFieldsToGetEntry());
	}

	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		if (hasFieldsToGet())
			addSetKey(R.string.config_FieldsToGet);
	}

	/**
	 * When a subclass returns false, the fields key is not registered in addKeysToList.
	 */
	protected boolean hasFieldsToGet() {
		return true;
	}

}
