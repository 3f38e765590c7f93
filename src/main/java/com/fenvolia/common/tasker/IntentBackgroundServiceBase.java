/*
 * Defines a Tasker action intent that starts or stops a long-running background service, with its
 * settings stored as Tasker values keyed by string resources. addKeysToList registers those keys,
 * and typed getters and setters read and write them. startService and stopService point this
 * intent at the service class, set the start flag and send the intent itself to the service. A
 * running service is attached through setBackgroundServiceBase, which the notification update and
 * stop request rely on. Subclasses supply the service name, default notification values and the
 * handling used when the service is already running.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common8.Api;

public abstract class IntentBackgroundServiceBase extends IntentTaskerActionPlugin {
    public IntentBackgroundServiceBase(Context context) {
        super(context);
    }

    public IntentBackgroundServiceBase(Context context, Intent intent) {
        super(context, intent);
    }

    public abstract String getServiceName();

    @Override
    protected void appendToStringBlurb(StringBuilder result) {
        result.append("\n");
        result.append(isStarting() ? "Starting" : "Stopping");
        result.append(" ");
        result.append(getServiceName());
        appendIfNotNull(result, "Persistent Notification", getPersistentNotification());
        appendIfNotNull(result, "Notification Title", getNotificationTitle());
        appendIfNotNull(result, "Notification Text", getNotificationText());
        appendIfNotNull(result, "LED Color ", getLedColor());
        appendIfNotNull(result, "Led On", getLedOn());
        appendIfNotNull(result, "Led Off", getLedOff());
        appendIfNotNull(result, "Keep Awake", getUseWakelock());

        super.appendToStringBlurb(result);
    }

    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        addBooleanKey(R.string.config_continuous);
        addBooleanKey(R.string.config_PersistentNotification);
        addStringKey(R.string.config_NotificationTitle);
        addStringKey(R.string.config_NotificationText);
        addStringKey(R.string.config_NotificationIcon);

        //Led
        addStringKey(R.string.config_LedColor);
        addStringKey(R.string.config_LedOn);
        addStringKey(R.string.config_LedOff);

        // Wakelock preference, read back through getUseWakelock with a default of false.
        addBooleanKey(R.string.config_UseWakelock);
    }

    public Boolean getUseWakelock() {
        return getTaskerValue(R.string.config_UseWakelock, false);
    }

    public void setUseWakelock(Boolean value) {
        setTaskerValue(R.string.config_UseWakelock, value);
    }

    public String getLedColor() {
        return getTaskerValue(R.string.config_LedColor);
    }

    public void setLedColor(String value) {
        setTaskerValue(R.string.config_LedColor, value);
    }

    public String getLedOn() {
        return getTaskerValue(R.string.config_LedOn);
    }

    public void setLedOn(String value) {
        setTaskerValue(R.string.config_LedOn, value);
    }

    /**
     * Converts the stored colour string through Util, with -1 passed as the fallback value.
     */
    public int getLedColorInt() {
        return com.fenvolia.common.Util.getLedColor(getLedColor(), -1);
    }

    /**
     * LED on and off durations are kept as strings and converted through Util.getLedTime when
     * needed as numbers.
     */
    public int getLedOnInt() {
        return com.fenvolia.common.Util.getLedTime(getLedOn());
    }

    public int getLedOffInt() {
        return com.fenvolia.common.Util.getLedTime(getLedOff());
    }

    public String getLedOff() {
        return getTaskerValue(R.string.config_LedOff);
    }

    public void setLedOff(String value) {
        setTaskerValue(R.string.config_LedOff, value);
    }

    /**
     * True means the intent starts the service and false means it stops it; an unset value counts
     * as stopping.
     */
    public boolean isStarting() {
        return getTaskerValue(R.string.config_continuous, false);
    }

    public void setStarting(Boolean starting) {
        setTaskerValue(R.string.config_continuous, starting);
    }

    public Boolean getPersistentNotification() {
        // When Api.isMin reports Android O or later this always returns true, whatever value is
        // stored.
        if (Api.isMin(Build.VERSION_CODES.O))
            return true;

        return getTaskerValue(R.string.config_PersistentNotification, false);
    }

    public void setPersistentNotification(Boolean value) {
        setTaskerValue(R.string.config_PersistentNotification, value);
    }

    public String getNotificationTitle() {
        return getTaskerValue(R.string.config_NotificationTitle);
    }

    public void setNotificationTitle(String value) {
        setTaskerValue(R.string.config_NotificationTitle, value);
    }

    public String getNotificationText() {
        return getTaskerValue(R.string.config_NotificationText);
    }

    public void setNotificationText(String value) {
        setTaskerValue(R.string.config_NotificationText, value);
    }

    public String getNotificationIcon() {
        return getTaskerValue(R.string.config_NotificationIcon);
    }

    public void setNotificationIcon(String value) {
        setTaskerValue(R.string.config_NotificationIcon, value);
    }

    /**
     * Targets the long-running service class and forces starting and persistent notification on
     * before sending this intent with startService.
     */
    public void startService() {
        setClass(context, getLongRunningServiceClass());
        setStarting(true);
        setPersistentNotification(true);
        context.startService(this);
    }

    protected abstract String getDefaultNotificationTitle();

    protected abstract String getDefaultNotificationText();

    public abstract void fireWhenAlreadyRunning(final Action<ActionFireResult> callbackResult);

    /**
     * Blocks alpha builds without an alpha licence: it shows a notice and reports a failed result
     * to the callback instead of calling fireWhenAlreadyRunning.
     */
    public void fireWhenAlreadyRunningBase(Action<ActionFireResult> callbackResult) {
        if (isAlpha() && !isLicensedAlpha()) {
            notifyAlphaNotSubscribed();
            callbackResult.run(new ActionFireResult(false, "asub", "Alpha - not subscribed"));
            return;
        }

        fireWhenAlreadyRunning(callbackResult);
    }

    protected abstract String getNotifierAction();

    protected abstract int getDefaultNotificationIcon();

    protected int getDefaultStatusBarNotificationIcon() {
        return getDefaultNotificationIcon();
    }

    protected abstract void insertLogBackgroundService(String message);

    public abstract Action<Action<ActionFireResult>> getDestroyAction();

    /**
     * The running service instance; it stays null until setBackgroundServiceBase is called.
     */
    private BackgroundServiceBase backgroundService;

    /**
     * Requires setBackgroundServiceBase to have been called first, as the field is used without a
     * null check.
     */
    protected void updateForegroundNotification(String title, String text) {
        backgroundService.updateForegroundNotification(title, text);
    }

    public void setBackgroundServiceBase(BackgroundServiceBase backgroundService) {
        this.backgroundService = backgroundService;
    }

    /**
     * Sends the same intent with starting cleared and the STOP action set, so the service can tell
     * a stop from a start.
     */
    public void stopService() {
        setClass(context, getLongRunningServiceClass());
        setStarting(false);
        setAction("com.fenvolia.common.tasker.STOP");
        context.startService(this);
    }

    /**
     * Does nothing when no service has been attached.
     */
    protected void requestStop() {
        if (backgroundService != null)
            backgroundService.stopSelf();
    }

    /**
     * Empty by default; subclasses may override it.
     */
    protected void doAlwaysOnIntentReceived() {

    }
}
