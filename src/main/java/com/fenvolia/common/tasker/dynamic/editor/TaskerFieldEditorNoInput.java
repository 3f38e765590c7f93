/*
 * Editor for inputs with no value, meaning void or Kotlin Unit types, shown as a plain Preference.
 * The base class attaches the click listener that calls the input. Its value hooks do nothing and
 * report null.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import kotlin.Unit;

public class TaskerFieldEditorNoInput extends TaskerFieldEditor<Void, Preference> {

    public TaskerFieldEditorNoInput(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(Void.class, context, inputMethod, parentId);
    }

    @Override
    protected Preference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        return new Preference(context);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        Class type = taskerInputMethod.getType();
        // Matches by type alone and ignores the Void class given to the base, because a method
        // with no value reports void.class or Unit.class, never Void.class.
        return type == void.class || type == Unit.class;
    }

    @Override
    protected void setScreenPreference(Void value) {

    }

    @Override
    protected Void getPreferenceValueSpecific() {
        return null;
    }

    @Override
    protected void setPreferenceValue(Void value) {

    }
}
