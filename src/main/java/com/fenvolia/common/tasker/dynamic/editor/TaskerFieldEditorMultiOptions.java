/*
 * Edits an input whose options allow several choices, holding the value as one comma-separated
 * string. The list of choices is loaded on a background thread, and the preference stays disabled
 * until the options arrive on the main thread. Load errors go to DialogRx's error handler. Values
 * move between CSV and a set both for the widget and for the stored screen preference.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.MultiSelectListPreference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.UtilRx;

import java.util.ArrayList;
import java.util.HashSet;

public class TaskerFieldEditorMultiOptions extends TaskerFieldEditorOptionsBase<MultiSelectListPreference> {
    public TaskerFieldEditorMultiOptions(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(context, inputMethod, parentId);
    }

    @Override
    protected void setPreferenceValue(String value) {
        // Converting the list to a set collapses duplicate entries.
        ArrayList<String> values = Util.getArrayListFromCsv(value);
        HashSet<String> valuesSet = new HashSet<>(values);
        preference.setValues(valuesSet);
    }

    @Override
    protected String getPreferenceValueSpecific() {
        // Joins the selected set with commas; the set's iteration order decides the order of
        // entries, which need not match the order first given.
        return Util.getCsvFromArrayList(new ArrayList<>(preference.getValues()),",");
    }

    @Override
    protected MultiSelectListPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        MultiSelectListPreference preference = new MultiSelectListPreference(context);
        // Disabled so the list cannot be opened before its options have loaded.
        preference.setEnabled(false);
        UtilRx
            .doOnBackgroundThread()
            .map((none)->getOptions(taskerInput,taskerInputMethod))
            .observeOn(UtilRx.getMainThread())
            .subscribe((options)->{
                preference.setEnabled(true);
                // Fills the entries from each option's value and key; runs on the main thread
                // after the background load.
                ActivityConfigDynamic.setListPreferenceValues(preference, (options),(option)->option.value,(option)->option.key);
            },DialogRx.handleError());
        return preference;

    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        // Needs everything the option base checks, meaning a String type with static or dynamic
        // options, plus the multiple-choice flag.
        return super.isRightType(taskerInputMethod) && taskerInputMethod.getTaskerInput().IsOptionsMultiple();
    }

    @Override
    protected void setScreenPreference(String value) {
        ArrayList<String> values = Util.getArrayListFromCsv(value);
        // The screen preference stores the set form, the same form the widget holds.
        HashSet<String> valuesSet = new HashSet<>(values);

        Preferences.setScreenPreference(context, getKey(), valuesSet);
    }
}
