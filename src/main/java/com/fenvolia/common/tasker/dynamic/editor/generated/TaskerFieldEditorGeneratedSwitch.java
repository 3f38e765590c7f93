/*
 * Supplies the widget for a generated Boolean input as a switch. The constructor arguments go to
 * TaskerFieldEditorGeneratedBoolean unchanged, and matching and value handling come from that
 * class.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.SwitchPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

/**
 * Generated Boolean input shown as a switch.
 */
public class TaskerFieldEditorGeneratedSwitch extends TaskerFieldEditorGeneratedBoolean<SwitchPreference> {
    public TaskerFieldEditorGeneratedSwitch(ActivityConfigDynamic activity, TaskerDynamicInput.TaskerDynamicGeneratedInput input, Object defaultValue) {
        super(activity, input, defaultValue);
    }

    /**
     * Builds a new SwitchPreference on the config activity, with no title or value set here.
     */
    @Override
    protected SwitchPreference getPreferenceSpecific(TaskerInputGenerated taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput input) {
        return new SwitchPreference(context);
    }
}
