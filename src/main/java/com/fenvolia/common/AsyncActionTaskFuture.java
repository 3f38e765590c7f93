/*
 * Waits for a named broadcast action like AsyncActionTask, but subscribes in the constructor
 * rather than when the task starts, so a broadcast sent between creating the future and waiting on
 * it is still caught. The receiver is stored in the arguments so that the getter can unregister it
 * in doOnEnd. A static lock and the alreadySet flag let only the first delivery set the result.
 * getWithTimeout reads a JSON payload extra from the result and parses it with Gson into the
 * requested type.
 */
package com.fenvolia.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fenvolia.common.action.Action;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class AsyncActionTaskFuture extends CallbackTask<AsyncActionTaskFuture.AsyncActionArguments, Void, Bundle, AsyncActionTaskFuture.AsyncActionGetter> {

    public static class AsyncActionArguments extends CallbackCallableArgs {
        public Context context;
        public String action;
        /**
         * Filled by the subscription callback in the constructor and read by unsubscribeReceiver.
         */
        BroadcastReceiver receiver;

        public AsyncActionArguments(Context context, String action) {
            this.context = context;
            this.action = action;
        }
    }

    public static class AsyncActionGetter extends CallbackCallable<AsyncActionArguments, Void, Bundle> {
        private boolean unsubscribed = false;

        public AsyncActionGetter(AsyncActionArguments arguments) {
            super(arguments);
        }

        private void unsubscribeReceiver(Context context) {
            BroadcastReceiver receiver = getArgs().receiver;
            if (receiver != null && !unsubscribed) {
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
            // Nothing to do at start, since the subscription already happened in the constructor.
            return true;
        }


    }

    /**
     * Static, so one lock is shared by all instances; it serializes the check-and-set of each
     * instance's own flag.
     */
    private static final Object sync = new Object();
    private BroadcastReceiver receiver;

    public AsyncActionTaskFuture(AsyncActionGetter asyncActionGetter) {
        super(asyncActionGetter);
        AsyncActionArguments args = asyncActionGetter.getArgs();
        // Subscribing at construction lets ActivityResultGetter create this future before it
        // starts the activity whose result triggers the broadcast.
        Util.subscribeToActionNoUnsubscribe(args.context, args.action, new Action<BroadcastReceiver>() {
            @Override
            public void run(BroadcastReceiver receiver) {
                args.receiver = receiver;
            }
        }, new Action<Bundle>() {
            @Override
            public void run(Bundle extras) {
                synchronized (sync) {
                    // Later deliveries of the same action are ignored; the receiver stays
                    // registered until doOnEnd.
                    if (alreadySet) return;
                    alreadySet = true;
                    asyncActionGetter.setResult(extras);
                }
            }
        });
        Log.v("SYNCACTIONS", "Sucbscribed: " + args.action);
    }

    public static Bundle waitForAction(Context context, String action) {
        return new AsyncActionTaskFuture(new AsyncActionGetter(new AsyncActionArguments(context, action))).getNoExceptions();
    }

    /**
     * Read and written only inside the sync block.
     */
    private boolean alreadySet = false;

    /**
     * An ExecutionException from the wait becomes a null result, and so does a missing result.
     */
    public <TResult> TResult getWithTimeout(Class<TResult> resultTypeClass) throws TimeoutException {
        try {
            Bundle get = getWithExceptions();
            if (get != null) {
                String json = get.getString("com.fenvolia.common.EXTRA_JSON_PAYLOAD");
                // Gson returns null for a null JSON string, so a result without the payload extra
                // also yields null.
                TResult result = UtilGson.getGson().fromJson(json, resultTypeClass);
                return result;
            }
        } catch (ExecutionException e) {
        }
        return null;
    }
}
