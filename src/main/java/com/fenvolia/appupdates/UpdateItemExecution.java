/*
 * Maps an update item's type string to the action that shows it as a notification. The instance
 * initializer registers two types. "urlnotification" opens the item's "url" argument when the
 * notification is touched. "activitynotification" starts a class named by the "activity" argument
 * in this app's package, and can add a "fragment" extra. execute looks up params.type and silently
 * ignores types with no entry.
 */
package com.fenvolia.appupdates;

import android.content.ComponentName;
import android.content.Intent;

import com.fenvolia.common.action.Action;
import com.fenvolia.common8.NotificationInfo;

import java.util.HashMap;

public class UpdateItemExecution extends HashMap<String, Action<UpdateItemExecutionParams>> {

	private static final long serialVersionUID = -5322464792862658380L;

	{
		put("urlnotification", new Action<UpdateItemExecutionParams>() {
			@Override
			public void run(UpdateItemExecutionParams params) {
				NotificationInfo notification = getUpdatesNotification(params);
				String url = (String) params.updatesItem.getArguments().get("url");
				notification.setTouchUrl(url);
				notification.notifyAutomaticType();
			}
		});

		put("activitynotification", new Action<UpdateItemExecutionParams>() {
			@Override
			public void run(UpdateItemExecutionParams params) {
				NotificationInfo notification = getUpdatesNotification(params);
				Intent intent = new Intent();
				// The "activity" argument must be a class name inside this app's own package.
				intent.setComponent(new ComponentName(params.context.getPackageName(), (String) params.updatesItem.getArguments().get("activity")));
				String fragment = (String) params.updatesItem.getArguments().get("fragment");
				// The fragment extra is added only when the item supplies one.
				if (fragment != null) {
					intent.putExtra("com.fenvolia.common.EXTRA_ACTIVITY_FRAGMENT", fragment);
				}
				notification.setAction(intent);
				notification.setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity);
				notification.notifyAutomaticType();
			}
		});
	}

	public void execute(UpdateItemExecutionParams params) {
		Action<UpdateItemExecutionParams> action = get(params.type);
		if (action != null)
			action.run(params);
	}



	public NotificationInfo getUpdatesNotification(UpdateItemExecutionParams params) {
		// Both handlers start from this notification, which takes its title and text from the
		// item.
		NotificationInfo notification = new NotificationInfo(params.context).setTitle(params.updatesItem.getTitle()).setText(params.updatesItem.getText());
		return notification;
	}
}
