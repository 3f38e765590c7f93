/*
 * Base for generated inputs that hold a String, saving the value under the editor's key in the
 * screen preferences.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.Preference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorGeneratedString<TPreference extends Preference> extends TaskerFieldEditorGenerated<String, TPreference> {
    public TaskerFieldEditorGeneratedString(ActivityConfigDynamic activity, TaskerDynamicInput.TaskerDynamicGeneratedInput input, Object defaultValue) {
        super(String.class,activity,input,defaultValue);
    }

    @Override
    protected void setScreenPreference(String value) {
        // Unlike the Boolean editor, the value is passed on as given, with no null substitution.
        Preferences.setScreenPreference(context, getKey(), value);
    }
}
