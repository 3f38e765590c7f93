/*
 * Restricts the string editor to inputs that declare options, and turns each declared option
 * string into a key and value pair. getOptions reads the raw strings from the input, maps each one
 * through Option and collects the results in an Options list for subclasses to display.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.Preference;

import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskerFieldEditorGeneratedOptionsBase<TPreference extends Preference> extends TaskerFieldEditorGeneratedString<TPreference> {
    public TaskerFieldEditorGeneratedOptionsBase(ActivityConfigDynamic activity, TaskerDynamicInput.TaskerDynamicGeneratedInput input, Object defaultValue) {
        super(activity,input,defaultValue);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicGeneratedInput getMethod) {
        // Matches only when the base type check passes and the input has static or dynamic
        // options, as judged by TaskerDynamicInput.isNotNull.
        return super.isRightType(getMethod)&&(TaskerDynamicInput.isNotNull(getMethod.getTaskerInput().Options())|| TaskerDynamicInput.isNotNull(getMethod.getTaskerInput().OptionsDynamic()));
    }

    protected static class Option {
        public String key;
        public String value;

        public Option(String option) {
            // Splits on every colon: "a:b" gives key "a" and value "b", while "a:b:c" keeps only
            // "b" as the value. An entry with no text after its first colon has no second part and
            // throws here.
            String[] splitString = option.split(":");
            this.key = splitString[0];
            this.value = splitString[1];
        }
    }

    protected static class Options extends ArrayList<Option>{

    }

    protected Options getOptions(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput getMethod) {
        String[] unparsedOptions = taskerInput.Options();
        final Options options = new Options();
        List<Option> parsedOptions = UtilList.select(context, unparsedOptions, (Func2<String, Option>) s -> new Option(s));
        // A null result from UtilList.select leaves the list empty instead of failing.
        if (parsedOptions != null) {
            options.addAll(parsedOptions);
        }
        return options;
    }
}
