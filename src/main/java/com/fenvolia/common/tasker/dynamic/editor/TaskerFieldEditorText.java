/*
 * Backs a String input with a plain EditTextPreference. isRightType narrows the inherited String
 * check to inputs without options. The value goes into the box as its text and comes back out the
 * same way, so the string editor base gets exactly what was typed, with no conversion in this
 * class.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

/**
 * A free text box for String inputs. Inputs with options are left to the option editors.
 */
public class TaskerFieldEditorText extends TaskerFieldEditorString<EditTextPreference> {
    public TaskerFieldEditorText(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(context, inputMethod, parentId);
    }

    /**
     * Both option markers must be unset. An input that declares Options but not OptionsDynamic, or
     * the other way round, fails this check.
     */
    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        return super.isRightType(taskerInputMethod) && hasNoOptions(taskerInputMethod.getTaskerInput());
    }

    @Override
    protected EditTextPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        return new EditTextPreference(context);
    }

    @Override
    protected void setPreferenceValue(String value) {
        preference.setText(value);
    }

    /**
     * Returns whatever the box currently holds, so the value is read from the widget and not from
     * the input object.
     */
    @Override
    protected String getPreferenceValueSpecific() {
        return preference.getText();
    }
}
