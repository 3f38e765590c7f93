/*
 * Wraps an indeterminate ProgressDialog whose creation, text changes and dismissal are all posted
 * through one UIHandler rather than run on the calling thread. The static show methods create an
 * instance, post the dialog's creation and return at once. Two of them also start a background
 * thread for the caller's work, which then calls setText and finished on the returned object to
 * update and close the dialog.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;

public class DialogProgress {

    /**
     * Stays null until the posted creation runs, and remains null if showing failed with
     * BadTokenException.
     */
    private ProgressDialog dialog;

    /**
     * Read when the posted creation runs, not when showInternal is called.
     */
    private boolean cancelable;

    private UIHandler handler;

    public DialogProgress() {
        handler = new UIHandler();
    }

    public static DialogProgress showPleaseWait(Activity a, String message, boolean cancelable) {
        return show(a, a.getString(R.string.please_wait), message, cancelable);
    }

    public static DialogProgress showPleaseWait(Activity a, String message) {
        return show(a, a.getString(R.string.please_wait), message, false);
    }

    public static DialogProgress show(Context c, String title, String message) {
        return show(c, title, message, false);
    }

    public static DialogProgress showPleaseWait(Context context, String message) {
        return show(context, App.getContext().getString(R.string.please_wait), message);
    }

    public static DialogProgress show(Context c, String title, String message, boolean cancelable) {
        DialogProgress dialog = new DialogProgress();
        dialog.setCancelable(cancelable);
        return dialog.showInternal(c, title, message);
    }

    /**
     * The worker starts before the dialog is posted and gets no reference to it, so the dialog
     * closes only when some caller invokes finished on the returned object.
     */
    public static DialogProgress show(Context c, String title, String message, final Runnable actionToRunInNewThread) {
        new Thread() {
            @Override
            public void run() {
                actionToRunInNewThread.run();
            }
        }.start();
        return new DialogProgress().showInternal(c, title, message);
    }

    /**
     * Here the dialog is posted first and the worker receives this object, so it can call setText
     * and finished itself.
     */
    public static DialogProgress show(Context c, String title, String message, final Action<DialogProgress> actionToRunInNewThread) {
        final DialogProgress dialog = new DialogProgress().showInternal(c, title, message);
        new Thread() {
            @Override
            public void run() {
                actionToRunInNewThread.run(dialog);
            }
        }.start();
        return dialog;
    }

    private DialogProgress showInternal(final Context c, final String title, final String message) {
        handler.post(() -> {
            try {
                // The true argument makes the dialog indeterminate, so it shows no numeric
                // progress.
                dialog = ProgressDialog.show(c, title, message, true, cancelable);
            } catch (WindowManager.BadTokenException ex) {
                Log.v("Dialog", ex.toString());
            }
        });
        return this;
    }


    public void finished() {
        finished(null);
    }

    public void finished(Runnable postExecute) {
        // Posted through the same handler as the creation, so it is queued after it; postExecute
        // runs after the dismissal, in the same posted runnable.
        handler.post(() -> {
            Util.dismissDialog(dialog);
            if (postExecute != null)
                postExecute.run();
        });
    }

    public void setText(String text) {
        handler.post(() -> {
            // The null check covers text set before the creation has run or after it failed; such
            // text is dropped.
            if (dialog != null)
                dialog.setMessage(text);
        });
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
