/*
 * Abstract base for a settings model whose inputs are discovered by reflection. Subclasses expose
 * public getters annotated with TaskerInput, and getInputMethods wraps each one in a
 * TaskerDynamicInputMethod bound to this instance, sorted by Order(). A category or screen getter
 * returns a nested TaskerDynamicInput: getFlatInputMethods recurses into these, and
 * setTaskerIntent pushes the plugin intent and a shared root down the tree. Separator lookup and
 * option-provider methods are resolved on that root. Generated inputs have no getter; they are
 * keyed entries whose values live in a per-instance map instead.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Context;

import com.fenvolia.common.App;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.TaskerVariableClass;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerInputGenerated;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class TaskerDynamicInput {
    /**
     * Each setting-action option string is an index and a label joined by a colon;
     * getSettingAction hands such a string to Util.getEnumFromIndex.
     */
    public static final String DISABLE = "2:Disable";
    public static final String TOGGLE = "3:Toggle";
    public static final String ENABLE = "1:Enable";
    public static final String DON_T_CHANGE = "0:Don't Change";

    /**
     * Static cache keyed by concrete subclass and shared by all instances. It stores only Method
     * and annotation pairs, because the wrapper objects are bound to one instance and to an
     * originating method.
     */
    private static HashMap<Class<?>, ArrayList<MethodAndTaskerInput>> classMethods = new HashMap<>();
    private transient IntentTaskerActionPluginDynamic taskerIntent;
    private transient ArrayList<TaskerDynamicGeneratedInput> taskerDynamicGeneratedInputs;
    private transient TaskerDynamicInput root;

    /**
     * setRoot turns a null root into this instance, so a node built without a parent is its own
     * root.
     */
    public TaskerDynamicInput(IntentTaskerActionPluginDynamic taskerIntent, TaskerDynamicInput root) {
        this.taskerIntent = taskerIntent;
        this.setRoot(root);
    }

    public static final String DEFAULT_SEPARATOR = ",";
/**
 * Caches the resolved separator after the first lookup; resetSeparator clears it so the next call
 * searches again.
 */
private transient String separatorFromInput;
public void resetSeparator() {
  separatorFromInput = null;
}
    /**
     * Scans the root's flattened inputs for the first whose annotation has IsSeparator(), so every
     * node in a tree shares one separator. If that getter returns null, the annotation's
     * DefaultValue() is read as a string resource id, unless it equals the isNull(int) marker.
     * With no match the result is ",". On an exception it is reported and the field is returned as
     * it stands.
     */
    public String getSeparatorFromInput() {
        if (separatorFromInput != null) {
            return separatorFromInput;
        }
        try {
            final Context context = getTaskerIntent().getContext();
            //noinspection ConstantConditions
            TaskerDynamicInputMethod separatorInputMethod = UtilList.first(context, root.getFlatInputMethods(), new Func2<TaskerDynamicInputMethod, Boolean>() {
                @Override
                public Boolean call(TaskerDynamicInputMethod taskerDynamicInputBase) throws Exception {
                    TaskerInput taskerInput = taskerDynamicInputBase.getTaskerInput();
                    return taskerInput.IsSeparator();
                }
            });
            if (separatorInputMethod != null) {
                separatorFromInput = (String) separatorInputMethod.getValue();
                if (separatorFromInput == null) {
                    TaskerInput taskerInput = separatorInputMethod.getTaskerInput();
                    int defaultValue = taskerInput.DefaultValue();
                    if (isNotNull(defaultValue)) separatorFromInput = context.getString(defaultValue);
                }
            }

            if (separatorFromInput == null) separatorFromInput = DEFAULT_SEPARATOR;
        } catch (Exception e) {
            e.printStackTrace();
            Util.notifyException(taskerIntent.getContext(), e);
        }

        return separatorFromInput;
    }

    /**
     * Plain concatenation: prefix "row1_" and key "color" give "row1_color".
     */
    public static String getGeneratedKey(String prefix, String key) {
        return prefix + key;
    }

    private String getGeneratedKey(String key) {
        return getGeneratedKey(getGeneratedInputPrefix(), key);
    }

    /**
     * Returns null by default; subclasses may override it.
     */
    protected ArrayList<String> getGeneratedInputPossiblePaths() {
        return null;
    }

    public TaskerDynamicInput setGeneratedValueForSimpleKey(String key, String value) {
        setGeneratedValue(getGeneratedKey(getGeneratedInputPrefix(), key), value);
        return this;
    }

    /**
     * Empty by default, so generated keys stay unprefixed unless a subclass overrides this.
     */
    protected String getGeneratedInputPrefix() {
        return "";
    }

    public TaskerDynamicInput getRoot() {
        return root;
    }

    public void setRoot(TaskerDynamicInput root) {
        this.root = root == null ? this : root;
    }

    /**
     * setRoot runs before the recursion, so this.root is already non-null and every descendant
     * receives the same top-level root.
     */
    public void setTaskerIntent(IntentTaskerActionPluginDynamic taskerIntent, TaskerDynamicInput root) {
        this.taskerIntent = taskerIntent;
        this.setRoot(root);
        setTaskerIntentNested(taskerIntent, this, this.root);
    }

    /**
     * Only group inputs are visited. The value of each group getter is cast to TaskerDynamicInput
     * and given the same intent and root, and its own setTaskerIntent call continues the recursion
     * one level deeper.
     */
    private static void setTaskerIntentNested(IntentTaskerActionPluginDynamic taskerIntent, TaskerDynamicInput input, TaskerDynamicInput root) {
        ArrayList<TaskerDynamicInputMethod> groups = UtilList.where(taskerIntent.getContext(), input.getInputMethods(taskerIntent.getContext()), new Func2<TaskerDynamicInputMethod, Boolean>() {
            @Override
            public Boolean call(TaskerDynamicInputMethod taskerInputMethod) throws Exception {
                return isGroup(taskerInputMethod.getTaskerInput());
            }
        });
        //noinspection ConstantConditions
        for (TaskerDynamicInputMethod childInput : groups) {
            //noinspection unchecked
            ((TaskerDynamicInput) childInput.getValue()).setTaskerIntent(taskerIntent, root);
        }
    }

    public static boolean isGroup(TaskerInput taskerInput) {
        return taskerInput.IsCategory() || taskerInput.IsScreen();
    }

    public static ArrayList<TaskerDynamicInputMethod> getFlatInputMethods(TaskerDynamicInput input) {
        return getFlatInputMethods(input, null);
    }

    /**
     * Depth-first walk that returns only leaves; the group entries themselves are left out. For a
     * root with leaf getA and screen getB whose object has getC, the result is [A, C], and C's
     * originating method is B. Each level is sorted by Order() before it is expanded.
     */
    public static ArrayList<TaskerDynamicInputMethod> getFlatInputMethods(TaskerDynamicInput input, TaskerDynamicInputMethod originatingInputMethod) {
        ArrayList<TaskerDynamicInputMethod> ret = new ArrayList<>();
        ArrayList<TaskerDynamicInputMethod> inputMethods = input.getInputMethods(input.getTaskerIntent().getContext(), originatingInputMethod);
        //noinspection unchecked
        for (TaskerDynamicInputMethod inputMethod : inputMethods) {
            if (isGroup(inputMethod.getTaskerInput())) {
                ArrayList<TaskerDynamicInputMethod> flatInputMethods = getFlatInputMethods((TaskerDynamicInput) inputMethod.getValue(), inputMethod);
                ret.addAll(flatInputMethods);
            } else {
                ret.add(inputMethod);
            }
        }
        return ret;
    }

    public ArrayList<TaskerDynamicInputMethod> getFlatInputMethods() {
        return getFlatInputMethods(this);
    }

    // Splits single-item array values using the input separator
    public void convertEligibleFieldsToArrays() {
        for (TaskerDynamicInputMethod inputMethod : getFlatInputMethods()) {
            // Only inputs whose getter returns String[] and whose current value has exactly one
            // element are rewritten. For example, {"a;b"} with separator ";" is passed to
            // Util.getArrayFromCsv.
            if (inputMethod.getType().equals(String[].class)) {
                String[] value = (String[]) inputMethod.getValue();
                if (value != null && value.length == 1) {
                    inputMethod.setValue(Util.getArrayFromCsv(value[0], inputMethod.getSeparator()));
                }
            }
        }
    }

    /**
     * When the flag is true, the subclass list is fetched and each key is rewritten with this
     * instance's prefix. generatedValues is then rebuilt to hold only those keys, carrying over
     * their current values. Values under keys not listed are dropped. When the flag is false, the
     * cached list is returned. In every case the result is non-null.
     */
    protected ArrayList<TaskerDynamicGeneratedInput> getGeneratedInputs(ActivityConfigDynamic context, boolean alreadyFetchedOrFirst) {
        if (alreadyFetchedOrFirst) {
            taskerDynamicGeneratedInputs = getGeneratedInputsSpecific(context);
            if (taskerDynamicGeneratedInputs != null) {
                HashMap<String, Object> valuesForKey = new HashMap<>();
                for (TaskerDynamicGeneratedInput generatedInput : taskerDynamicGeneratedInputs) {
                    generatedInput.setKey(getGeneratedKey(generatedInput.getKey()));
                    String key = generatedInput.getKey();
                    valuesForKey.put(key, getGeneratedValue(key));
                }
                generatedValues = valuesForKey;
            }
        }
        if (taskerDynamicGeneratedInputs == null) {
            taskerDynamicGeneratedInputs = new ArrayList<>();
        }
        return taskerDynamicGeneratedInputs;
    }

    protected void resetGeneratedInputs() {
        taskerDynamicGeneratedInputs = null;
    }

    protected ArrayList<TaskerDynamicGeneratedInput> getGeneratedInputsSpecific(ActivityConfigDynamic context) {
        return new ArrayList<>();
    }

    public ArrayList<TaskerDynamicInputMethod> getInputMethods(Context context) {
        return getInputMethods(context, null);
    }

    public Object getGeneratedInputValue(String keyWithoutPrefix) {
        return getGeneratedValue(getGeneratedKey(keyWithoutPrefix));
    }
    /**
     * Reads through the root, so the root's prefix and map are used and not this node's. Values
     * that Util.isEmpty rejects come back as null.
     */
    public String getGeneratedInputValueString(String keyWithoutPrefix) {
        TaskerDynamicInput root = getRoot();
        if (root == null) root = this;
        Object generatedInputValue = root.getGeneratedInputValue(keyWithoutPrefix);
        if (Util.isEmpty(generatedInputValue)) return null;
        return generatedInputValue.toString();
    }

    /**
     * Looks up "itemSeparator" with this node's prefix in this node's own map. An absent value
     * gives ",".
     */
    public String getItemSeparator() {
        Object itemSeparator = getGeneratedInputValue("itemSeparator");
        String itemSeparatorString = itemSeparator != null ? (String) itemSeparator : null;
        if (itemSeparatorString == null) itemSeparatorString = ",";
        return itemSeparatorString;
    }

    /**
     * The first call for a class scans getMethods(), which includes inherited public methods,
     * keeps those carrying TaskerInput, and fills the cache. Later calls rebuild fresh wrappers
     * from the cache. Either way, the wrappers are new objects on every call, so state cached
     * inside a wrapper does not outlive it.
     */
    public ArrayList<TaskerDynamicInputMethod> getInputMethods(Context context, TaskerDynamicInputMethod originatingInputMethod) {
        ArrayList<TaskerDynamicInputMethod> inputMethods = new ArrayList<>();
        Class<? extends TaskerDynamicInput> aClass = this.getClass();
        ArrayList<MethodAndTaskerInput> taskerInputs = classMethods.get(aClass);
        if (taskerInputs == null) {
            taskerInputs = new ArrayList<>();
            for (final Method method : aClass.getMethods()) {
                //noinspection unchecked
                TaskerInput annotation = method.getAnnotation(TaskerInput.class);
                if (annotation == null) continue;
                TaskerDynamicInputMethod inputMethod = new TaskerDynamicInputMethod(getTaskerIntent().getContext(), method, annotation, originatingInputMethod);
                inputMethods.add(inputMethod);
                taskerInputs.add(new MethodAndTaskerInput(method, annotation));
            }
            classMethods.put(aClass, taskerInputs);
        } else {
            for (MethodAndTaskerInput taskerInput : taskerInputs) {
                TaskerDynamicInputMethod inputMethod = new TaskerDynamicInputMethod(getTaskerIntent().getContext(), taskerInput.method, taskerInput.taskerInput, originatingInputMethod);
                inputMethods.add(inputMethod);
            }
        }

        // Ascending Order(). Class.getMethods() returns methods in no particular order, so inputs
        // with equal Order() values have no fixed relative order.
        Collections.sort(inputMethods, new Comparator<TaskerDynamicInputMethod>() {
            @Override
            public int compare(TaskerDynamicInputMethod t1, TaskerDynamicInputMethod t2) {
                return Integer.valueOf(t1.getTaskerInput().Order()).compareTo(t2.getTaskerInput().Order());
            }
        });

        return inputMethods;
    }

    /**
     * Matches by name only; with overloads, whichever method getMethods() lists first wins, and
     * null means no match.
     */
    public Method getRootMethod(final String methodName) {
        return UtilList.first(App.getContext(), Arrays.asList(getClass().getMethods()), new Func2<Method, Boolean>() {
            @Override
            public Boolean call(Method method) throws Exception {
                return method.getName().equals(methodName);
            }
        });
    }

    public IntentTaskerActionPluginDynamic getTaskerIntent() {
        return taskerIntent;
    }

    public static boolean classIsNotVoid(Class<?> type) {
        return type != void.class;
    }

    /**
     * Enable yields true and Disable yields false without reading anything. Otherwise the boolean
     * preference prefKey, with the given default, is read: DontChange keeps it, and any other
     * result inverts it. For example, TOGGLE with a stored true returns false.
     */
    public boolean getSettingsTogglePreferenceStateToPutIn(String action, int prefKey, boolean defaultValue) {
        IntentTaskerActionPlugin.SettingAction enumAction = getSettingAction(action);
        if (enumAction == IntentTaskerActionPlugin.SettingAction.Enable) {
            return true;
        } else if (enumAction == IntentTaskerActionPlugin.SettingAction.Disable) {
            return false;
        } else {
            boolean currentValue = Preferences.getScreenPreferenceBoolean(App.getContext(), prefKey, defaultValue);
            if (enumAction == IntentTaskerActionPlugin.SettingAction.DontChange) return currentValue;
            return !currentValue;
        }

    }

    /**
     * DontChange is mapped to null, so callers treat "no change" the same as an unparsed value.
     */
    public IntentTaskerActionPlugin.SettingAction getSettingsToggleEnum(String action) {
        IntentTaskerActionPlugin.SettingAction settingsEnum =  Util.getEnumFromIndex(action, IntentTaskerActionPlugin.SettingAction.class);
        return settingsEnum ==  IntentTaskerActionPlugin.SettingAction.DontChange?null:settingsEnum;
    }
    /**
     * Gives the enum name, such as "Enable", or null for DontChange or an unparsed value.
     */
    public String getSettingActionBlurb(String value){
        IntentTaskerActionPlugin.SettingAction enumAction = getSettingsToggleEnum(value);
        if (enumAction == null) return null;
        return enumAction.name();
    }

    public static IntentTaskerActionPlugin.SettingAction getSettingAction(String action) {
        return Util.getEnumFromIndex(action, IntentTaskerActionPlugin.SettingAction.class);
    }


    /**
     * Common view over reflective getter inputs and generated keyed inputs, so editors can read,
     * write and label both the same way.
     */
    public interface TaskerDynamicInputBase<TTaskerInput extends TaskerInput> {
        TTaskerInput getTaskerInput();

        Object getValue();

        void setValue(Object value);

        String getKey();

        Class<?> getType();

        boolean hasInput();

        void call(ActivityConfigDynamic context);

        String getSeparator();

        TaskerDynamicInputBase getOriginatingInputMethod();
    }

    public static class MethodAndTaskerInput {
        public Method method;
        public TaskerInput taskerInput;

        public MethodAndTaskerInput(Method method, TaskerInput taskerInput) {
            this.method = method;
            this.taskerInput = taskerInput;
        }
    }

    /**
     * Inner class: every getter, setter or action invocation targets the enclosing
     * TaskerDynamicInput instance.
     */
    public class TaskerDynamicInputMethod implements TaskerDynamicInputBase<TaskerInput> {
        private Method getMethod;
        private TaskerInput taskerInput;
        private Method setMethod;
        private Context context;
        private TaskerDynamicInputMethod originatingInputMethod;
        private Object optionsDynamic;

        public TaskerDynamicInputMethod(Context context, Method getMethod, TaskerInput taskerInput, TaskerDynamicInputMethod originatingInputMethod) {
            this.context = context;
            this.getMethod = getMethod;
            this.taskerInput = taskerInput;
            this.originatingInputMethod = originatingInputMethod;
        }

        @Override
        public boolean hasInput() {
            // A void getter is an action rather than a value. getValue and setValue skip it, and
            // it is run through call instead.
            return classIsNotVoid(getType());
        }

        private Method getGetMethod() {
            return getMethod;
        }

        @Override
        public Object getValue() {
            // Failures are reported and turned into null, so null means either an unset value or a
            // failed invocation.
            if (!hasInput()) return null;
            try {
                return getGetMethod().invoke(TaskerDynamicInput.this);
            } catch (Exception e) {
                Util.notifyException(taskerIntent.getContext(), e);
                return null;
            }
        }

        @Override
        public void setValue(Object value) {
            if (!hasInput()) return;
            try {
                // Failures, including the case where no matching setter exists, are reported
                // through Util.notifyException and not thrown.
                getSetMethod().invoke(TaskerDynamicInput.this, value);
            } catch (Exception e) {
                Util.notifyException(taskerIntent.getContext(), e);
            }
        }

        @Override
        public void call(ActivityConfigDynamic context) {
            try {
                // Action inputs: the annotated method is invoked with the activity as its single
                // argument.
                getGetMethod().invoke(TaskerDynamicInput.this, context);
            } catch (Exception e) {
                Util.notifyException(taskerIntent.getContext(), e);
            }
        }

        /**
         * Derives the setter from the getter: getSeparator returning String becomes
         * setSeparator(String). A successful lookup is cached, while a failed one leaves the field
         * null and is retried on the next call.
         */
        private Method getSetMethod() {
            if (setMethod == null) {
                try {
                    setMethod = TaskerDynamicInput.this.getClass().getMethod(getGetMethod().getName().replaceFirst("^get", "set"), getGetMethod().getReturnType());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Util.notifyException(taskerIntent.getContext(), e);
                }
            }
            return setMethod;
        }

        public TaskerInput getTaskerInput() {
            return taskerInput;
        }

        public String getKey() {
            // The key is the getter name with the leading "get" removed: getSeparator gives "Separator".
            return getGetMethod().getName().replaceFirst("^get", "");
        }

        public Class<?> getType() {
            return getGetMethod().getReturnType();
        }

        @Override
        public String getSeparator() {
            // Always the root's separator, whichever nested node this input belongs to.
            return root.getSeparatorFromInput();
        }

        public TaskerDynamicInput getRoot() {
            return TaskerDynamicInput.this.root;
        }

        public Method getRootMethod(String methodName) {
            return TaskerDynamicInput.this.root.getRootMethod(methodName);
        }

        /**
         * Walks the originating chain from this input outward and joins the names with ".": leaf
         * getC inside group getB gives "getC.getB".
         */
        private String getMethodPath() {
            StringBuilder path = new StringBuilder();
            int i = 0;
            TaskerDynamicInputMethod currentMethod = this;
            while (currentMethod != null) {
                if (i > 0) path.append(".");
                path.append(currentMethod.getMethod.getName());
                currentMethod = currentMethod.getOriginatingInputMethod();
                i++;
            }
            return path.toString();
        }

        /**
         * OptionsDynamic() names a method on the root. When it equals the isNull marker, the
         * cached field is returned without calling anything. Otherwise the method is called once
         * and its result cached, and a null result is retried on the next call. The lock is per
         * wrapper.
         */
        public synchronized Object getOptionsDynamic() {
            String optionsDynamicMethodPath = getTaskerInput().OptionsDynamic();
            if (isNull(optionsDynamicMethodPath)) return optionsDynamic;
            if (optionsDynamic != null) return optionsDynamic;
            optionsDynamic = callMethod(optionsDynamicMethodPath);
            return optionsDynamic;
        }

        public <T> T callMethod(String methodName, Object... args) {
            return callMethod(getRootMethod(methodName), args);
        }

        public Class<?> getRootMethodReturnType(String methodName) {
            Method rootMethod = getRootMethod(methodName);
            if (rootMethod == null) return null;
            return rootMethod.getReturnType();
        }

        /**
         * Invokes on the root with an unchecked cast to T. Reflection access or target failures
         * are printed and give null, while other exceptions from invoke propagate.
         */
        public <T> T callMethod(Method method, Object... args) {
            if (method == null) return null;
            try {
                return (T) method.invoke(root, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return null;
        }

        public TaskerDynamicInputMethod getOriginatingInputMethod() {
            return originatingInputMethod;
        }
    }

    /**
     * A keyed input with no backing getter. Its value is stored in the enclosing instance's
     * generatedValues under key, its type defaults to String, it has no originating method or
     * separator, and call does nothing.
     */
    public class TaskerDynamicGeneratedInput implements TaskerDynamicInputBase<TaskerInputGenerated> {
        private String key;
        private TaskerInputGenerated taskerInput;
        private Class<?> type;
        private ActivityConfigDynamic.PreferencePaths path;

        public TaskerDynamicGeneratedInput() {
        }

        public TaskerDynamicGeneratedInput(String key) {
            this.key = key;
        }

        public TaskerInputGenerated getTaskerInput() {
            return taskerInput;
        }

        public String getKey() {
            return key;
        }

        /**
         * Returns this so calls can be chained. getGeneratedInputs uses it to replace the key with
         * its prefixed form.
         */
        public TaskerDynamicInputBase setKey(String key) {
            this.key = key;
            return this;
        }

        public TaskerDynamicGeneratedInput setTaskerInput(TaskerInputGenerated taskerInput) {
            this.taskerInput = taskerInput;
            return this;
        }

        @Override
        public Object getValue() {
            return getGeneratedValue(this.key);
        }

        @Override
        public void setValue(Object value) {
            setGeneratedValue(this.key, value);
        }

        @Override
        public Class<?> getType() {
            return this.type == null ? String.class : this.type;
        }

        public TaskerDynamicGeneratedInput setType(Class<?> type) {
            this.type = type;
            return this;
        }

        @Override
        public boolean hasInput() {
            return classIsNotVoid(getType());
        }

        @Override
        public void call(ActivityConfigDynamic context) {

        }

        public ActivityConfigDynamic.PreferencePaths getPath() {
            return path;
        }

        /**
         * Wraps a single path, used as both components of one PreferencePath, in a new
         * PreferencePaths list.
         */
        public TaskerDynamicGeneratedInput setPath(String path) {
            ActivityConfigDynamic.PreferencePaths preferencePaths = new ActivityConfigDynamic.PreferencePaths();
            preferencePaths.add(new ActivityConfigDynamic.PreferencePath(path, path));
            setPath(preferencePaths);
            return this;
        }

        public TaskerDynamicGeneratedInput setPath(ActivityConfigDynamic.PreferencePaths path) {
            this.path = path;
            return this;
        }

        @Override
        public TaskerDynamicGeneratedInput getOriginatingInputMethod() {
            return null;
        }

        @Override
        public String getSeparator() {
            return null;
        }
    }

    /**
     * Map of generated input values keyed by the full prefixed key. It is created lazily and
     * replaced wholesale by getGeneratedInputs.
     */
    private HashMap<String, Object> generatedValues;

    public synchronized HashMap<String, Object> getGeneratedValues() {
        if (generatedValues == null) generatedValues = new HashMap<>();
        return generatedValues;
    }

    private Object getGeneratedValue(String key) {
        return getGeneratedValues().get(key);
    }

    private void setGeneratedValue(String key, Object value) {
        getGeneratedValues().put(key, value);
    }

    protected static Integer getColor(String color) {
        return Util.parseColor(color);
    }

    /**
     * Does nothing by default.
     */
    public void addTaskerVariablesForActivity(ArrayList<TaskerVariableClass> variables) {

    }
    /**
     * True for null, for an empty array, or when the first element equals the fixed marker string.
     */
    public static boolean isNull(String[] value) {
        return ((value == null) || (value.length == 0)) || ("!)!$)=!\"/$)=/)!=".equals(value[0]));
    }
    public static boolean isNull(String value) {
        return (value == null) || ("!)!$)=!\"/$)=/)!=".equals(value));
    }
    public static boolean isNotNull(String[] value) {
        return !isNull(value);
    }
    public static boolean isNotNull(String value) {
        return !isNull(value);
    }
    /**
     * Compares against a fixed int marker. getSeparatorFromInput uses this to skip a
     * DefaultValue() equal to that marker.
     */
    public static boolean isNull(int value) {
        return 141412421 == value;
    }

    public static boolean isNotNull(int value) {
        return !isNull(value);
    }
    /**
     * Hook for subclasses; the base does nothing.
     */
    public void setInitialValues(){
        //Nothing by default
    }

}
