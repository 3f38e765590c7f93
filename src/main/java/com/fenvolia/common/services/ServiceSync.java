/*
 * Abstract base for a sticky service that keeps one status notification, optionally as its
 * foreground notification. The running instance is published in a static field by onCreate and
 * onStartCommand and cleared by onDestroy; the static helpers and setNotificationText/Title go
 * through that field. getService starts the service and waits for the started action that
 * onStartCommand broadcasts. Subclasses supply the title and text and may override the id string,
 * channel, tap activity, foreground preference and clearing behaviour, and every notification is
 * rebuilt from these hooks by getNotificationInfo.
 */
package com.fenvolia.common.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.fenvolia.common.App;
import com.fenvolia.common.AsyncActionTaskFuture;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common8.Api;
import com.fenvolia.common8.NotificationInfo;

public abstract class ServiceSync extends Service {
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Holds the current running instance, or null when none is running; it is static in the base
	 * class, so all subclasses share this one field.
	 */
	protected static ServiceSync context;
	String idString;
	public class LocalBinder extends Binder {
        public ServiceSync getService() {
            return ServiceSync.this;
        }
    }
	@SuppressWarnings("unchecked")
	protected static  <T extends ServiceSync> T getService(Context context, Class<T> clazz) {
		// The future is obtained before startService so the started broadcast from onStartCommand
		// cannot be missed. After the wait the field is returned as it is, which is still null if
		// the service has not set it by then.
		if (ServiceSync.context==null){
			AsyncActionTaskFuture future = Util.getActionResultFuture(context, "com.fenvolia.autobubbles.ACTION_SERVICE_STARTED", 10000);
			context.startService(new Intent(context,clazz));
			future.getNoExceptions();			
		}	
		return (T) ServiceSync.context;
	}    
	public static void stop(){
		ServiceSync service = context;
		if (service!=null)
			service.stopSelf();
	}
	public static void setForeground(Context context, boolean booleanValue) {
	    Bundle bundle = new Bundle();
	    bundle.putBoolean("com.fenvolia.EXTRA_FOREGROUND", booleanValue);
	    Util.reportAction(context, "com.fenvolia.ACTION_FOREGROUND", bundle);
	}
	public static boolean isServiceRunning() {
		return context!=null;
	}
	
	public boolean isForegroundOn(Context context) {
		// When Api.isMinApiAndTarget passes for O, foreground is forced on and the preference
		// (default false) is not read.
		if (Api.isMinApiAndTarget(Build.VERSION_CODES.O)) return true;
		return Preferences.getScreenPreferenceBoolean(context, getForegroundPref(),false );
	}

	protected int getForegroundPref() {
		return R.string.setings_Foreground;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	BroadcastReceiver receiverForeground;


	@Override
	public void onCreate() {
		context = this;
		idString = getNotificationIdString();
		// The id is the hash of the id string (the class name by default), so startForeground,
		// notify and repeated starts all address the same notification.
		notificationId = idString.hashCode();
		if (isForegroundOn(this))
			startForeground();
		super.onCreate();
	}

	public String getIdString() {
		return idString;
	}
	int notificationId;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		idString = getNotificationIdString();
		notificationId = idString.hashCode();
		ServiceSync.context = this;
		if (isForegroundOn(this))
			startForeground();
		// getService waits for this broadcast.
		Util.reportAction(context, "com.fenvolia.autobubbles.ACTION_SERVICE_STARTED");		
		return START_STICKY;
	}

	protected String getNotificationIdString() {
		return getClass().getName();
	}
	public void startForeground(){
		startForeground(getNotification(idString));
	}
	public void startForeground(Notification notification){
		if (clearNotificationBeforeUpdating()){
			stopForeground(true);
		}
		startForeground(notificationId,notification);
	}
	protected void updateNotification(){
		updateNotification(getNotificationInfo().getNotification());
	}
	/**
	 * With clearing enabled and foreground on, the notification is reposted through
	 * startForeground, which stops the old foreground first. With clearing but no foreground, the
	 * old notification is cancelled by id string before notify. Otherwise notify simply replaces
	 * it under notificationId.
	 */
	protected void updateNotification(Notification notification) {
		boolean isForeground = isForegroundOn(this);
		if (clearNotificationBeforeUpdating()) {
			if (isForeground) {
				startForeground(notification);
				return;
			} else {
				NotificationInfo.cancelNotification(this, getIdString());
			}
		}
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				notificationId, notification);
		
	}

	protected void updateNotificationText() {
		setNotificationText(getNotificationText());
		setNotificationTitle(getServiceTitle());
	}

    protected Notification getNotification(String id) {
        return getNotificationInfo(id).getNotification();
    }

    protected String getNotificationChannelId(){
        return getServiceTitle();
    }

    @Override
    public void onDestroy() {
		context=null;
		stopForeground(true);
		NotificationInfo.cancelNotification(this, getIdString());
        Util.unsubscribeToAction(context, receiverForeground);
        receiverForeground=null;
	}

	protected abstract String getNotificationText();

	public ServiceSync() {
		super();
	}

	protected abstract String getServiceTitle();

	protected NotificationInfo getNotificationInfo() {
		return getNotificationInfo(getIdString());
	}
	/**
	 * Builds a fresh info from the hooks, lets the caller change it, then posts it.
	 */
	protected void updateNotification(Action<NotificationInfo> modification){
        NotificationInfo info = getNotificationInfo();
        modification.run(info);
        info.notifyAutomaticType();
    }

	/**
	 * configureNotification runs after the text, id, minimum priority, tap action and channel are
	 * set, so it can change those. The title is set afterwards and overwrites any title the hook
	 * sets. The channel id defaults to the service title.
	 */
	protected NotificationInfo getNotificationInfo(String id) {
        NotificationInfo info = new NotificationInfo(this)
                .setText(getNotificationText())
                .setId(id)
                .setPriority(Notification.PRIORITY_MIN);
		Class<? extends Activity> activityToOpenOnNotificationTouch = getActivityToOpenOnNotificationTouch();
		if (activityToOpenOnNotificationTouch!=null){
			info.setAction(new Intent(App.getContext(),activityToOpenOnNotificationTouch)).setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity);
		}
		info.setChannelId(getNotificationChannelId());
        configureNotification(info);
        info.setTitle(getServiceTitle());
        return info;
    }

	protected NotificationInfo configureNotification(NotificationInfo info) {
		return info;
	}
	protected void stopForeground() {
	    stopForeground(false);
	}
	/**
	 * This runs only while an instance is running; the info is rebuilt from the hooks and only the
	 * text is replaced, so earlier edits made through updateNotification(Action) are not carried
	 * over.
	 */
	protected void setNotificationText(String text) {
		if (isServiceRunning()){
            getNotificationInfo(getIdString())
                    .setText(text)
                    .notifyAutomaticType();
        }
	}
	protected void setNotificationTitle(String title) {
		if (isServiceRunning()){
            getNotificationInfo(getIdString())
                    .setTitle(title)
                    .notifyAutomaticType();
        }
	}
	
	protected boolean clearNotificationBeforeUpdating(){
		return false;
	}
	protected Class<? extends Activity> getActivityToOpenOnNotificationTouch(){return null;}
}
