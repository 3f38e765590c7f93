/*
 * Edits a single-choice option input with a ListPreference whose value is the chosen entry as a
 * string. The preference starts disabled and its options load off the main thread. On the main
 * thread it then enables itself and fills its entries, and any failure goes to DialogRx's handler.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.ListPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.UtilRx;

public class TaskerFieldEditorOptions extends TaskerFieldEditorOptionsBase<ListPreference> {

    public TaskerFieldEditorOptions(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(context, inputMethod, parentId);
    }

    @Override
    protected void setPreferenceValue(String value) {
        preference.setValue(value);
    }

    @Override
    protected String getPreferenceValueSpecific() {
        return preference.getValue();
    }

    @Override
    protected ListPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        ListPreference preference = new ListPreference(context);
        // Only the success path enables the preference, so it stays disabled if loading the
        // options fails.
        preference.setEnabled(false);
        UtilRx
                .doOnBackgroundThread()
                .map((none)->TaskerFieldEditorOptionsBase.getOptions(taskerInput,taskerInputMethod))
                .observeOn(UtilRx.getMainThread())
                .subscribe((options)->{
                    preference.setEnabled(true);
                    // Fills the entries from each option's value and key once they have loaded.
                    ActivityConfigDynamic.setListPreferenceValues(preference, (options),(option)->option.value,(option)->option.key);
                },DialogRx.handleError());
        return preference;
    }
}
