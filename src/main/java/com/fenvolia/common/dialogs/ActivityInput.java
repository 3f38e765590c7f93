/*
 * Asks the user for a line of text from any Context and waits for the answer. getInput runs a
 * GetInputTask whose InputGetter subscribes to the ACTION_DONE report and then starts this
 * activity in a new task, with the title and text as extras. The activity shows DialogInput, and
 * OK or cancel reports through reportFinish; the subscriber turns the reported EXTRA_RESULT into
 * the task result. A null result means the user cancelled or the activity was destroyed before
 * anything was reported.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;

public class ActivityInput extends Activity {
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_TITLE = "title";
	public static final String ACTION_DONE = "done";
	public static final String EXTRA_RESULT = "result";

	/** Set once an outcome has been reported, so onDestroy doesn't report another. */
	private boolean reported;

	/**
	 * Returns the string set by the ACTION_DONE subscriber as the task result. The text argument
	 * reaches the dialog as the EXTRA_TEXT extra.
	 */
	public static String getInput(Context context, final String title, final String text) {
		return new GetInputTask(new GetInputTask.InputGetter(new GetInputTask.GetInputArguments(context, title, text))).getNoExceptions();
	} 
	
	public static class GetInputTask extends CallbackTask<GetInputTask.GetInputArguments, Void, String, GetInputTask.InputGetter> {

		public GetInputTask(InputGetter callbackCallable) {
			super(callbackCallable);
		}

		public static class GetInputArguments extends CallbackCallableArgs {
			public Context context;
			public String title;
			public String text;
			public GetInputArguments(Context context, String title, String text) {
				super();
				this.context = context;
				this.title = title;
				this.text = text;
			}		
		} 
		
		public static class InputGetter extends CallbackCallable<GetInputArguments, Void, String> {
			public InputGetter(GetInputArguments arguments) {
				super(arguments);
			}

			@Override
			protected boolean doOnStart(GetInputArguments arguments) {
				Intent intent = new Intent(arguments.context, ActivityInput.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
				// starting an activity from a plain Context without this flag throws.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TITLE, arguments.title);
				intent.putExtra(EXTRA_TEXT, arguments.text);
				// Subscribes before startActivity, so the done report from the new activity cannot
				// arrive before anything listens for it.
				Util.subscribeToAction(arguments.context, ACTION_DONE, new Action<Bundle>() {

					@Override
					public void run(Bundle extras) {
						// EXTRA_RESULT is null after a cancel, because reportFinish(null) stores
						// it that way.
						String result = extras.getString(EXTRA_RESULT);
						setResult(result);
					}
				});
				arguments.context.startActivity(intent);
				return true;
			}
		}
		
	}
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("ACTIVITY", "Getting input");
		Intent intent = getIntent();
		// The empty string goes in as the fourth argument. The Action receives the entered text
		// and the Runnable handles cancel. Both report before finish(), so onDestroy finds
		// reported already set.
		DialogInput.show(this, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_TEXT), "", new Action<String>() {
			
			@Override
			public void run(String result) {
				reportFinish(result);
				finish();
			}
		}, new Runnable() {
			
			@Override
			public void run() {
				reportFinish(null);
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reports null only when nothing was reported yet and the activity is not being
		// re-created for a configuration change, where the new one shows the dialog again.
		if (!reported && !isChangingConfigurations())
			reportFinish(null);
	}

	/**
	 * Sets reported before sending, so the later onDestroy does not send a second, null result.
	 */
	private void reportFinish(String result) {
		reported = true;
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_RESULT, result);
		Util.reportAction(this, ACTION_DONE, bundle);
	}
}
