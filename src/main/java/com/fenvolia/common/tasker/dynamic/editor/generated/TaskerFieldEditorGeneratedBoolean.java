/*
 * Handles generated on/off inputs shown as a TwoStatePreference, saving and restoring a Boolean
 * under the editor's key. Reads and writes go through the preference's checked state.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.TwoStatePreference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorGeneratedBoolean<TPreference extends TwoStatePreference> extends TaskerFieldEditorGenerated<Boolean, TPreference> {

    public TaskerFieldEditorGeneratedBoolean(ActivityConfigDynamic activity, TaskerDynamicInput.TaskerDynamicGeneratedInput input, Object defaultValue) {
        super(Boolean.class, activity, input, defaultValue);
    }

    @Override
    protected void setScreenPreference(Boolean value) {
        // A null value is saved as false, so the stored screen preference always holds true or
        // false after this call.
        if (value == null) value = false;
        Preferences.setScreenPreference(context, getKey(), value);
    }

    @Override
    protected void setPreferenceValue(Boolean value) {
        // Null leaves the switch in its current checked state rather than forcing it off, unlike
        // the save path above.
        if (value == null) return;

        ((TwoStatePreference) preference).setChecked(value);
    }

    @Override
    protected Boolean getPreferenceValueSpecific() {
        return ((TwoStatePreference) preference).isChecked();
    }
}
