/*
 * Lets the user pick one string from a list, with an optional retry button. The callback form
 * shows a list dialog whose clicks go through setResult, which passes on the choice and then
 * dismisses the dialog. The blocking form posts that dialog through UIHandler and waits on
 * AsyncActionTask for the answer, with 30000 as the timeout.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.common.AsyncActionTask;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.action.Action;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class DialogChooseString {

	/**
	 * Sentinel passed in place of a list entry when retry is tapped; callers compare results
	 * against this constant.
	 */
	public static final String RETRY_RESULT = "#$#$#$#$#RETRY=)=()$%";

	/**
	 * Returns the chosen text, RETRY_RESULT, or null on timeout, and passes an ExecutionException
	 * on to the caller. An empty or null list triggers no callback, so it also ends in null once
	 * the wait runs out.
	 */
	public static String show(final Activity context, final ArrayList<String> results, final boolean showRetry)
		throws ExecutionException {
		try {
			return (String) AsyncActionTask.getWithExceptionsStatic(30000, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
				@Override
				public void run(final CallbackTask.CallbackFuncTask.CallbackCaller caller) {
					new UIHandler().post(new Runnable() {

						@Override
						public void run() {
							show(context, "Choose Voice Command", results, new Action<String>() {

								@Override
								public void run(String result) {
									caller.setResult(result);
								}
							}, showRetry);
						}
					});
				}
			});
		} catch (TimeoutException e) {
			return null;
		}
	}

	public static void show(Context context, ArrayList<String> results,
			Action<String> onResultChoosen) {
		show(context, "Choose Voice Command", results, onResultChoosen);
	}

	public static void show(Context context, ArrayList<String> results,
			Action<String> onResultChoosen, boolean showRetry) {
		show(context, "Choose Voice Command", results, onResultChoosen, showRetry);
	}

	public static void show(Context context, String title, ArrayList<String> results,
			final Action<String> onResultChoosen) {
		show(context, title, results, onResultChoosen, false);
	}

	/**
	 * Handles three cases. A null or empty list returns without calling onResultChoosen. A single
	 * entry goes straight to the callback on the calling thread, with no dialog and no retry
	 * offer, so results [a] runs onResultChoosen with a at once. Two or more entries show the list
	 * dialog.
	 */
	public static void show(Context context, String title, ArrayList<String> results,
			final Action<String> onResultChoosen, boolean showRetry) {
		if (results == null || results.size() <= 0)
			return;
		if (results.size() > 1) {
			final Dialog dialog = new Dialog(context);
			dialog.setTitle(title);
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View dialogView = layoutInflater.inflate(R.layout.listview_dialog,
					null, false);
			ListView listViewDialog = (ListView) dialogView
					.findViewById(R.id.listViewDialog);
			ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(context,
					R.layout.list_item, results);
			listViewDialog.setAdapter(adapterTemp);
			listViewDialog
				.setOnItemClickListener((parent, view, position, id) -> setResult(((TextView) view).getText().toString(), onResultChoosen, dialog));
			Button retry = (Button) dialogView.findViewById(R.id.buttonRetry);
			// Without showRetry the button is set to GONE, leaving only the list.
			if (!showRetry)
				retry.setVisibility(View.GONE);
			else {
				retry
						.setOnClickListener((v)->setResult(RETRY_RESULT, onResultChoosen, dialog));
			}
			dialog.setContentView(dialogView);
			dialog.show();
		} else {
			onResultChoosen.run(results.get(0));
		}
	}

	/**
	 * Calls the action first, then closes the dialog.
	 */
	private static void setResult(String result, Action<String> onResultChoosen,
			Dialog dialog) {
		onResultChoosen.run(result);
		dialog.dismiss();
	}
}
