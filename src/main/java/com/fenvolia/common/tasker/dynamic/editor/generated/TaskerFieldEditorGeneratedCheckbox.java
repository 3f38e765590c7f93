/*
 * Supplies the widget for a generated Boolean input as a checkbox. The activity, the input and its
 * default value are passed to TaskerFieldEditorGeneratedBoolean unchanged, and matching and value
 * handling come from that class.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.CheckBoxPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

/**
 * Generated Boolean input shown as a checkbox (devices without SwitchPreference).
 */
public class TaskerFieldEditorGeneratedCheckbox extends TaskerFieldEditorGeneratedBoolean<CheckBoxPreference> {
    public TaskerFieldEditorGeneratedCheckbox(ActivityConfigDynamic activity, TaskerDynamicInput.TaskerDynamicGeneratedInput input, Object defaultValue) {
        super(activity, input, defaultValue);
    }

    /**
     * Builds a new CheckBoxPreference on the config activity, with no title or value set here.
     */
    @Override
    protected CheckBoxPreference getPreferenceSpecific(TaskerInputGenerated taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput input) {
        return new CheckBoxPreference(context);
    }
}
