/*
 * Supplies the widget for a Boolean input as a switch. Its only difference from the checkbox
 * editor is the preference it builds. Type matching and value handling come from
 * TaskerFieldEditorBoolean without change.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.SwitchPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

/**
 * Boolean input shown as a switch.
 */
public class TaskerFieldEditorSwitch extends TaskerFieldEditorBoolean<SwitchPreference> {
    public TaskerFieldEditorSwitch(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(context, inputMethod, parentId);
    }

    /**
     * Builds a new SwitchPreference on the config activity, with no title or value set at this
     * point.
     */
    @Override
    protected SwitchPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        return new SwitchPreference(context);
    }
}
