/*
 * Asks a yes/no question in an AlertDialog, either through callbacks or as a returned Boolean. The
 * Runnable overloads use the R.string yes/no labels, take optional No and cancel handlers, and
 * show through Util.showDialog. The Action overloads use literal "Yes"/"No", pass the
 * DialogInterface to the handlers and have no cancel handler. The blocking show runs GetInputTask,
 * whose InputGetter posts the Runnable form through UIHandler and maps Yes, No and cancel to true,
 * false and false.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;

public class DialogYesNo {

	/**
	 * Blocks until Yes (true) or No (false). Dismissing by back press or outside tap is treated
	 * as No (false).
	 */
	public static Boolean show(Context context, String title, CharSequence message) {
		return new GetInputTask(
				new GetInputTask.InputGetter(
						new GetInputTask.GetInputArguments(
								context, title, message
						)
				)
		).getNoExceptions();
	}

	public static void show(Context context, String title,
							CharSequence message, final Runnable onYes) {
		show(context, title, message, onYes, null);
	}

	public static void show(Context context, String title,
							CharSequence message, final Runnable onYes, final Runnable onNo) {
		show(context, title, message, onYes, onNo, null);
	}

	/**
	 * onYes is run without a null check and must be given; onNo and onCancel may be null.
	 */
	public static void show(Context context, String title,
			CharSequence message, final Runnable onYes, final Runnable onNo,
			final Runnable onCancel) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						onYes.run();
					}

				});
		alertDialogBuilder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (onNo != null)
                            onNo.run();
                    }
                });
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
                if (onCancel != null)
                    onCancel.run();				
			}
		});
		// onCancel is also handed to Util.showDialog.
		Util.showDialog(alertDialogBuilder, onCancel);
	}

    /**
     * Handlers get the DialogInterface. Back press or an outside tap runs no handler here.
     */
    public static void show(Context context, String title,
			String message, final Action<DialogInterface> onYes) {
		show(context, title, message, onYes, null);
	}

	public static void show(Context context, String title,
                            String message, final Action<DialogInterface> onYes, final Action<DialogInterface> onNo) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						onYes.run(dialog);
					}

				});
		alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (onNo != null)
                            onNo.run(dialog);
                    }
                });
		alertDialogBuilder.show();
	}

    /**
     * Runs InputGetter and hands back its Boolean result.
     */
    private static class GetInputTask extends CallbackTask<GetInputTask.GetInputArguments, Void, Boolean, GetInputTask.InputGetter> {

        public GetInputTask(InputGetter done) {
            super(done);
        }

        public static class GetInputArguments extends CallbackCallableArgs {

            private String title;
            private CharSequence message;
            public Context context;

            public GetInputArguments(Context context, String title, CharSequence message) {
                this.context = context;
                this.title = title;
                this.message = message;
            }

        }

        public static class InputGetter extends CallbackCallable<GetInputArguments, Void, Boolean> {
            public InputGetter(GetInputArguments args) {
                super(args);
            }

            @Override
            protected boolean doOnStart(final GetInputArguments args) {
                UIHandler handler = new UIHandler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogYesNo.show(args.context, args.title, args.message, new Runnable() {
                            @Override
                            public void run() {
                                setResult(true);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                setResult(false);
                            }
                        }, new Runnable() {
                            // Cancelling gives false, the same as No, so callers cannot tell the
                            // two apart.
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
