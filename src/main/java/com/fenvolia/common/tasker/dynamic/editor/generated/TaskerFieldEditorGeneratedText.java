/*
 * Backs a generated String input with an EditTextPreference, in the same way TaskerFieldEditorText
 * does for annotated getters. The type test is narrowed to inputs without options, and the value
 * moves between the input and the text box unchanged.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.EditTextPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

/**
 * A free text box for generated String inputs. Inputs with options are left to the option editor.
 */
public class TaskerFieldEditorGeneratedText extends TaskerFieldEditorGeneratedString<EditTextPreference> {
    public TaskerFieldEditorGeneratedText(ActivityConfigDynamic activity, TaskerDynamicInput.TaskerDynamicGeneratedInput input, Object defaultValue) {
        super(activity, input, defaultValue);
    }

    /**
     * The two option checks are written out here because hasNoOptions accepts only a TaskerInput,
     * not the TaskerInputGenerated that this input carries.
     */
    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicGeneratedInput input) {
        TaskerInputGenerated taskerInput = input.getTaskerInput();
        // Both Options and OptionsDynamic must be unset. Setting either one alone is enough for
        // this editor to turn the input down.
        return super.isRightType(input) && TaskerDynamicInput.isNull(taskerInput.Options()) && TaskerDynamicInput.isNull(taskerInput.OptionsDynamic());
    }

    @Override
    protected EditTextPreference getPreferenceSpecific(TaskerInputGenerated taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput input) {
        return new EditTextPreference(context);
    }

    @Override
    protected void setPreferenceValue(String value) {
        preference.setText(value);
    }

    /**
     * Reads the value from the box's current text, not from the generated input.
     */
    @Override
    protected String getPreferenceValueSpecific() {
        return preference.getText();
    }
}
