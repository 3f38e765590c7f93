/*
 * Gives void- or Unit-typed generated inputs an entry that holds no value. isRightType accepts
 * only those two types. The value getter always returns null and both setters do nothing, so no
 * value passes through this editor in either direction.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.Preference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

import kotlin.Unit;

/**
 * Generated inputs typed void or Unit: a plain entry with nothing to store. The base class wires
 * its click to the input's call.
 */
public class TaskerFieldEditorGeneratedNoInput extends TaskerFieldEditorGenerated<Void, Preference> {
    public TaskerFieldEditorGeneratedNoInput(ActivityConfigDynamic activity, TaskerDynamicInput.TaskerDynamicGeneratedInput input, Object defaultValue) {
        super(Void.class, activity, input, defaultValue);
    }

    /**
     * Matches by type alone and does not call the inherited check, so options or flags on the
     * annotation play no part in choosing this editor.
     */
    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicGeneratedInput input) {
        Class type = input.getType();
        return type == void.class || type == Unit.class;
    }

    /**
     * A plain Preference is built because there is no value to edit, only an entry to show.
     */
    @Override
    protected Preference getPreferenceSpecific(TaskerInputGenerated taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput input) {
        return new Preference(context);
    }

    @Override
    protected void setScreenPreference(Void value) {
    }

    /**
     * Void has no instance, so null is the only value that can be returned.
     */
    @Override
    protected Void getPreferenceValueSpecific() {
        return null;
    }

    @Override
    protected void setPreferenceValue(Void value) {
    }
}
