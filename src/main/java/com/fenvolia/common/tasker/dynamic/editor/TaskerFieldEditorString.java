/*
 * Base for editors whose value is a single String; it fixes the value class to String and saves
 * each value unchanged under the editor key as a screen preference.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorString<TPreference extends Preference> extends TaskerFieldEditor<String,TPreference> {
    public TaskerFieldEditorString(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(String.class, context, inputMethod, parentId);
    }

    @Override
    protected void setScreenPreference(String value) {
        Preferences.setScreenPreference(context,getKey(),value);
    }
}
