/*
 * AsyncTask that starts itself from its constructor. When given a message it shows a progress
 * dialog with a fixed title while it runs; on completion it closes the dialog and passes the
 * background result to the callback on the UI thread.
 */
package com.fenvolia.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenvolia.common.action.Action;
import com.fenvolia.common.dialogs.DialogProgress;

public abstract class AsyncTaskResult<TResult> extends AsyncTask<Void, Void, TResult> {
    private Activity context;
    DialogProgress dialog;
    private Action<TResult> callback;

    public AsyncTaskResult(Action<TResult> callback) {
        // No activity and no message, so no dialog is shown.
        this(null, null, callback);
    }

    public AsyncTaskResult(Activity context, String waitMessage, Action<TResult> callback) {
        this.context = context;
        this.callback = callback;
        // A dialog is shown only when a message is given, and then it needs a non-null activity.
        if (waitMessage != null) {
            dialog = DialogProgress.show(context, "Please wait...", waitMessage);
        }
        execute();
    }

    @Override
    protected void onPostExecute(TResult result) {
        if (dialog != null)
            dialog.finished();
        if (callback != null) {
            callback.run(result);
        }
    }

}
