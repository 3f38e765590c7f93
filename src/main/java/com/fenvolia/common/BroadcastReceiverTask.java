/*
 * Blocks a worker thread until a broadcast matching a filter arrives, then returns its Intent.
 * waitForAction wraps the context and filter in arguments, a getter and a task, then calls
 * getNoExceptions. That call runs the getter on an executor and waits on its latch until onReceive
 * supplies the intent. A call on the UI thread throws IllegalStateException, while a timeout or
 * failure yields null.
 */
package com.fenvolia.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastReceiverTask extends CallbackTask<BroadcastReceiverTask.BroadcastReceiverTaskArguments, Void, Intent, BroadcastReceiverTask.BroadcastReceiverGetter> {

    public BroadcastReceiverTask(BroadcastReceiverGetter callbackTask) {
        super(callbackTask);
    }

    public static Intent waitForAction(Context context, String action) {
        return new BroadcastReceiverTask(new BroadcastReceiverGetter(new BroadcastReceiverTaskArguments(context, new IntentFilter(action)))).getNoExceptions();
    }

    public static Intent waitForAction(Context context, IntentFilter intentFilter) {
        return new BroadcastReceiverTask(new BroadcastReceiverGetter(new BroadcastReceiverTaskArguments(context, intentFilter))).getNoExceptions();
    }

    public static class BroadcastReceiverTaskArguments extends CallbackCallableArgs {
        public Context context;
        public IntentFilter filter;
        public BroadcastReceiverTaskArguments(Context context, IntentFilter filter) {
            this.context =context;
            this.filter =filter;
        }
    }

    public static class BroadcastReceiverGetter extends CallbackCallable<BroadcastReceiverTaskArguments, Void, Intent> {

        public BroadcastReceiverGetter(BroadcastReceiverTaskArguments args) {
            super(args);
        }

        @Override
        protected boolean doOnStart(BroadcastReceiverTaskArguments args) {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering first makes the receiver one-shot: only the first matching
                    // broadcast becomes the result. setResult then releases the waiting call().
                    context.unregisterReceiver(this);
                    BroadcastReceiverGetter.this.setResult(intent);

                }
            };
            args.context.registerReceiver(broadcastReceiver, args.filter);
            // Returning true makes call() wait on the latch for the broadcast.
            return true;
        }
    }
}
