/*
 * Base for a plugin-driven foreground service that is controlled by start intents. Each start
 * command either stops the service on STOP, or builds or refreshes the plugin object and asks it
 * whether to run. On the first run it takes a wake lock, posts the foreground notification, logs,
 * records the running status and fires the action. Later runs call fireWhenAlreadyRunningBase
 * instead. The running status lives in a screen preference keyed by the class name and is
 * announced through a local broadcast. onDestroy runs any destroy action the plugin object
 * supplied, drops the notification, releases the wake lock and records the stopped status.
 */
package com.fenvolia.common.tasker;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.action.Action;
import com.fenvolia.common8.NotificationInfo;

public abstract class BackgroundServiceBase extends ServiceLongRunningTaskerAction {

    /**
     * The notification's action intent carries this action back to the service, and onStartCommand
     * stops the service when it arrives.
     */
    public static final String STOP = "com.fenvolia.common.tasker.STOP";

    private static void setServiceStatusPref(Context context, Class<?> clazz, boolean status) {
        Preferences.setScreenPreference(context, getServiceStatusPref(clazz), status);
    }

    /**
     * Reports the stored status as the string "true" or "false", not as a boolean.
     */
    public static String getServiceStatusPref(Context context, Class<?> clazz) {
        return Preferences.getScreenPreferenceBoolean(context, getServiceStatusPref(clazz)) ? "true" : "false";
    }

    /**
     * The key uses the fully qualified class name, so each subclass keeps its own status flag.
     */
    private static String getServiceStatusPref(Class<?> clazz) {
        return "servicestatus" + clazz.getName();
    }

    /**
     * Null until the first run and set back to null in onDestroy; onStartCommand uses this null
     * check to tell the first run from later ones.
     */
    PowerManager.WakeLock wl;
    IntentBackgroundServiceBase taskerIntentBackground = null;
    private NotificationInfo notificationInfo;
    private boolean hasForegroundNotification = false;
    private IntentTaskerActionPlugin taskerIntent;
    /**
     * Kept from the latest plugin object that supplied one, and run with the result callback when
     * the service is destroyed.
     */
    private Action<Action<ActionFireResult>> taskerIntentDestroyAction = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        context = this;
        startForegroundIfNeeded();
        // A null intent, which the system passes when it restarts a sticky service, skips all the
        // handling below, and START_STICKY is still returned.
        if (intent != null) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals(STOP)) {
                stopSelf();
            } else {
                // The plugin object is rebuilt only when the intent is of a different type, so
                // state held by a running object survives repeated starts.
                setTaskerIntents(intent);
                taskerIntentBackground.doAlwaysOnIntentReceived();
                // When the plugin object does not want to start, the service stops itself.
                if (taskerIntentBackground.isStarting()) {
                    if (intent != null && (wl == null)) {
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        if ((wl == null) || (!wl.isHeld())) {
                            // The lock is always created, but it is acquired only when useWakeLock
                            // agrees; onDestroy releases it only if it is held.
                            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, taskerIntentBackground.getDefaultNotificationTitle() + "Wakelock");
                            if (useWakeLock(taskerIntentBackground))
                                wl.acquire();

                        }
                        createNotificationIfNeeded(startid);
                        taskerIntentBackground.insertLogBackgroundService("Service started");
                        notifyBackgroundServiceChanged(true);
                        // The action fires only on this first-run path; later starts reach
                        // fireWhenAlreadyRunningBase instead.
                        fireTaskerIntent(taskerIntent);
                    } else {
                        if ((intent != null) && (taskerIntentBackground != null)) {
                            createNotificationIfNeeded(startid);
                            taskerIntentBackground.fireWhenAlreadyRunningBase(getResultCallback(taskerIntent));
                        }
                    }

                } else {
                    stopSelf();
                }
            }
        }
        return START_STICKY;
    }

    /**
     * A hook that subclasses can override; by default it follows the plugin object's own wake lock
     * setting.
     */
    protected boolean useWakeLock(IntentBackgroundServiceBase intentBackgroundService) {
        return intentBackgroundService.getUseWakelock();
    }

    public void createNotificationIfNeeded(int startid) {
        NotificationInfo notificationInfo = NotificationInfo.getBackgroundServiceNotification(com.fenvolia.common.Util.getCurrentAppName());
        this.notificationInfo = notificationInfo;
        boolean showNotification = true;
        String notificationTitle = null;
        String notificationText = null;
        // Without a plugin object the notification is always shown and uses only the default
        // texts.
        if (taskerIntent != null) {
            showNotification = taskerIntentBackground.getPersistentNotification();
            if (showNotification) {
                notificationTitle = taskerIntentBackground.getNotificationTitle();
                notificationText = taskerIntentBackground.getNotificationText();

                Bitmap largeIcon;
                String notificationIcon = taskerIntentBackground.getNotificationIcon();
                // A null or empty icon path falls back to the default drawable; otherwise the icon
                // is read from the given file.
                if (notificationIcon == null || notificationIcon.equals("")) {
                    largeIcon = UtilFile.getBitmapFromDrawable(this, taskerIntentBackground.getDefaultNotificationIcon());
                    notificationInfo.setLargeIconBitmap(largeIcon);
                } else {
                    largeIcon = UtilFile.getBitmapFromFile(notificationIcon);
                }
                notificationInfo.setLargeIconBitmap(largeIcon);
                // LED settings are applied only when a color is configured.
                if (taskerIntentBackground.getLedColor() != null)
                    notificationInfo
                            .setLedColor(taskerIntentBackground.getLedColor())
                            .setLedOn(taskerIntentBackground.getLedOnInt())
                            .setLedOff(taskerIntentBackground.getLedOffInt())
                    ;
            }

        }
        // When the persistent notification is turned off, startForeground is not called here, and
        // hasForegroundNotification keeps its earlier value.
        if (showNotification) {
            // The STOP intent targets the concrete subclass, so tapping the action stops this
            // exact service.
            Intent intent = new Intent(context, this.getClass());
            intent.setAction(STOP);
            notificationInfo.setAction(intent).setActionIntentType(NotificationInfo.NotificationInfoActionType.Service);
            if (notificationTitle == null)
                notificationTitle = taskerIntentBackground.getDefaultNotificationTitle();
            if (notificationText == null)
                notificationText = taskerIntentBackground.getDefaultNotificationText();
            notificationInfo
                    .setStatusBarIcon(taskerIntentBackground.getDefaultStatusBarNotificationIcon())
                    .setTitle(notificationTitle)
                    .setText(notificationText);
            notificationInfo.setPriority(Notification.PRIORITY_MIN);
            Notification n = notificationInfo.getNotification();
            // The id is always taken from getForegroundId, so each call replaces the same
            // notification rather than adding a new one.
            startForeground(getForegroundId(), n);
            hasForegroundNotification = true;
        }
    }

    /**
     * Does nothing until a notification has been posted, and a null argument keeps the current
     * title or text; calling startForeground again with the same id updates the notification.
     */
    public void updateForegroundNotification(String title, String text) {
        if (!hasForegroundNotification)
            return;
        if (title != null)
            notificationInfo.setTitle(title);
        if (text != null)
            notificationInfo.setText(text);
        Notification n = notificationInfo.getNotification();
        startForeground(getForegroundId(), n);
    }

    public void setTaskerIntents(Intent intent) {
        // An existing object of the same type is reused with the new extras, and the new request's
        // completion intent is copied in so that its completion goes back to the latest caller.
        if (taskerIntent == null || !IntentTaskerPlugin.isOfType(context, intent, taskerIntent.getClass())) {
            taskerIntent = getIntentFactoryNotNull().get(intent);
        } else {
            taskerIntent.setExtraBundle(intent);
            //Add completion extra
            taskerIntent.originalIntent.putExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT", TaskerPlugin.Setting.getExtraCompletionIntent(intent));
        }
        // Every object the factory returns must be an IntentBackgroundServiceBase for this cast to
        // succeed.
        taskerIntentBackground = (IntentBackgroundServiceBase) taskerIntent;
        taskerIntentBackground.setBackgroundServiceBase(this);
        // A null destroy action does not clear the stored one, so the last action that was
        // supplied stays in force.
        if (taskerIntentBackground.getDestroyAction() != null)
            taskerIntentDestroyAction = taskerIntentBackground.getDestroyAction();
    }

    private void notifyBackgroundServiceChanged(boolean serviceStarted) {
        if (taskerIntentBackground != null) {
            // The broadcast carries no extras; the status itself is written to the preference just
            // after.
            Intent intent = new Intent(taskerIntentBackground.getNotifierAction());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        setServiceStatusPref(context, this.getClass(), serviceStarted);
    }

    private int getForegroundId() {
        // Derived from the hash of the default title plus "Foreground", so it stays fixed for a
        // given plugin and needs taskerIntentBackground to be set.
        return (taskerIntentBackground.getDefaultNotificationTitle() + "Foreground").hashCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The destroy action runs before the notification and the wake lock are released.
        if (taskerIntentDestroyAction != null)
            taskerIntentDestroyAction.run(getResultCallback(taskerIntent));
        stopForeground(true);
        if (wl != null) {
            if (wl.isHeld()) {
                wl.release();
                taskerIntentBackground.insertLogBackgroundService("Wakelock Released");
            }
            // Resetting to null makes the next start command take the first-run path again.
            wl = null;
        }
        notifyBackgroundServiceChanged(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected boolean shouldStopOnSignalFinish() {
        return false;
    }
}
