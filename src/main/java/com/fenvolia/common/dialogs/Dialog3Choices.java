/*
 * Alert dialogs with three buttons, in a blocking form and a fire-and-forget form, both built by
 * showSync. The blocking show posts to UIHandler and shows the dialog; each button sets the
 * matching ThreeChoices value on the AsyncActionTask caller, and the waiting call returns that
 * value or null. The shown and timedOut arrays let the two threads meet under one lock, and
 * whichever side arrives second dismisses the dialog. A dialog shown after the timeout is
 * therefore closed at once.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.AsyncActionTask;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class Dialog3Choices {

	/**
	 * One maps to the positive button, Two to the negative button and Three to the neutral button.
	 */
	public enum ThreeChoices {One, Two, Three}

	/**
	 * Returns null on timeout or on an ExecutionException. A cancel also ends this way: onCancel
	 * is null here, so no result is set and the wait times out.
	 */
	public static ThreeChoices show(final Context context, final String title, final String message,
			final String choiceOne, final String choiceTwo,final String choiceThree, int timeout){
		final Dialog[] shown = new Dialog[1];
		final boolean[] timedOut = new boolean[1];
		try {
			return (ThreeChoices) AsyncActionTask.getWithExceptionsStatic(timeout, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
				@Override
				public void run(final CallbackTask.CallbackFuncTask.CallbackCaller caller) {
					new UIHandler().post(new Runnable() {

						@Override
						public void run() {
							final Dialog shownDialog = showSync(context, title, message,choiceOne,choiceTwo,choiceThree, new Runnable() {
								@Override
								public void run() {
									caller.setResult(ThreeChoices.One);
								}
							}, new Runnable() {
								@Override
								public void run() {
									caller.setResult(ThreeChoices.Two);
								}
							}, new Runnable() {
								@Override
								public void run() {
									caller.setResult(ThreeChoices.Three);
								}
							}, null);
							// Stores the dialog and checks timedOut under the lock. If the timeout
							// fired before this runnable ran, the dialog is dismissed right away.
							synchronized (shown) {
								shown[0] = shownDialog;
								if (timedOut[0])
									Util.dismissDialog(shownDialog);
							}
						}
					});
				}
			});
		} catch (TimeoutException e) {
			// When the dialog is not shown yet, shown[0] is still null here, and the posted
			// runnable dismisses it once it sees timedOut.
			synchronized (shown) {
				timedOut[0] = true;
				Util.dismissDialog(shown[0]);
			}
		} catch (ExecutionException e) {
			Util.notifyException(context, e);
		}
		return null;
	}
	
	public static void show(final Context context, final String title, final String message,
			final String choiceOne, final String choiceTwo,final String choiceThree,
			final Runnable onOne, final Runnable onTwo, final Runnable onThree) {
		show(context, title, message, choiceOne, choiceTwo, choiceThree, onOne, onTwo, onThree, null);
	}
	
	/**
	 * Returns at once and gives back no dialog; the dialog is built later, when UIHandler runs the
	 * posted runnable.
	 */
	public static void show(final Context context, final String title, final String message,
			final String choiceOne, final String choiceTwo,final String choiceThree,
			final Runnable onOne, final Runnable onTwo, final Runnable onThree, final Runnable onCancel) {
		new UIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				showSync(context, title, message, choiceOne, choiceTwo, choiceThree, onOne, onTwo, onThree, onCancel);
			}
		});
	}

	/**
	 * Each callback may be null and is checked before it runs. The built dialog is shown through
	 * Util.showDialogSync, which also receives onCancel.
	 */
	private static AlertDialog showSync(final Context context, String title, final String message,
			String choiceOne, String choiceTwo, String choiceThree, final Runnable onOne, final Runnable onTwo, final Runnable onThree, final Runnable onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);

		builder.setMessage(message);

		builder.setPositiveButton(choiceOne, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int arg1) {
				if(onOne!=null)
					onOne.run();
			}
		});
		
		builder.setNegativeButton(choiceTwo, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int arg1) {
				if(onTwo!=null)
					onTwo.run();
			}
		});
		
		builder.setNeutralButton(choiceThree, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int arg1) {
				if(onThree!=null)
					onThree.run();
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel (DialogInterface di){
				if(onCancel != null)
					onCancel.run();
			}
		});

		return Util.showDialogSync(builder, onCancel);

	}
}
