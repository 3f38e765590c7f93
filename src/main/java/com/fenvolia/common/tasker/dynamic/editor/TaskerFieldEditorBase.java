/*
 * Builds and binds one Android Preference for a single dynamic Tasker input, and copies the edited
 * value back to that input. getPreference fills the shared preference and objectKey fields, so it
 * must run before getKey can add the suffix and before setInputValue can read anything; until then
 * setInputValue returns null. Subclasses supply the concrete preference and the type-specific
 * reads and writes through the abstract hooks. getPreference calls these hooks in a fixed order:
 * create, wire listeners, set key, icon, edit-text extras, title and summary, then value. Default
 * values arrive as strings and are turned into T through the shared converters in
 * TaskerFieldEditors.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Unit;

public abstract class TaskerFieldEditorBase<T, TPreference extends Preference, TInput extends TaskerDynamicInput.TaskerDynamicInputBase<TTaskerInput>, TTaskerInput extends TaskerInput> {
    private Class<T> clss;
    /**
     * Suffix appended to the input key by getKey; replaced on every getPreference call.
     */
    private String objectKey;
    protected ActivityConfigDynamic context;
    protected TInput inputMethod;
    protected Object parentObject;
    protected TPreference preference;

    public TaskerFieldEditorBase(Class<T> clss, ActivityConfigDynamic context, TInput inputMethod, Object parentId) {
        this.clss = clss;
        this.context = context;
        this.inputMethod = inputMethod;
        this.parentObject = parentId;
    }

    /**
     * Appends objectKey when isNotNull accepts it, e.g. key "name" with objectKey "2" gives
     * "name2". Before getPreference runs, objectKey is null and the plain input key is returned.
     */
    public String getKey() {
        String key = inputMethod.getKey();
        return TaskerDynamicInput.isNotNull(objectKey)?key+objectKey:key;
    }

    /**
     * Matches when the editor's value class is the input's type or a supertype of it; subclasses
     * narrow or widen this test.
     */
    public boolean isRightType(TInput taskerInputMethod) {
        return getClss().isAssignableFrom(taskerInputMethod.getType());
    }

    public Preference getPreference(String objectKey) {
        this.objectKey = objectKey;
        TTaskerInput taskerInput = inputMethod.getTaskerInput();
        // Returning null here means no preference is shown for this input, and the preference
        // field keeps whatever it held before.
        if (taskerInput == null || isHidden(taskerInput)) {
            return null;
        }
        preference = getPreferenceSpecific(taskerInput, inputMethod);
        // Only when the subclass returns a marker are edits pushed to the input as they happen;
        // otherwise the value reaches the input only through setInputValue.
        final String doOnPrefChanged = doOnPrefChanged(taskerInput);
        if (TaskerDynamicInput.isNotNull(doOnPrefChanged)) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The input is updated before the subclass hook runs, so the hook sees the new
                    // value; returning true lets the preference keep the change.
                    inputMethod.setValue(toInputValue(newValue));
                    doOnPreferenceChanged(preference, newValue, doOnPrefChanged);
                    return true;
                }
            });
        }

        // Inputs without a value type are actions that run when clicked
        Class type = inputMethod.getType();
        boolean isRunnable = type == void.class || type == Unit.class;
        if (isRunnable)
        {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A click invokes the input itself, with the activity as context.
                    inputMethod.call(context);
                    return true;
                }
            });
        }

        String key = getKey();
        preference.setKey(key);
        setIcon(taskerInput);
        // Tests the runtime class, so any subclass of EditTextPreference also gets the extra
        // properties and the hint.
        if (EditTextPreference.class.isAssignableFrom(preference.getClass())) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            addEditTextProperties(context, editTextPreference, taskerInput);
            final String hint = getHint(taskerInput);
            if (Util.isNotEmpty(hint)) {
                editTextPreference.getEditText().setHint(hint);
            }
        }
        String title = getTitle(taskerInput);
        preference.setTitle(title);
        String description = getDescription(taskerInput);
        if (Util.isNotEmpty(description)) {
            preference.setSummary(description);
        }
        // Dialog-based preferences reuse the title as the dialog heading.
        if (DialogPreference.class.isAssignableFrom(preference.getClass())) {
            ((DialogPreference)preference).setDialogTitle(title);
        }

        // Runnable inputs carry no value, so they return before the default-value, widget-value
        // and screen-preference steps.
        if (isRunnable)
            return preference;

        Object value = inputMethod.getValue();
        String separator = inputMethod.getSeparator();
        String defaultValue = getDefaultValue(taskerInput, separator);
        // The default string is used only when the input holds null. It is parsed by the converter
        // registered for this editor's class; if no converter is registered for that class, the
        // value stays null.
        if (value == null && Util.isNotEmpty(defaultValue)) {
            value = getValueFromString(defaultValue, separator);
        }

        // The unchecked casts rely on isRightType having matched this editor to the input's type.
        setPreferenceValue ((T)value);
        setScreenPreference((T)value);
        return preference;
    }

    /**
     * A multi-select preference reports a Set, but a String input expects one joined string, so
     * the set is joined into CSV in the set's iteration order. All other values pass through
     * unchanged.
     */
    private Object toInputValue(Object newValue) {
        if (newValue instanceof Set && inputMethod.getType() == String.class) {
            return Util.getCsvFromArrayList(new ArrayList<String>((Set<String>) newValue));
        }
        return newValue;
    }

    protected T getValueFromString(String defaultValue, String separator) {
        return TaskerFieldEditors.convert(getClss(),defaultValue,separator);
    }

    /**
     * Copies the preference's current value into the input and returns it. Returns null without
     * touching the input when no preference was built or the input reports no input. An exception
     * from setting the value is reported to the user, and the value is still returned.
     */
    public T setInputValue() {
        if (preference == null)
            return null;
        if (!inputMethod.hasInput())
            return null;

        T preferenceValue = getPreferenceValueSpecific();

        try {
            inputMethod.setValue(preferenceValue);
        } catch (Exception e) {
            e.printStackTrace();
            Util.notifyException(context, e);
        }
        return preferenceValue;
    }

    public TPreference getStoredPreference() {
        return preference;
    }

    public Class<T> getClss() {
        return this.clss;
    }

    /**
     * Hooks for subclasses. getPreference calls them, except getPreferenceValueSpecific, which
     * setInputValue uses, and doOnPreferenceChanged, which the change listener calls.
     */
    protected abstract void addEditTextProperties(ActivityConfigDynamic context, EditTextPreference editTextPreference, TTaskerInput taskerInput);
    protected abstract String doOnPrefChanged(TTaskerInput taskerInput);
    protected abstract void doOnPreferenceChanged(Preference preferenceBasic, Object newValue, String doOnPrefChanged);
    protected abstract String getDefaultValue(TTaskerInput taskerInput, String separator);
    protected abstract String getDescription(TTaskerInput taskerInput);
    protected abstract String getHint(TTaskerInput taskerInput);
    protected abstract TPreference getPreferenceSpecific(TTaskerInput taskerInput, TInput taskerInputMethod);
    protected abstract void setScreenPreference(T value);
    protected abstract T getPreferenceValueSpecific();
    protected abstract String getTitle(TTaskerInput taskerInput);
    protected abstract boolean isHidden(TTaskerInput taskerInput);
    protected abstract void setPreferenceValue(T value);

    protected abstract void setIcon(TTaskerInput taskerInput);
}
