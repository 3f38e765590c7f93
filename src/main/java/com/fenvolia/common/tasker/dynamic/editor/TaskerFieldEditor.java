package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.IntentTaskerActionPluginDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.lang.reflect.Method;

/**
 * Editor base for inputs declared with the TaskerInput annotation on a getter. Title, summary,
 * hint, default value and icon are resource ids read from the annotation; an id left at its unset
 * marker gives no text.
 */
public abstract class TaskerFieldEditor<T, TPreference extends Preference> extends TaskerFieldEditorBase<T, TPreference, TaskerDynamicInput.TaskerDynamicInputMethod, TaskerInput> {

    public TaskerFieldEditor(Class<T> clss, ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(clss, context, inputMethod, parentId);
    }

    /**
     * Null for an unset (or 0) resource id.
     */
    protected String getResourceString(int resId) {
        if (TaskerDynamicInput.isNull(resId) || resId == 0) return null;
        return context.getString(resId);
    }

    @Override
    protected void addEditTextProperties(ActivityConfigDynamic context, EditTextPreference editTextPreference, TaskerInput taskerInput) {
        context.addEditTextProperties(editTextPreference, taskerInput);
    }

    @Override
    protected String doOnPrefChanged(TaskerInput taskerInput) {
        return taskerInput.OnPrefChanged();
    }

    /**
     * Calls the root method named by OnPrefChanged. It may take no argument, the screen, or the
     * screen and the new value.
     */
    @Override
    protected void doOnPreferenceChanged(Preference preferenceBasic, Object newValue, String doOnPrefChanged) {
        Method method = inputMethod.getRootMethod(doOnPrefChanged);
        if (method == null) return;
        int parameterCount = method.getParameterTypes().length;
        if (parameterCount == 0) {
            inputMethod.callMethod(method);
        } else if (parameterCount == 1) {
            inputMethod.callMethod(method, context);
        } else {
            inputMethod.callMethod(method, context, newValue);
        }
    }

    @Override
    protected String getDefaultValue(TaskerInput taskerInput, String separator) {
        String defaultValue = getResourceString(taskerInput.DefaultValue());
        if (defaultValue != null) return defaultValue;
        return IntentTaskerActionPluginDynamic.getDefaultValue(taskerInput, inputMethod, separator);
    }

    @Override
    protected String getDescription(TaskerInput taskerInput) {
        return getResourceString(taskerInput.Description());
    }

    @Override
    protected String getHint(TaskerInput taskerInput) {
        return getResourceString(taskerInput.Hint());
    }

    @Override
    protected String getTitle(TaskerInput taskerInput) {
        return getResourceString(taskerInput.Name());
    }

    @Override
    protected boolean isHidden(TaskerInput taskerInput) {
        return taskerInput.IsHidden();
    }

    @Override
    protected void setIcon(TaskerInput taskerInput) {
        int icon = taskerInput.Icon();
        if (TaskerDynamicInput.isNull(icon) || icon == 0) return;
        preference.setIcon(icon);
    }

    /**
     * True when the input declares no static and no dynamic options.
     */
    protected static boolean hasNoOptions(TaskerInput taskerInput) {
        return TaskerDynamicInput.isNull(taskerInput.Options()) && TaskerDynamicInput.isNull(taskerInput.OptionsDynamic());
    }
}
