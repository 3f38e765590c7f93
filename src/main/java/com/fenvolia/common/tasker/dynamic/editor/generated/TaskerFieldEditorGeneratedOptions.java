/*
 * Builds a ListPreference for generated option inputs whose entries are filled in asynchronously.
 * The list is created disabled and returned at once. A background thread parses the options, then
 * a Runnable posted through UIHandler enables the list and hands it the parsed options. The stored
 * value is read and written through the list's selected value.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.ListPreference;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.collections.CollectionUtils;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public class TaskerFieldEditorGeneratedOptions extends TaskerFieldEditorGeneratedOptionsBase<ListPreference> {
    public TaskerFieldEditorGeneratedOptions(ActivityConfigDynamic activity, TaskerDynamicInput.TaskerDynamicGeneratedInput input, Object defaultValue) {
        super(activity,input,defaultValue);
    }

    @Override
    protected void setPreferenceValue(String value) {
        this.preference.setValue(value);
    }

    @Override
    protected String getPreferenceValueSpecific() {
        return this.preference.getValue();
    }

    @Override
    protected ListPreference getPreferenceSpecific(final TaskerInputGenerated taskerInput, final TaskerDynamicInput.TaskerDynamicGeneratedInput getMethod) {
        final ListPreference list = new ListPreference(context);
        // Stays disabled until the posted Runnable has filled in the entries, so it cannot be
        // opened while it is still empty.
        list.setEnabled(false);
        (new Thread() {
            @Override
            public void run() {
                // Parsing runs on the new thread; the widget itself is touched only inside the
                // posted Runnable.
                final Options options = getOptions(taskerInput, getMethod);
                new UIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        list.setEnabled(true);
                        // The first function supplies each option's value and the second its key,
                        // in the order setListPreferenceValues takes them.
                        ActivityConfigDynamic.setListPreferenceValues(list, options, new CollectionUtils.IFunc<Option, String>() {
                            @Override
                            public String run(Option option) {
                                return option.value;
                            }
                        }, new CollectionUtils.IFunc<Option, String>() {
                            @Override
                            public String run(Option option) {
                                return option.key;
                            }
                        });
                    }
                });

            }
        }).start();
        return list;
    }
}
