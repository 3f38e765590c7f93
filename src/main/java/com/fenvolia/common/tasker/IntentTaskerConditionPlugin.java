/*
 * Provides the shared base for condition and event plugins asked by Tasker whether a state holds.
 * isConditionSatisfiedBase gates the subclass check behind the alpha licence. Pass-through data
 * read in initFromIntent ties a request to its message id. Local variables come from an update
 * found once through getUpdateSpecific or, failing that, the last received update, and then cached
 * in a field. The selected fields decide which variables are listed.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.R;
import com.fenvolia.common8.LastReceivedUpdate;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IntentTaskerConditionPlugin extends IntentTaskerPlugin {

	/**
	 * This caches the update from getUpdateFromLastReceivedUpdate; once non-null it is never
	 * looked up again.
	 */
	private Object update;

    public IntentTaskerConditionPlugin(Context context, Intent originalIntent) {
		super(context, originalIntent);
		addNotRestoreSettingsExtra();
	}

	public IntentTaskerConditionPlugin(Context context, String task) {
		super(context, task);
		addNotRestoreSettingsExtra();		
	}

	public IntentTaskerConditionPlugin(Context context) {
		super(context);
		addNotRestoreSettingsExtra();		
	}

	public IntentTaskerConditionPlugin(Intent originalIntent) {
		super(originalIntent);
		addNotRestoreSettingsExtra();		
	}

	/**
	 * Unlike the other constructors, this one does not add the no-restore-settings extra.
	 */
	public IntentTaskerConditionPlugin(Context context, Intent originalIntent, boolean onActivityResultSupported) {
		super(context, originalIntent, onActivityResultSupported);
	}

	/**
	 * Only event plugins get the extra; it is named in Tasker's own "net.dinglisch" namespace.
	 */
	public void addNotRestoreSettingsExtra() {
		if (isEvent())
			putExtra("net.dinglisch.android.tasker.EXTRA_NSR_DEPRECATED",
					true);
	}

	/**
	 * An unlicensed alpha build reports the condition as unsatisfied and notifies the user instead
	 * of checking.
	 */
	public boolean isConditionSatisfiedBase() {
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			return false;
		}
		return isConditionSatisfied();
	}

	public abstract boolean isConditionSatisfied();

	private Bundle passThroughData;

	@Override
	protected void initFromIntent(Intent originalIntent) {
		super.initFromIntent(originalIntent);
		passThroughData = TaskerPlugin.Event
				.retrievePassThroughData(originalIntent);
	}

	public Bundle getPassThroughData() {
		return passThroughData;
	}

	public void setPassThroughData(Bundle passThroughData) {
		this.passThroughData = passThroughData;
	}

	protected abstract boolean isEvent();

	protected boolean isTaskerEvent() {
		return false;
	}

	private int messageId;

	/**
	 * A pass-through message id of -1 means the intent carried no request id.
	 */
	public boolean wasRequested() {
		return TaskerPlugin.Event.retrievePassThroughMessageID(originalIntent) != -1;
	}

	public boolean isMultiSelectOptionMatch(int settingId,
			String value) {
		return isMultiSelectOptionMatch(
				getTaskerValueArrayList(settingId), value);
	}

	/**
	 * A null value matches any selection; otherwise a null selection matches nothing, and the
	 * value must be one of the selected options.
	 */
	public boolean isMultiSelectOptionMatch(
			ArrayList<String> selectedOptions, String value) {
		if (value == null)
			return true;
		if (selectedOptions != null) {
			return selectedOptions.contains(value);
		}
		return false;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public boolean onCalledByBroadcastReceiverQuery(Intent intent) {
		return false;
	}

	protected LastReceivedUpdate getLastReceivedUpdate() {
		return null;
	}

	protected Object getUpdateSpecific() {
		return null;
	}

	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> result) {
		super.fillLocalVarsAndValues(result);
		Object update = getUpdateFromLastReceivedUpdate();
		if (update == null)
			return;
		result.putAll(getLocalVarAndValues(context, getVarNamePrefix(), update));
		IntentTaskerProperties properties = getProperties();
		if (properties != null
				&& IntentTaskerPropertiesWithUpdate.class
						.isAssignableFrom(properties.getClass()))
			((IntentTaskerPropertiesWithUpdate) properties)
					.fillLocalVarsAndValues(result, update);
	}

	@Override
	public ArrayList<String> getFieldsToGet() {
		return getTaskerValueArrayList(R.string.config_FieldsToGet);
	}

	@Override
	public void setFieldsToGet(ArrayList<String> fieldsToGet) {
		setTaskerValue(R.string.config_FieldsToGet, fieldsToGet);
	}

	private ArrayList<TaskerVariableClass> taskerVariables;

	@Override
	public ArrayList<TaskerVariableClass> getTaskerVariables() {
		if (taskerVariables == null)
			taskerVariables = BroadcastReceiverQuery.getTaskerVariableClasses(
					context, getVarNamePrefix(), getLastReceivedUpdate(), true);
		return taskerVariables;
	}

	/**
	 * Tries the subclass-specific update first, then the last received update, and caches
	 * whichever is found first.
	 */
	public Object getUpdateFromLastReceivedUpdate() {
		if (update ==null) {
            update = getUpdateSpecific();
            if (update == null) {
                LastReceivedUpdate lastReceivedUpdate = getLastReceivedUpdate();
                if (lastReceivedUpdate != null)
                    update = lastReceivedUpdate.getUpdate();
            }
        }
        return update;
	}

	@Override
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables() {
		ArrayList<TaskerVariableClass> selectedVariables = new ArrayList<TaskerVariableClass>();

		for (TaskerVariableClass variable : getTaskerVariables()) {
			// getFieldsToGet is read once for every variable, so each check reads the stored value
			// again.
			if (getFieldsToGet().contains(variable.getName()))
				selectedVariables.add(variable);
		}
		return selectedVariables;
	}

	@Override
	public String getFieldsToGetEntry() {
		StringBuilder sb = new StringBuilder();
		for (TaskerVariableClass selectedTaskerVariable : getSelectedTaskerVariables()) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(selectedTaskerVariable.getLabel());
		}
		return sb.toString();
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
		addSetKey(R.string.config_FieldsToGet);
	}

}
