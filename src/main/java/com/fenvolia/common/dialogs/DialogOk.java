/*
 * Shows a single-button message dialog and makes sure it is built on the UI thread. The show
 * overloads fill in null callbacks. They then either build the dialog at once when already on the
 * UI thread or post it to a UIHandler. showSync wraps that in AsyncActionTask so the calling
 * thread waits until Ok is pressed.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.AsyncActionTask;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;

public class DialogOk {

    public static void showSync(final Context context, final String title, final String message) {
        // Passes 40000 as the wait limit; only the Ok button sets the result (to null), so a
        // dismissal by back or an outside touch does not set it.
        AsyncActionTask.getNoExceptionsStatic(40000, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
            @Override
            public void run(CallbackTask.CallbackFuncTask.CallbackCaller caller) {
                DialogOk.show(context, title, message, new Runnable() {
                    @Override
                    public void run() {
                        caller.setResult(null);
                    }
                });
            }


        });

    }

    public static void show(Context context, String title, String message) {
        show(context, title, message, null);
    }

    public static void show(final Context context, final String title, final String message, final Runnable runnable) {
        show(context, title, message, runnable, null);
    }

    public static void show(final Context context, final String title, final String message, final Runnable onOk, final Runnable onDismissed) {
        // Builds directly when already on the UI thread and posts otherwise, so the dialog is
        // always built there.
        if (Util.isUIThread())
            showDialog(context, title, message, onOk, onDismissed);
        else
            (new UIHandler()).post(new Runnable() {
                public void run() {
                    showDialog(context, title, message, onOk, onDismissed);

                }
            });

    }

    private static void showDialog(Context context, String title, String message, final Runnable onOk, final Runnable onDismissed) {
        // A null context ends the call silently, and neither callback runs.
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (onOk != null)
                    onOk.run();

            }
        });
        // Back or an outside touch cancels the dialog and runs onDismissed; pressing Ok runs only
        // onOk.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if(onDismissed!=null)
                    onDismissed.run();

            }
        });
        // Any exception while showing is printed and swallowed.
        try {
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
