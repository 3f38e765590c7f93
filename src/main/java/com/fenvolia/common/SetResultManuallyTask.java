/*
 * Provides a CallbackTask whose callable does no work when started, so its result comes only from
 * outside through setResult. setResult fetches the task's callable and forwards the value to it.
 */
package com.fenvolia.common;

public class SetResultManuallyTask<TResult>  extends CallbackTask<SetResultManuallyTask.SetResultManuallyArguments,Void,TResult,SetResultManuallyTask.SetResultManuallyGetter<TResult>> {

    //Use this if the CallbackTask needs to be started but then you want to manually set results from elsewhere
    public SetResultManuallyTask(SetResultManuallyGetter<TResult> callbackTask) {
        super(callbackTask);
    }

    public void setResult(TResult result) {
        SetResultManuallyGetter<TResult> callbackTask = (SetResultManuallyGetter<TResult>) getCallbackTask();
        callbackTask.setResult(result);
    }

    public static class SetResultManuallyGetter<TResult> extends CallbackCallable<SetResultManuallyArguments,Void,TResult> {

        public SetResultManuallyGetter(SetResultManuallyArguments args) {
            super(args);
        }

        @Override
        protected boolean doOnStart(SetResultManuallyArguments args) {
            // Nothing is started and no result is set here; the value arrives only through
            // SetResultManuallyTask.setResult.
            return true;
        }
    }

    public static class SetResultManuallyArguments extends CallbackCallableArgs{
    }
}
