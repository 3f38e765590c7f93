/*
 * Runs as a background IntentService that sends a command string to AutoApps. Its getPendingIntent
 * builds a PendingIntent that starts this service with the command as an extra, for example for a
 * notification action.
 */
package com.fenvolia.common.tasker;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common8.NotificationInfo;

public class ServiceAutoAppsCommand extends IntentService {
	private static final String EXTRA_COMMAND = "com.fenvolia.common.tasker.extra.COMMAND";

	public static PendingIntent getPendingIntent(Context context, String command) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(context,
				ServiceAutoAppsCommand.class));
		intent.putExtra(EXTRA_COMMAND, command);
		// Each call gets a new request code from getAutoId. Android reuses a PendingIntent when
		// the request code matches and the intents differ only in extras, so a shared code would
		// deliver one command's extra for another.
		return PendingIntent.getService(context,
				NotificationInfo.getAutoId(context), intent,
				com.fenvolia.common.UtilKt.addPendingIntentFlagMutableIfNeeded(0));

	}
	public ServiceAutoAppsCommand() {
		super("ServiceAutoAppsCommand");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on its worker thread. A null intent is skipped, but a missing
		// extra is passed on as null.
		if (intent != null)
			Command.sendCommandToAutoApps(this,
					intent.getStringExtra(EXTRA_COMMAND));
	}

}
