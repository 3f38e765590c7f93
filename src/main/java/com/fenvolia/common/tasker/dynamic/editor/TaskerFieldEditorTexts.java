/*
 * Edits a string-array input as one line of text in an EditTextPreference. Arrays are joined with
 * the input's own separator for display and storage. The entered text is split with that same
 * separator when it is read back.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorTexts extends TaskerFieldEditor<String[], EditTextPreference> {
    public TaskerFieldEditorTexts(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(String[].class, context, inputMethod, parentId);
    }

    @Override
    protected void setScreenPreference(String[] value) {
        Preferences.setScreenPreference(context,getKey(),convert(value));
    }

    @Override
    protected void setPreferenceValue(String[] value) {
        // Null leaves the text field as it was.
        if (value == null)
            return;
        preference.setText(convert(value));
    }

    private String convert(String[] value) {
        // A new converter is made on each call; the converter class holds no fields.
        return new StringConverterStringArray().convert(value,inputMethod.getSeparator());
    }

    @Override
    protected String[] getPreferenceValueSpecific() {
        // Splitting with the same separator used for display keeps the round trip consistent.
        return new StringConverterStringArray().convert(preference.getText(),inputMethod.getSeparator());
    }

    @Override
    protected EditTextPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        return new EditTextPreference(context);
    }
}
