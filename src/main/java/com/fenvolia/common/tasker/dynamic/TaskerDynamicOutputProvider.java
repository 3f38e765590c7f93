/*
 * Base for the component that runs an action: execute turns a filled-in input into an output, and
 * getOuputClass reports the output type. Optional hooks such as shouldExecute, handleException,
 * getMinimumApi and getInputWithVariableName default to permissive or empty results. Its helpers
 * align a comma-separated value with an array under one of several padding rules carried by
 * GetArrayDependingArgs, and reject missing required values.
 */
package com.fenvolia.common.tasker.dynamic;

import com.fenvolia.common.Util;

import java.util.ArrayList;

public abstract class TaskerDynamicOutputProvider<TInput extends TaskerDynamicInput, TIntent extends IntentTaskerActionPluginDynamic> {

    /**
     * With the default getMinimumApi, this passes null to Util.getApiVersionName.
     */
    protected String getMinimumApiName() {
        return Util.getApiVersionName(getMinimumApi());
    }

    protected String[] getArrayDependingOnOtherFillWithLast(String[] main, String depending) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending).setFillWithLast(true));
    }

    protected String[] getArrayDependingOnOtherFillWithThis(String[] main, String depending, String fillWithThis) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending).setFillWithThis(fillWithThis));
    }

    protected String[] getArrayDependingOnOtherFillWithMain(String[] main, String depending) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending).setFillWithMain(true));
    }

    protected String[] getArrayDependingOnOtherDontFill(String[] main, String depending) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending));
    }

    /**
     * Builds one entry per main index from the CSV list. Where the list runs short, the first
     * enabled rule applies in order: fillWithMain, a non-empty fillWithThis, then fillWithLast.
     * With none enabled, nothing is added, so the result can be shorter than main. For example,
     * with main {"a","b","c"} and a one-item list ["x"], fill-with-last gives [x,x,x],
     * fill-with-main gives [x,b,c], and no fill gives [x].
     */
    protected String[] getArrayDependingOnOther(GetArrayDependingArgs args) {
        ArrayList<String> depending = Util.getArrayListFromCsv(args.getDepending());
        int dependingLength = depending.size();
        ArrayList<String> ret = new ArrayList<>();
        String[] main = args.getMain();
        String fillWithThis = args.getFillWithThis();
        // The loop is bounded by main, so list items beyond main's length are dropped.
        for (int i = 0, mainLength = main.length; i < mainLength; i++) {
            if (dependingLength <= i) {
                if (args.isFillWithMain()) {
                    ret.add(main[i]);
                } else if (Util.isNotEmpty(fillWithThis)) {
                    ret.add(fillWithThis);
                } else if (args.isFillWithLast()) {
                    // This repeats the last value added. If the list is empty, the first slot is
                    // null and every later slot copies that null.
                    if (ret.size() > 0)
                        ret.add(ret.get(ret.size() - 1));
                    else
                        ret.add(null);
                }
            } else {
                String dependingItem = depending.get(i);
                ret.add(dependingItem);
            }
        }
        return ret.toArray(new String[ret.size()]);
    }

    public abstract ITaskerDynamicOutput<TInput> execute(TInput context);

    /**
     * -1 means no timeout was requested; getRequestedTimeout maps it to null.
     */
    private int requestedTimeout = -1;

    public abstract Class<? extends Object> getOuputClass(TInput input);

    public boolean getOutputClassMultiple(TInput input) {
        return false;
    }

    protected Integer getMinimumApi() {
        return null;
    }

    protected static class GetArrayDependingArgs {
        private String[] main;
        private String depending;
        private boolean fillWithMain;
        private boolean fillWithLast;
        private String fillWithThis;

        public GetArrayDependingArgs(String[] main, String depending) {
            this.main = main;
            this.depending = depending;
        }

        public String[] getMain() {
            return main;
        }

        public String getDepending() {
            return depending;
        }

        public boolean isFillWithMain() {
            return fillWithMain;
        }

        public GetArrayDependingArgs setFillWithMain(boolean fillWithMain) {
            this.fillWithMain = fillWithMain;
            return this;
        }

        public String getFillWithThis() {
            return fillWithThis;
        }

        public GetArrayDependingArgs setFillWithThis(String fillWithThis) {
            this.fillWithThis = fillWithThis;
            return this;
        }

        public boolean isFillWithLast() {
            return fillWithLast;
        }

        public GetArrayDependingArgs setFillWithLast(boolean fillWithLast) {
            this.fillWithLast = fillWithLast;
            return this;
        }
    }

    public Integer getRequestedTimeout() {
        if (requestedTimeout == -1) return null;
        return requestedTimeout;
    }

    public void setRequestedTimeout(int seconds) {
        this.requestedTimeout = seconds;
    }

    public Object getInputWithVariableName(TInput input) {
        return null;
    }

    protected ITaskerDynamicOutput<TInput> handleException(Throwable e, TInput input) {
        return null;
    }

    public boolean shouldExecute(TIntent context) {
        return true;
    }

    /**
     * Throws TaskerDynamicExecutionException with "<name> not provided" when the value is null or
     * Util.isEmpty accepts it; otherwise the value is returned unchanged for inline use.
     */
    protected <T> T getCheckedValue(String name, T value) {
        if (value == null || Util.isEmpty(value)) {
            throw new TaskerDynamicExecutionException(name + " not provided");
        }
        return value;
    }
}
