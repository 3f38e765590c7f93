/*
 * Adapts the shared field editor to inputs described at runtime by a TaskerInputGenerated object,
 * reading title, description, hint, default value and icon straight from that object's getters.
 * The change hooks do nothing and no field is ever hidden, so subclasses only add type-specific
 * storage and widget handling. Edit-text setup is handed back to the hosting
 * ActivityConfigDynamic, which receives the same TaskerInputGenerated.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditorBase;

public abstract class TaskerFieldEditorGenerated<T, TPreference extends Preference> extends TaskerFieldEditorBase<T, TPreference, TaskerDynamicInput.TaskerDynamicGeneratedInput, TaskerInputGenerated> {

    public TaskerFieldEditorGenerated(Class<T> cls,ActivityConfigDynamic activity, TaskerDynamicInput.TaskerDynamicGeneratedInput input, Object defaultValue) {
        super(cls,activity,input, defaultValue);
    }

    @Override
    protected void addEditTextProperties(ActivityConfigDynamic activity,EditTextPreference editText, TaskerInputGenerated taskerInput) {
        activity.addEditTextProperties(editText,taskerInput);
    }

    @Override
    protected String doOnPrefChanged(TaskerInputGenerated taskerInput) {
        // Generated inputs carry no change-callback name, so this yields null for every input.
        return null;
    }

    @Override
    protected void doOnPreferenceChanged(Preference preference, Object newvalue, String exts) {

    }

    @Override
    protected String getDescription(TaskerInputGenerated taskerInput) {
        return taskerInput.getDescription();
    }

    @Override
    protected String getDefaultValue(TaskerInputGenerated taskerInput, String key) {
        // The key is ignored, because each generated input holds exactly one default value on the
        // object itself.
        return taskerInput.getDefaultValue();
    }

    @Override
    protected String getHint(TaskerInputGenerated taskerInput) {
        return taskerInput.getHint();
    }

    @Override
    protected String getTitle(TaskerInputGenerated taskerInput) {
        // The title comes from the field read by getTile.
        return taskerInput.getTile();
    }

    @Override
    protected boolean isHidden(TaskerInputGenerated taskerInput) {
        return false;
    }

    @Override
    protected void setIcon(TaskerInputGenerated taskerInput) {
        Bitmap icon = taskerInput.getIcon();
        // The icon is applied only when Util.isNotEmpty accepts the bitmap; otherwise the
        // preference keeps whatever icon it already had.
        if (Util.isNotEmpty(icon)) {
            preference.setIcon(new BitmapDrawable(context.getResources(),icon));
        }
    }
}
