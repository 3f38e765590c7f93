/*
 * Chooses the preference editor for a dynamic Tasker input and converts input values to and from
 * strings. Each lookup builds a fresh list of candidate editors and returns the first one whose
 * isRightType accepts the input, so list order sets priority. String conversion goes through a map
 * from value class to StringConverter, built on first use, that covers Boolean, String and
 * String[].
 */
package com.fenvolia.common.tasker.dynamic.editor;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGenerated;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedCheckbox;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedNoInput;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedOptions;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedSwitch;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedText;
import com.fenvolia.common8.Api;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskerFieldEditors extends ArrayList<TaskerFieldEditorBase> {
    /**
     * Filled on first use by getStringConverter and reused afterwards.
     */
    private static HashMap<Class<?>, StringConverter> stringConverters;
    public static ArrayList<TaskerFieldEditorBase> getEditors(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod, Object parentId) {
        ArrayList<TaskerFieldEditorBase> editors = new ArrayList<>();
        editors.add(new TaskerFieldEditorText(context, taskerInputMethod, parentId));

        // The multi-select editor comes before the single-choice one because the single-choice
        // test would also accept a multi-option input.
        editors.add(new TaskerFieldEditorMultiOptions(context,taskerInputMethod,parentId));
        editors.add(new TaskerFieldEditorOptions(context,taskerInputMethod,parentId));
        // Switch preferences need API level 14, so older devices get a checkbox editor instead.
        if (Api.isBelow(14)) {
            editors.add(new TaskerFieldEditorCheckbox(context, taskerInputMethod, parentId));
        } else {
            editors.add(new TaskerFieldEditorSwitch(context, taskerInputMethod, parentId));
        }
        editors.add(new TaskerFieldEditorTexts(context,taskerInputMethod,parentId));
        editors.add(new TaskerFieldEditorCategory(context, taskerInputMethod, parentId));
        editors.add(new TaskerFieldEditorScreen(context, taskerInputMethod, parentId));
        // Placed last, as the editor for void and Unit inputs.
        editors.add(new TaskerFieldEditorNoInput(context, taskerInputMethod, parentId));
        return editors;
    }

    public static ArrayList<TaskerFieldEditorBase> getEditors(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput generatedInput, Object parentId) {
        ArrayList<TaskerFieldEditorBase> editors = new ArrayList<>();
        editors.add(new TaskerFieldEditorGeneratedText(context, generatedInput, parentId));
        // Same API-level split as for method inputs, between the generated checkbox and switch
        // editors.
        if (Api.isBelow(14)) {
            editors.add(new TaskerFieldEditorGeneratedCheckbox(context, generatedInput, parentId));
        } else {
            editors.add(new TaskerFieldEditorGeneratedSwitch(context, generatedInput, parentId));
        }
        editors.add(new TaskerFieldEditorGeneratedOptions(context, generatedInput, parentId));
        editors.add(new TaskerFieldEditorGeneratedNoInput(context, generatedInput, parentId));
        return editors;
    }

    public static TaskerFieldEditor getFieldEditor(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod taskerInputMethod, Object parentId) {
        // Returns null when no candidate matches; the cast assumes the match is a non-generated
        // editor.
        return (TaskerFieldEditor) getFieldEditor(taskerInputMethod, getEditors(context, taskerInputMethod, parentId));
    }

    public static TaskerFieldEditorGenerated getFieldEditor(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput generatedInput, Object parentId) {
        return (TaskerFieldEditorGenerated) getFieldEditor(generatedInput, getEditors(context, generatedInput, parentId));
    }

    /**
     * Linear first-match search; every candidate is constructed even though at most one is
     * returned.
     */
    private static TaskerFieldEditorBase getFieldEditor(TaskerDynamicInput.TaskerDynamicInputBase taskerInputMethod, ArrayList<TaskerFieldEditorBase> editors) {
        for (TaskerFieldEditorBase pref : editors) {
            if (pref.isRightType(taskerInputMethod)) {
                return pref;
            }
        }
        return null;
    }

    /**
     * Lookup is by exact class, so a subclass or an unlisted class such as Integer gets null.
     */
    public static StringConverter getStringConverter(Class<?> cls) {
        if (stringConverters == null) {
            stringConverters = new HashMap<>();
            stringConverters.put(Boolean.class, new StringConverterBoolean());
            stringConverters.put(String.class, new StringConverterString());
            stringConverters.put(String[].class, new StringConverterStringArray());

        }
        return stringConverters.get(cls);
    }

    /**
     * Returns null for a null string or for a class without a registered converter.
     */
    public static <T> T convert(Class<T> cls, String valueString, String separator) {
        if (valueString == null) {
            return null;
        }
        StringConverter stringConverter = getStringConverter(cls);
        if (stringConverter == null) {
            return null;
        }
        return (T) stringConverter.convert(valueString, separator);
    }

    /**
     * Returns null when the input reports no input, unlike the empty string returned below for a
     * null value.
     */
    public static <T> String convert(TaskerDynamicInput.TaskerDynamicInputBase input) {
        if (!input.hasInput())
            return null;

        return convert(input.getValue(),input.getSeparator());
    }

    /**
     * A null value gives an empty string, while a value whose runtime class has no registered
     * converter gives null.
     */
    public static <T> String convert(T value, String separator) {
        if (value == null) {
            return "";
        }
        StringConverter stringConverter = getStringConverter(value.getClass());
        if (stringConverter == null) {
            return null;
        }
        return stringConverter.convert(value, separator);
    }
}
