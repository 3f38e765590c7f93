/*
 * Shared base for option-list editors on String inputs. It decides when an input has options and
 * turns those options into key/value pairs. getOptions reads the static options unless the input
 * declares dynamic ones, then maps each String or TaskerInputOption entry to an Option. Any other
 * shape yields an empty list.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.App;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.common.tasker.dynamic.TaskerInputOption;

import java.util.ArrayList;

public abstract class TaskerFieldEditorOptionsBase<TPreference extends Preference> extends TaskerFieldEditorString<TPreference> {


    public TaskerFieldEditorOptionsBase(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentId) {
        super(context, inputMethod, parentId);
    }

    public static Options getOptions(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        // When OptionsDynamic is set, the options come from calling the input's getOptionsDynamic
        // rather than from Options().
        Object options = TaskerDynamicInput.isNull(taskerInput.OptionsDynamic()) ? taskerInput.Options() : taskerInputMethod.getOptionsDynamic();
        Options listOptions = new Options();
        ArrayList<Option> selectedOptions = null;
        if (options instanceof String[]) {
            String[] arrayStrings = (String[]) options;
            selectedOptions = UtilList.select(App.getContext(), arrayStrings, new Func2<String, Option>() {
                @Override
                public Option call(String item) throws Exception {
                    return new Option(item);
                }
            });
        } else if (options instanceof TaskerInputOption[]) {
            TaskerInputOption[] arrOptions = (TaskerInputOption[]) options;
            // The option's id becomes the key and its name becomes the value.
            selectedOptions = UtilList.select(App.getContext(), arrOptions, (item) -> new Option(item.getId(), item.getName()));
        }
        if (selectedOptions != null)
            listOptions.addAll(selectedOptions);
        return listOptions;
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod) {
        // Requires a String input that declares either static or dynamic options.
        return super.isRightType(taskerInputMethod) && (
                TaskerDynamicInput.isNotNull(taskerInputMethod.getTaskerInput().Options())
                        ||
                        TaskerDynamicInput.isNotNull(taskerInputMethod.getTaskerInput().OptionsDynamic())

        );
    }

    protected static class Options extends ArrayList<Option> {
    }

    protected static class Option {
        public String key;
        public String value;

        public Option(String key, String value) {
            this.key = key;
            this.value = value;
        }

        // Parses a "key:value" entry
        public Option(String line) {
            // Keeps only the first two colon-separated parts, e.g. "1:One:x" gives key "1" and
            // value "One". A line without a colon throws ArrayIndexOutOfBoundsException.
            String[] split = line.split(":");
            this.key = split[0];
            this.value = split[1];
        }
    }

}
