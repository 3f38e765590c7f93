/*
 * Stores a typed input object as JSON under one "parameters" extra and rebuilds it whenever the
 * action is described, given defaults or fired. setInput serializes with Gson and can wrap
 * variable references in a marker pair. getInput removes those markers, re-escapes what they
 * enclosed, relocates keys listed by the class's moved-keys annotation and deserializes. fire runs
 * each eligible output provider in order and collects results and variable-name objects into
 * instance lists, which fillLocalVarsAndValues later reads alongside the input saved by fire. The
 * blurb and default values are built from the input's flat input methods and any generated inputs.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.TaskerPlugin;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditors;
import com.fenvolia.common8.Api;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for actions whose settings are one TInput object. Subclasses supply the input class and the
 * output providers.
 */
public abstract class IntentTaskerActionPluginDynamic<TInput extends TaskerDynamicInput> extends IntentTaskerActionPlugin {
    public static final String PARAMETERSKEY = "parameters";
    /**
     * Created on first use and reused. HTML escaping is off, so characters such as <, > and & are
     * stored literally in the JSON rather than as unicode escapes.
     */
    private static Gson gson;

    /**
     * Set from outside through setGeneratedInputs. While null, the blurb simply skips generated
     * inputs.
     */
    private ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> generatedInputs;
    /**
     * Filled once by getOutputProviders and reused on every later call.
     */
    private TaskerDynamicOutputProviders outputProviders;

    /**
     * Reluctant match between two markers, where newlines are allowed in between. Group 1 is the
     * enclosed text, so each marked span is matched on its own.
     */
    final Pattern patternVariables = Pattern.compile(VARIABLE_SURROUNDER + "((.|\\n)+?)" + VARIABLE_SURROUNDER);

    public IntentTaskerActionPluginDynamic(Context context, Intent intent, boolean hasActivity, boolean hidden, boolean supportsDynamicShortcut) {
        super(context, intent, hasActivity, hidden, supportsDynamicShortcut);
    }

    public IntentTaskerActionPluginDynamic(Context context, String name) {
        super(context, name);
    }

    public IntentTaskerActionPluginDynamic(Context context, boolean full) {
        super(context, full);
    }

    public IntentTaskerActionPluginDynamic(Context context, Intent intent) {
        super(context, intent);
    }

    public IntentTaskerActionPluginDynamic(Context context) {
        super(context);
    }

    /**
     * False for null. True for a JSONObject or any subclass of it.
     */
    private static boolean isJsonObject(Object object) {
        if (object == null) return false;
        return JSONObject.class.isAssignableFrom(object.getClass());
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
        }
        return gson;
    }

    @Override
    protected void appendToStringBlurb(StringBuilder blurb) {
        // Reads with isFromTasker false, so escaped percent signs stay as stored and fields are
        // not converted to arrays.
        TInput input = getInput(false);
        if (input != null) {
            // Declared input methods are labelled by their name resource, while generated inputs
            // are labelled by their title.
            appendFromDynamicInputs(blurb, input, input.getFlatInputMethods(), new StringBlurbGetter<TaskerDynamicInput.TaskerDynamicInputMethod>() {
                @Override
                public String getName(TaskerDynamicInput.TaskerDynamicInputMethod input) {
                    return getString(input.getTaskerInput().Name());
                }
            });
            appendFromDynamicInputs(blurb, input, generatedInputs, new StringBlurbGetter<TaskerDynamicInput.TaskerDynamicGeneratedInput>() {
                @Override
                public String getName(TaskerDynamicInput.TaskerDynamicGeneratedInput input) {
                    return input.getTaskerInput().getTile();
                }
            });
        }
        // Dynamic values come first and the base class appends its own parts after them.
        super.appendToStringBlurb(blurb);
    }

    /**
     * Adds one "label value" entry per input with a value. Values that are false booleans or that
     * convert to an empty string are skipped, and the rest are translated to display text before
     * being appended.
     */
    private <T extends TaskerDynamicInput.TaskerDynamicInputBase> void appendFromDynamicInputs(StringBuilder blurb, TInput input, ArrayList<T> generatedInputs, StringBlurbGetter<T> nameGetter) {
        if (generatedInputs == null) return;
        for (T i : generatedInputs) {
            Object value = i.getValue();
            if (value instanceof Boolean && !((Boolean) value))
                continue;
            String valueString = TaskerFieldEditors.convert(i);
            if (Util.isEmpty(valueString))
                continue;
            TaskerInput taskerInput = i.getTaskerInput();
            String optionsRoot = taskerInput.OptionsBlurb();
            // OptionsBlurb names a method on the input that maps a stored option key to display
            // text.
            if (TaskerDynamicInput.isNotNull(optionsRoot)) {
                try {
                    Method rootOptionsMethod = input.getRootMethod(optionsRoot);
                    // For multi-select inputs, each key in the CSV value is translated separately,
                    // for example "a,b" becomes method("a") joined by a comma with method("b").
                    if (rootOptionsMethod != null && taskerInput.IsOptionsMultiple()) {
                        ArrayList<String> optionKeys = Util.getArrayListFromCsv(valueString);

                        ArrayList<String> optionValuesTranslated = new ArrayList<>();
                        for (String key : optionKeys) {
                            optionValuesTranslated.add((String) rootOptionsMethod.invoke(input, key));
                        }
                        valueString = Util.getCsvFromArrayList(optionValuesTranslated);
                    } else {
                        if (rootOptionsMethod != null)
                            valueString = (String) rootOptionsMethod.invoke(input, valueString);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Util.notifyException(context, e);
                }
            } else if (Util.isNotEmpty(valueString)) {
                // Static options are "key:label" pairs. With options {"0:Off","1:On"} and value
                // "1" the blurb shows "On". Value "2" matches nothing and stays "2". Entries that
                // split into anything other than two parts are ignored.
                String[] options = taskerInput.Options();
                // Translation runs only when the first entry differs from this fixed literal.
                if (!options[0].equals("!)!$)=!\"/$)=/)!=")) {
                    for (String optionWithSign : options) {
                        if (optionWithSign == null) continue;
                        String[] optionWithSignSplit = optionWithSign.split(":");
                        if (optionWithSignSplit.length == 2 && optionWithSignSplit[0].equals(valueString)) {
                            valueString = optionWithSignSplit[1];
                            break;
                        }
                    }
                }
            }
            String prefix = nameGetter.getName(i);
            // An input generated from another input whose ObjectKey is set gets that input's name
            // in front, giving labels such as "Parent Child".
            TaskerDynamicInput.TaskerDynamicInputBase outputMethodForGeneratedInput = i.getOriginatingInputMethod();
            if (outputMethodForGeneratedInput != null) {
                TaskerInput taskerInputFromInputToGenerate = outputMethodForGeneratedInput.getTaskerInput();
                if (TaskerDynamicInput.isNotNull(taskerInputFromInputToGenerate.ObjectKey()))
                    prefix = getString(taskerInputFromInputToGenerate.Name()) + " " + prefix;
            }
            appendIfNotNull(blurb, prefix, valueString);
        }
    }

    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        // Registers the parameters extra as a string key alongside the keys of the base class.
        addStringKey(PARAMETERSKEY);
    }

    @Override
    public void setVariablesToReplaceFromKeys() {
        // Marks the parameters key for JSON encoding, so values substituted for variables inside
        // it are encoded to fit into JSON text.
        super.setVariablesToReplaceFromKeys();
        //noinspection ConstantConditions
        TaskerPlugin.setKeyEncoding(getExtraBundle(), new String[]{
                PARAMETERSKEY
        }, TaskerPlugin.Encoding.JSON);
    }

    /**
     * A compile-time constant, so the pattern field above can already use it even though it is
     * declared later.
     */
    private static final String VARIABLE_SURROUNDER = "#§£§£§@VARIABLE#§£§£§@";

    public void setInput(TInput input, boolean escapeVariables) {
        if (input == null) return;
        // Null is ignored. Otherwise the object is serialized with the non-escaping Gson above.
        setInput(getGson().toJson(input), escapeVariables);
    }

    public void setInput(String input, boolean escapeVariables) {
        if (input == null)
            return;


        // The regex matches a percent variable name with an optional parenthesised suffix, as in
        // "%par1" or "%arr(1:3)". With escaping on, "%par1" is stored as marker + "%par1" +
        // marker, so getInput can find whatever ends up between the markers.
        setTaskerValue(PARAMETERSKEY, escapeVariables ? input.replaceAll("(%[a-zA-Z0-9_]+(\\([#:0-9<>/\\?a-zA-Z%]*\\))?)", VARIABLE_SURROUNDER + "$1" + VARIABLE_SURROUNDER) : input);
    }

    /**
     * Depth-first search in key order. Nested objects are searched before the current key is
     * compared, and the first match found is returned. Returns null when nothing matches.
     */
    private Object getValueForKey(JSONObject jsonObject, String key) throws JSONException {
        Iterator<String> keysCurrent = jsonObject.keys();
        while (keysCurrent.hasNext()) {
            String keyCurrent = keysCurrent.next();
            Object valueCurrent = jsonObject.opt(keyCurrent);
            if (valueCurrent == null) continue;
            if (isJsonObject(valueCurrent)) {
                Object fromNested = getValueForKey((JSONObject) valueCurrent, key);
                if (fromNested != null) return fromNested;
            }

            if (keyCurrent.equals(key)) {
                // In org.json, putting null removes the key, so the value is moved out of its old
                // place rather than copied.
                jsonObject.put(keyCurrent, null);
                return valueCurrent;
            }
        }
        return null;
    }

    /**
     * Each entry is a dotted path. For "a.b.c", keyTokenIndex is 4, parentPath is "a.b" and key is
     * "c". The first "c" found anywhere is moved under a then b. Keys with no value anywhere are
     * skipped.
     */
    private void fixMovedFields(JSONObject inputJson, List<String> movedKeys, Class<? extends TInput> inputClass) throws JSONException, NoSuchFieldException {
        for (String movedKey : movedKeys) {
            int keyTokenIndex = movedKey.lastIndexOf(".") + 1;
            String parentPath = movedKey.substring(0, keyTokenIndex - 1);
            String key = movedKey.substring(keyTokenIndex);
            Object value = getValueForKey(inputJson, key);
            if (value == null) continue;
            setValueInKey(inputJson, Util.getArrayListFromCsv(parentPath, "."), key, value);
        }
    }

    /**
     * Consumes pathBits from the front as it recurses. Any node that is missing or is not an
     * object is replaced by a new empty object before descending into it.
     */
    private void setValueInKey(JSONObject inputJson, ArrayList<String> pathBits, String key, Object value) throws JSONException {
        if (pathBits.size() > 0) {
            String nextNodeName = pathBits.remove(0);
            Object nextNode = inputJson.opt(nextNodeName);
            if (!isJsonObject(nextNode)) {
                nextNode = new JSONObject();
                inputJson.put(nextNodeName, nextNode);
            }
            setValueInKey((JSONObject) nextNode, pathBits, key, value);
        } else {
            inputJson.put(key, value);
        }
    }

    private String fixMovedFields(String inputString, Class<? extends TInput> inputClass) {
        // Only classes carrying the moved-keys annotation are rewritten. If parsing or moving
        // fails, the error is reported and the original string is returned unchanged.
        TaskerInputClassMoved movedInputClass = inputClass.getAnnotation(TaskerInputClassMoved.class);
        if (movedInputClass == null) return inputString;
        try {
            JSONObject inputJson = new JSONObject(inputString);
            fixMovedFields(inputJson, Arrays.asList(movedInputClass.MovedKeys()), inputClass);
            return inputJson.toString();
        } catch (Exception e) {
            Util.notifyException(context, e);
        }
        return inputString;
    }

    public TInput getInput(boolean isFromTasker) {
        try {
            String input = getTaskerValue(PARAMETERSKEY);
            Class<? extends TInput> inputClass = getInputClass();
            if (inputClass == null) return null;
            // With nothing stored yet, a fresh input is built through the first declared
            // constructor, which is given this plugin and null.
            if (input == null) {
                //noinspection unchecked
                return (TInput) inputClass.getDeclaredConstructors()[0].newInstance(this, null);
            }

            // Text between markers may now hold a substituted raw value. Its backslashes and
            // quotes are escaped so the JSON stays valid, for example marker + say "hi" + marker
            // becomes say \"hi\". Every identical occurrence of the matched span is replaced at
            // once.
            if (input.contains(VARIABLE_SURROUNDER)) {
                Matcher matcher = patternVariables.matcher(input);
                while (matcher.find()) {
                    String patching = matcher.group(1);
                    input = input.replace(matcher.group(), patching.replace("\\", "\\\\").replace("\"", "\\\""));
                }

            }

            // Keys are relocated before Gson parses the string, so the class sees the new layout.
            input = fixMovedFields(input, inputClass);

            // Only when reading for a run, each two backslashes followed by % are reduced to a
            // plain %, for example \\%x becomes %x.
            if (isFromTasker)
                input = input.replace("\\\\%", "%");

            // Deserializes with the shared UtilGson instance rather than the local Gson above.
            TInput dynamicInputFull = UtilGson.getGson().fromJson(input, inputClass);
            // Gives the parsed input its link back to this plugin, which is not part of the JSON.
            dynamicInputFull.setTaskerIntent(this, dynamicInputFull);
            if (isFromTasker && shouldConvertEligibleFieldsToArrays())
                dynamicInputFull.convertEligibleFieldsToArrays();
            return dynamicInputFull;
        } catch (Exception e) {
            e.printStackTrace();
            Util.notifyException(context, e);
        }
        return null;
    }

    protected abstract Class<? extends TInput> getInputClass();

    /**
     * Subclasses return false to keep fields in their parsed form when firing.
     */
    protected boolean shouldConvertEligibleFieldsToArrays() {
        return true;
    }

    public TaskerDynamicOutputProviders getOutputProviders() {
        if (outputProviders == null) {
            TaskerDynamicOutputProviders outputProvidersNew = new TaskerDynamicOutputProviders();
            addOutputProviders(outputProvidersNew);
            // Each provider gets its requested timeout from getTaskerTimeout(0) before
            // shouldExecute is asked. Only providers that accept are kept, in their original
            // order.
            ArrayList outputProvidersEligible = UtilList.where(context, outputProvidersNew, outputProvider -> {
                outputProvider.setRequestedTimeout(getTaskerTimeout(0));
                return outputProvider.shouldExecute(IntentTaskerActionPluginDynamic.this);
            });
            outputProviders = new TaskerDynamicOutputProviders();
            outputProviders.addAll(outputProvidersEligible);
        }
        return outputProviders;
    }

    protected abstract void addOutputProviders(TaskerDynamicOutputProviders outputProviders);

    /**
     * Written by fire and read by fillLocalVarsAndValues. For providers that ran normally, entries
     * in this list and the next line up by index.
     */
    ArrayList<ITaskerDynamicOutput<TInput>> results = new ArrayList<>();
    ArrayList<Object> objectsWithVariableNames = new ArrayList<>();
    /**
     * Kept so fillLocalVarsAndValues works with the same input that fire used.
     */
    TInput inputFromFire = null;

    @Override
    public ActionFireResult fire() {
        inputFromFire = getInput(true);
        TInput input = inputFromFire;
        if (input == null) {
            return new ActionFireResult("No input");
        }
        try {
            for (TaskerDynamicOutputProvider outputProvider : getOutputProviders()) {
                Integer minimumVersion = outputProvider.getMinimumApi();
                // A provider needing a newer API than the device has ends the run with a message
                // naming that version, or "API 26" style text when it has no name. Results from
                // earlier providers stay in the lists.
                if (minimumVersion != null && Api.isBelow(minimumVersion)) {
                    String minimumVersionName = outputProvider.getMinimumApiName();
                    if (minimumVersionName == null)
                        minimumVersionName = "API " + Integer.toString(minimumVersion);
                    throw new TaskerDynamicExecutionException(MessageFormat.format(context.getString(R.string.can_only_run_on_android_version_value), minimumVersionName));
                }


                // Both lists are extended only after execute succeeds.
                try {
                    results.add(outputProvider.execute(input));
                    objectsWithVariableNames.add(outputProvider.getInputWithVariableName(input));
                } catch (Throwable e) {
                    // When the provider turns the error into an output, only that output is
                    // recorded, with no variable-name object, and the remaining providers are
                    // skipped. If it returns null, the error propagates.
                    ITaskerDynamicOutput<TInput> taskerDynamicOutput = outputProvider.handleException(e, input);
                    if (taskerDynamicOutput != null) {
                        results.add(taskerDynamicOutput);
                        return new ActionFireResult();
                    }
                    throw e;
                }
            }
            return new ActionFireResult();
        } catch (TaskerDynamicExecutionException e) {
            return e.getActionFireResult();
        } catch (Exception e) {
            // An exception caused by a TimeoutException becomes a timed-out result. Anything else
            // is rethrown.
            Throwable cause = e.getCause();
            if (cause != null) {
                if (cause instanceof TimeoutException) {
                    return new ActionFireResult("Action has timed out.");
                }
            }
            throw e;
        }
    }

    @Override
    protected boolean fillDefaultValuesInBackground() {
        // Defaults are filled on the calling thread rather than in the background.
        return false;
    }

    @Override
    protected void fillDefaultValues(ArrayList<IntentTaskerPlugin.DefaultValue> defaultValuesList) {
        super.fillDefaultValues(defaultValuesList);
        TInput input = getInput(false);
        if (input == null) return;
        // Initial values are set before the flat method list is read.
        input.setInitialValues();
        ArrayList<TaskerDynamicInput.TaskerDynamicInputMethod> methods = input.getFlatInputMethods();
        for (TaskerDynamicInput.TaskerDynamicInputMethod method : methods) {
            TaskerInput taskerInput = method.getTaskerInput();
            String defaultValueForInput;
            int defaultValue = taskerInput.DefaultValue();
            String separator = method.getSeparator();
            if (TaskerDynamicInput.isNotNull(defaultValue)) {
                defaultValueForInput = getString(defaultValue);
            } else {
                defaultValueForInput = getDefaultValue(taskerInput, method, separator);
            }
            if (defaultValueForInput != null)
                defaultValuesList.add(new IntentTaskerPlugin.DefaultValue(method.getKey(), TaskerFieldEditors.convert(method.getType(), defaultValueForInput, separator)));

        }

    }

    /**
     * Returns null, so here only inputs with a DefaultValue resource receive a default.
     */
    public static String getDefaultValue(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod method, String separator) {
        return null;
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> varsAndValues) {
        super.fillLocalVarsAndValues(varsAndValues);
        TInput input = inputFromFire;
        int i = 0;
        for (ITaskerDynamicOutput<TInput> result : results) {
            if (result != null) {
                result.fillLocalVarsAndValues(input, varsAndValues);
            }
            // Results added from handled exceptions have no matching entry in objectsWithVariableNames
            Object objectWithVariableNames = i < objectsWithVariableNames.size() ? objectsWithVariableNames.get(i) : null;
            varsAndValues.putAll(getLocalVarAndValues(context, getVarNamePrefix(), result, null, objectWithVariableNames));
            i++;
        }

    }

    @Override
    protected String getVarNamePrefix() {
        // The variable prefix comes from a string resource.
        return getString(R.string.config_Var_Prefix);
    }

    public ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> getGeneratedInputs() {
        // Returns the same list that was set, not a copy.
        return generatedInputs;
    }

    public void setGeneratedInputs(ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> generatedInputs) {
        this.generatedInputs = generatedInputs;
    }

    /**
     * Lets appendFromDynamicInputs label declared and generated inputs through one loop.
     */
    private abstract class StringBlurbGetter<T extends TaskerDynamicInput.TaskerDynamicInputBase> {
        public abstract String getName(T input);
    }
}
