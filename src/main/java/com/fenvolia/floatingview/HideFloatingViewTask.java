/*
 * Hides a FloatingViewBase through the CallbackTask machinery and completes only when the callback
 * passed to hide runs. The static hide wraps floatingView.hide in
 * CallbackTask.getNoExceptionsStatic with a limit argument of 10000 and sets a null result from
 * that callback. FloatingViewHider does the same as a CallbackCallable: doOnStart starts the hide
 * and returns true, and the result is set later.
 */
package com.fenvolia.floatingview;

import android.content.Context;

import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.action.Action;

public class HideFloatingViewTask extends CallbackTask<HideFloatingViewTask.HideFloatingViewArguments, Void, Void, HideFloatingViewTask.FloatingViewHider> {

    public static void hide(final Context c, final FloatingViewBase floatingView) {
        CallbackTask.getNoExceptionsStatic(10000, new Action<CallbackFuncTask.CallbackCaller>() {
            @Override
            public void run(final CallbackFuncTask.CallbackCaller callback) {
                floatingView.hide(new Runnable() {
                    @Override
                    public void run() {
                        callback.setResult(null);
                    }
                });

            }
        });
    }

    public HideFloatingViewTask(FloatingViewHider m) {
        super(m);
    }

    public static class HideFloatingViewArguments extends CallbackCallableArgs {


        public Context context;
        public FloatingViewBase floatingView;

        public HideFloatingViewArguments(Context context, FloatingViewBase floatingView) {
            this.context = context;
            this.floatingView = floatingView;
        }

    }

    public static class FloatingViewHider extends CallbackCallable<HideFloatingViewArguments, Void, Void> {

        public FloatingViewHider(HideFloatingViewArguments hideFloatingViewArguments) {
            super(hideFloatingViewArguments);
        }

        @Override
        protected boolean doOnStart(HideFloatingViewArguments hideFloatingViewArguments) {
            // hide runs its callback even when the view is already hidden or hiding, so setResult
            // is reached in those cases too.
            hideFloatingViewArguments.floatingView.hide(new Runnable() {
                @Override
                public void run() {
                    setResult(null);
                }
            });
            return true;
        }


    }

}
