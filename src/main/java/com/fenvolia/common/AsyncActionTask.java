/*
 * Blocking wait for a named broadcast action, built on CallbackTask. On start the getter
 * subscribes a receiver for the action and records it. The first delivery unregisters the receiver
 * and sets the delivered extras as the result, and doOnEnd unregisters it if that has not happened
 * yet. waitForAction wraps this into a single call that returns the extras.
 */
package com.fenvolia.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fenvolia.common.action.Action;

public class AsyncActionTask extends CallbackTask<AsyncActionTask.AsyncActionArguments, Void, Bundle, AsyncActionTask.AsyncActionGetter> {

    public static class AsyncActionArguments extends CallbackCallableArgs {
        public Context context;
        public String action;

        public AsyncActionArguments(Context context, String action) {
            this.context = context;
            this.action = action;
        }
    }

    public static class AsyncActionGetter extends CallbackCallable<AsyncActionArguments, Void, Bundle> {
        private BroadcastReceiver receiver;
        /**
         * Both the delivery callback and doOnEnd call unsubscribeReceiver; this flag makes only
         * the first call unregister.
         */
        private boolean unsubscribed = false;

        public AsyncActionGetter(AsyncActionArguments arguments) {
            super(arguments);
        }

        private void unsubscribeReceiver(Context context) {
            if (receiver!=null && !unsubscribed) {
                unsubscribed = true;
                Util.unsubscribeToAction(context, receiver);
            }
        }

        @Override
        protected void doOnEnd(AsyncActionArguments args) {
            super.doOnEnd(args);
            unsubscribeReceiver(args.context);

        }

        @Override
        protected boolean doOnStart(AsyncActionArguments args) {
            // Subscription happens only in doOnStart, when the task runs, so a broadcast sent
            // before that is not received.
            Util.subscribeToActionNoUnsubscribe(args.context, args.action, new Action<BroadcastReceiver>() {
                @Override
                public void run(BroadcastReceiver receiver) {
                    // The first callback hands over the registered receiver so that it can be
                    // unregistered later.
                    AsyncActionGetter.this.receiver = receiver;
                }
            }, new Action<Bundle>() {
                @Override
                public void run(Bundle extras) {
                    unsubscribeReceiver(args.context);
                    setResult(extras);
                }
            });
            Log.v("SYNCACTIONS", "Sucbscribed: " + args.action);
            return true;
        }
    }


    public AsyncActionTask(AsyncActionGetter getter) {
        super(getter);
    }

    public static Bundle waitForAction(Context context, String action) {
        // Builds a fresh task, and with it a fresh receiver, for each call.
        return new AsyncActionTask(new AsyncActionGetter(new AsyncActionArguments(context, action))).getNoExceptions();
    }
}
