package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.PreferenceCategory;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

/**
 * A nested input flagged IsCategory, shown as a category that the screen fills with the nested
 * input's own fields. The group holds no value of its own, so nothing is stored for it.
 */
public class TaskerFieldEditorCategory extends TaskerFieldEditor<TaskerDynamicInput, PreferenceCategory> {
    public TaskerFieldEditorCategory(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(TaskerDynamicInput.class, context, inputMethod, parentId);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        return super.isRightType(taskerInputMethod) && taskerInputMethod.getTaskerInput().IsCategory();
    }

    @Override
    protected PreferenceCategory getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        return new PreferenceCategory(context);
    }

    @Override
    protected void setScreenPreference(TaskerDynamicInput value) {
    }

    @Override
    protected TaskerDynamicInput getPreferenceValueSpecific() {
        return (TaskerDynamicInput) inputMethod.getValue();
    }

    @Override
    protected void setPreferenceValue(TaskerDynamicInput value) {
    }
}
