/*
 * Lets a subclass decide both how to launch and how to read the result, instead of the
 * intent-and-convert path. The installed fragment calls the subclass's start in place of
 * startActivityForResult. It hands every incoming onActivityResult straight to handle and emits
 * the return value. The host activity comes from ActivityBlankRx at construction. convertResults
 * and getIntentToStartActivityForResult return null because the custom fragment's overrides
 * replace the only paths that reach them.
 */
package com.fenvolia.reactive.rx.startactivityforresult;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvolia.reactive.ActivityBlankRx;

import io.reactivex.Single;

public abstract class RxStartActivityForResultCustomStartAndHandle<TPublish> extends RxStartActivityForResultGeneric<TPublish> {

    public RxStartActivityForResultCustomStartAndHandle() {
        // blockingGet holds the constructing thread until ActivityBlankRx yields an activity. That
        // activity is then cast to FragmentActivity.
        super((FragmentActivity) ActivityBlankRx.Companion.get().blockingGet());
    }

    @Override
    protected RxFragmentGeneric<TPublish> constructFragment() {
        // Gives the fragment this helper so it can reach start and handle. getNewFragment in the
        // parent also sets the generic back link.
        return new RxFragmentCustomStartAndHandle<>(this);
    }

    @Override
    public ActivityBlankRx getActivity() {
        return (ActivityBlankRx) super.getActivity();
    }

    protected abstract void start(ArgsStartActivityForResult args);

    protected abstract TPublish handle(int requestCode, int resultCode, Intent data);

    /**
     * Entry point. It goes through the main-thread fragment path, and the request code in args
     * selects which tagged fragment is used.
     */
    public Single<TPublish> getResults(ArgsStartActivityForResult args) {
        return startActivityForResult(args);
    }

    @Override
    protected TPublish convertResults(Intent data) throws Exception {
        return null;
    }

    @Override
    protected Intent getIntentToStartActivityForResult(ArgsStartActivityForResult result) {
        return null;
    }

    public static class RxFragmentCustomStartAndHandle<TPublish> extends RxStartActivityForResultGeneric.RxFragmentGeneric<TPublish> {
        private RxStartActivityForResultCustomStartAndHandle<TPublish> startAndHandle;

        /**
         * Used when the framework recreates the fragment. Such an instance has no startAndHandle.
         */
        public RxFragmentCustomStartAndHandle() {
        }

        public RxFragmentCustomStartAndHandle(RxStartActivityForResultCustomStartAndHandle<TPublish> startAndHandle) {
            this.startAndHandle = startAndHandle;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Bypasses the base checks. handle receives every result, whatever its request or
            // result code, and its return value is emitted. A fragment recreated without
            // startAndHandle has no one to deliver the result to, so it is dropped.
            if (startAndHandle == null) {
                return;
            }
            announce(startAndHandle.handle(requestCode, resultCode, data));
        }

        @Override
        protected void startActivityForResultSpecific(ArgsStartActivityForResult args) {
            // Replaces the base launch. The subclass's start receives the args, including the
            // request code, and must do the launching itself.
            startAndHandle.start(args);
        }
    }
}
