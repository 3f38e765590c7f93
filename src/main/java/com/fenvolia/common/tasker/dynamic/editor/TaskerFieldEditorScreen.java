package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.PreferenceScreen;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

/**
 * A nested input flagged IsScreen, shown as an entry that opens its own screen, which the
 * activity fills with the nested input's fields. The group holds no value of its own, so nothing
 * is stored for it.
 */
public class TaskerFieldEditorScreen extends TaskerFieldEditor<TaskerDynamicInput, PreferenceScreen> {
    public TaskerFieldEditorScreen(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(TaskerDynamicInput.class, context, inputMethod, parentId);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        return super.isRightType(taskerInputMethod) && taskerInputMethod.getTaskerInput().IsScreen();
    }

    @Override
    protected PreferenceScreen getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        // PreferenceScreen has no public constructor: screens come from the preference manager.
        return context.getPreferenceManager().createPreferenceScreen(context);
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
