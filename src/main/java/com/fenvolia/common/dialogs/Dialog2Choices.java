/*
 * Alert dialogs offering two choices, in a blocking form that waits for a button and in callback
 * forms. The blocking show posts dialog creation through UIHandler and waits on AsyncActionTask up
 * to the timeout; the button runnables set true for the first choice and false for the second. The
 * callDialog and finished arrays are shared between the waiting thread and the posted runnable,
 * always under a lock on callDialog. That way a timeout either dismisses a dialog already shown or
 * stops a late runnable from showing one.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.fenvolia.common.AsyncActionTask;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class Dialog2Choices {

	/**
	 * Passes 20000 as the timeout to the blocking overload below.
	 */
	public static Boolean show(final Context context, final String title, final String message,
			final String choiceOne, final String choiceTwo) {
		return show(context, title, message, choiceOne, choiceTwo, 20000);
	}

	/**
	 * Returns null instead of a choice on timeout or on an ExecutionException. It also returns
	 * null when the dialog is cancelled without a button, because the cancel path sets no result
	 * and the wait runs out.
	 */
	public static Boolean show(final Context context, final String title, final String message,
			final String choiceOne, final String choiceTwo, int timeout){
		final Dialog[] callDialog = new Dialog[1];
		final boolean[] finished = new boolean[1];
		try {
			return (Boolean) AsyncActionTask.getWithExceptionsStatic(timeout, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
				@Override
				public void run(final CallbackTask.CallbackFuncTask.CallbackCaller caller) {
					new UIHandler().post(new Runnable() {

						@Override
						public void run() {
							synchronized (callDialog) {
								// Skips showing the dialog when the wait has already ended, since
								// nothing would read the answer.
								if (finished[0])
									return;
								callDialog[0] = show(context, title, message,choiceOne,choiceTwo, new Runnable() {
									@Override
									public void run() {
										caller.setResult(true);
									}
								}, new Runnable() {

									@Override
									public void run() {
										caller.setResult(false);
									}
								});
							}
						}
					});
				}
			});
		} catch (TimeoutException e) {
			// Marks finished and dismisses under the same lock the runnable uses, so no dialog can
			// be shown between the two steps.
			synchronized (callDialog) {
				finished[0] = true;
				Util.dismissDialog(callDialog[0]);
			}
		} catch (ExecutionException e) {
			Util.notifyException(context, e);
		} finally {
			// The call is marked finished on every exit so a late runnable shows no dialog.
			synchronized (callDialog) {
				finished[0] = true;
			}
		}
		return null;
	}

	public static AlertDialog show(Context context, String title, String message,
			String choiceOne, String choiceTwo, final Runnable onYes, final Runnable onNo) {
		return show(context, title, message, choiceOne, choiceTwo, onYes, onNo, null);
	}

	/**
	 * Builds and shows the dialog on the calling thread. onYes must be non-null, while onNo and
	 * onCancel may be null. A BadTokenException, thrown when the context's window can no longer
	 * host a dialog, yields null, and none of the callbacks ever run.
	 */
	public static AlertDialog show(Context context, String title, String message,
			String choiceOne, String choiceTwo, final Runnable onYes, final Runnable onNo, final Runnable onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);

		builder.setMessage(message);

		builder.setPositiveButton(choiceOne, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int arg1) {
				onYes.run();
			}
		});
		builder.setNegativeButton(choiceTwo, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int arg1) {
				if (onNo != null)
					onNo.run();

			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel (DialogInterface di){
				if(onCancel != null)
					onCancel.run();
			}
		});
		try {
			return builder.show();
		} catch (WindowManager.BadTokenException e) {
			return null;
		}
	}

	public static void show(Context context, String title, String message,
			final Action<DialogInterface> onOk) {
		show(context, title, message, onOk, null);
	}
	/**
	 * Uses fixed "Yes" and "No" labels and hands the DialogInterface to the action. If showing
	 * throws BadTokenException, it is swallowed and neither action runs.
	 */
	public static void show(Context context, String title, String message,
			final Action<DialogInterface> onOk, final Action<DialogInterface> onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int arg1) {
				onOk.run(di);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int arg1) {
				if(onCancel!=null)
					onCancel.run(di);
			}
		});
		try {
			builder.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}
}
