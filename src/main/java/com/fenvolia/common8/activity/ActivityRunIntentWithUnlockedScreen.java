/*
 * Runs a PendingIntent for an activity, service or broadcast through a small activity that can
 * show over the lock screen. Each static entry point wraps the intent in a PendingIntent with a
 * fresh request code and starts this activity with it as an extra. onCreate then checks the screen
 * state on a background thread. If the screen is locked with a secure lock, it shows a progress
 * dialog for two seconds before sending the intent and finishing.
 */
package com.fenvolia.common8.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.App;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.ScreenState;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilKt;
import com.fenvolia.common.dialogs.DialogProgress;

public class ActivityRunIntentWithUnlockedScreen extends Activity {

	public static final String AUTOIDUNLOCKSCREEN = "autoidunlockscreen";
	public static final String EXTRA_INTENT_TO_RUN = "com.fenvolia.EXTRA_INTENT_TO_RUN";

	/**
	 * Increments a counter kept in preferences and returns it; starting from the default 1, the
	 * first call returns 2. Different request codes keep Android from treating later
	 * PendingIntents for equal intents as the same one.
	 */
	private static int getAutoId() {
		App context = App.getContext();
		int autoIdUnlockScreenRSAutoId = Preferences.getScreenPreferenceInt(context, AUTOIDUNLOCKSCREEN, 1);
		autoIdUnlockScreenRSAutoId++;
		Preferences.setScreenPreference(context, AUTOIDUNLOCKSCREEN, autoIdUnlockScreenRSAutoId);
		return autoIdUnlockScreenRSAutoId;
	}

	public static void runActivityIntent(Intent intent) {
		PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), getAutoId(), intent, UtilKt.addPendingIntentFlagMutableIfNeeded(0));
		run(pendingIntent);
	}

	public static void runServiceIntent(Intent intent) {
		PendingIntent pendingIntent = PendingIntent.getService(App.getContext(), getAutoId(), intent, UtilKt.addPendingIntentFlagMutableIfNeeded(0));
		run(pendingIntent);
	}

	public static void runBroadcastIntent(Intent intent) {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getContext(), getAutoId(), intent, UtilKt.addPendingIntentFlagMutableIfNeeded(0));
		run(pendingIntent);
	}

	private static void run(PendingIntent pendingIntent) {
		App context = App.getContext();
		// Start an activity that waits while a secure screen is locked and
		// then runs the pending intent
		Intent checkLockedIntent = new Intent(context, ActivityRunIntentWithUnlockedScreen.class);
		checkLockedIntent.putExtra(EXTRA_INTENT_TO_RUN, pendingIntent);
		// NEW_TASK is needed because the start is made from the application context, not from an
		// activity.
		checkLockedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(checkLockedIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.addShowOnLockscreenFlags(getWindow());
		final Activity context = this;
		// Runs off the UI thread so that the two-second wait does not block it. finish follows the
		// send whether or not the screen was locked.
		new Thread() {
			public void run() {
				ScreenState screenState = new ScreenState(context);
				if (!screenState.isUnlocked()) {
					// The phone is locked with a secure lock: show a
					// progress dialog for a moment before running
					if (screenState.isSecure()) {
						DialogProgress dialog=DialogProgress.show(context, getString(R.string.please_wait), getString(R.string.doing_action));						
						Util.sleep(2000);
						dialog.finished();
					}
				}
				runIntent();
				finish();
			}
		}.start();
	}

	private void runIntent() {
		// Get the intent to run and run it
		PendingIntent pendingIntent = (PendingIntent) getIntent().getExtras().getParcelable(EXTRA_INTENT_TO_RUN);
        // A missing extra ends quietly; a cancelled PendingIntent is reported with a toast.
        if (pendingIntent == null) {
            return;
        }
        try {
                pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
        	Util.showToastWithIconLong(this, "Error running action: "+e.toString());
        }
	}
}
