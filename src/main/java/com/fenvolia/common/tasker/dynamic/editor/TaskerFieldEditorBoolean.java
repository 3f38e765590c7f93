/*
 * Base editor for true/false inputs shown as two-state preferences and held as Boolean. It accepts
 * both Boolean and primitive boolean input types. A missing value is stored as false in the screen
 * preference but leaves the widget's checked state alone.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.TwoStatePreference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorBoolean<TPreference extends TwoStatePreference> extends TaskerFieldEditor<Boolean, TPreference> {


    public TaskerFieldEditorBoolean(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(Boolean.class, context, inputMethod, parentId);
    }

    @Override
    protected void setScreenPreference(Boolean value) {
        // Null is stored as false so the screen preference always receives a boolean.
        if (value == null)
            value = false;
        Preferences.setScreenPreference(context,getKey(),value.booleanValue());
    }

    @Override
    protected void setPreferenceValue(Boolean value) {
        // Null leaves the checked state as it was instead of forcing it off.
        if (value == null)
            return;

        preference.setChecked(value);
    }

    @Override
    protected Boolean getPreferenceValueSpecific() {
        return preference.isChecked();
    }



    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        // Primitive boolean.class is not assignable to Boolean.class, so it has to be matched
        // separately.
        return super.isRightType(taskerInputMethod) || taskerInputMethod.getType().equals(boolean.class);
    }
}
