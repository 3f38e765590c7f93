/*
 * Supplies the widget for a Boolean input as a checkbox. Type matching and reading and storing the
 * value are not overridden here, so they come from TaskerFieldEditorBoolean. The only choice this
 * class makes is which preference is built.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.CheckBoxPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

/**
 * Boolean input shown as a checkbox (devices without SwitchPreference).
 */
public class TaskerFieldEditorCheckbox extends TaskerFieldEditorBoolean<CheckBoxPreference> {
    public TaskerFieldEditorCheckbox(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(context, inputMethod, parentId);
    }

    /**
     * Builds a new CheckBoxPreference on the config activity each time it is asked. No title, icon
     * or value is set here.
     */
    @Override
    protected CheckBoxPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        return new CheckBoxPreference(context);
    }
}
