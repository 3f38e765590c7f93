/*
 * Shows Ok/Cancel confirmation dialogs, either with callbacks or as a blocking call that returns
 * the choice. The blocking show builds a GetInputTask around an InputGetter that holds the
 * arguments. The getter posts the callback form of show to a UIHandler and, through setResult,
 * turns Ok into true and Cancel or a cancelled dialog into false. getBuilder serves the Runnable
 * overloads, while the Action overloads build their own dialog and pass the DialogInterface to the
 * callbacks.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.action.Action;

public class DialogOkCancel {

    /**
     * Waits for the choice through getNoExceptions; true means Ok, and false means the Cancel
     * button, back or an outside touch.
     */
    public static Boolean show(final Context context, final String title, final String message) {
        Boolean result = new GetInputTask(new GetInputTask.InputGetter(new GetInputArguments(context, title, message))).getNoExceptions();
        return result;

    }

    public static void show(final Context context, final String title, final String message, final Runnable runnable) {
        show(context, title, message, runnable, null);
    }

    public static void show(final Context context, final String title, final String message, final Runnable onOk, final Runnable onCancel) {
        // Builds and shows on the calling thread, without posting to a UIHandler.
        AlertDialog.Builder builder = getBuilder(context, title, message, onOk, onCancel);
        try {
            builder.show();
        } catch(WindowManager.BadTokenException e){
            Log.v("AUTODIALOG", "Exception showing. Window already closed?");
        }

    }

    /**
     * Wires the buttons but does not show the dialog; onOk is run without a null check and must be
     * non-null, while onCancel may be null.
     */
    static AlertDialog.Builder getBuilder(
            final Context context, final String title, final String message, final Runnable onOk, final Runnable onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                onOk.run();

            }
        });
        // The Cancel button and a cancel by back or an outside touch both route to onCancel, so
        // the caller gets one callback for either way of declining.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (onCancel != null)
                    onCancel.run();

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (onCancel != null)
                    onCancel.run();

            }
        });
        return builder;
    }

    public static void show(final Context context, final String title, final String message, final Action<DialogInterface> onOk) {
        show(context, title, message, onOk, null);
    }

    /**
     * Same wiring as getBuilder, but each callback receives the DialogInterface, and show is not
     * wrapped, so a BadTokenException reaches the caller.
     */
    public static void show(final Context context, final String title, final String message, final Action<DialogInterface> onOk, final Action<DialogInterface> onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                onOk.run(arg0);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (onCancel != null)
                    onCancel.run(arg0);

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (onCancel != null)
                    onCancel.run(arg0);

            }
        });
        builder.show();

    }

    /**
     * Holds the context, title and message that InputGetter reads when doOnStart runs.
     */
    private static class GetInputArguments extends CallbackCallableArgs {
        private String title;
        private String message;
        public Context context;

        public GetInputArguments(Context context, String title, String message) {
            super();
            this.context = context;
            this.title = title;
            this.message = message;
        }

    }

    private static class GetInputTask extends CallbackTask<GetInputArguments, Void, Boolean, GetInputTask.InputGetter> {

        public GetInputTask(InputGetter inputGetter) {
            super(inputGetter);
        }


        private static class InputGetter extends CallbackCallable<GetInputArguments, Void, Boolean> {

            public InputGetter(GetInputArguments callbackArgs) {
                super(callbackArgs);
            }

            /**
             * Only posts the dialog and returns true at once; the Boolean result comes later from
             * the dialog's callbacks through setResult.
             */
            @Override
            protected boolean doOnStart(final GetInputArguments args) {
                (new UIHandler()).post(new Runnable() {

                    @Override
                    public void run() {
                        DialogOkCancel.show(args.context, args.title, args.message, new Runnable() {
                            @Override
                            public void run() {
                                setResult(true);

                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                setResult(false);

                            }
                        });
                    }
                });
                return true;
            }

        }


    }
}
