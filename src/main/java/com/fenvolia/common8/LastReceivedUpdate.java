/*
 * Wraps one received update together with its receive time, a message id from a Tasker query
 * request, and the time it was last queried. The constructor stamps the time, can log the update,
 * and asks the plugin layer for a query when a config activity class exists. That request stores
 * the returned message id and marks the update as queried now. Equality and hashing use only the
 * message id, which the factory matches against when looking updates up.
 */
package com.fenvolia.common8;

import android.content.Context;

import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.Date;
import java.util.HashMap;

public abstract class LastReceivedUpdate<T> {

    private long lastQueriedTime;

    /**
     * Runs last in the constructor, after the query request, so the message id and times are
     * already set.
     */
    protected void init() {

    }

    protected Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected LastReceivedUpdate(Context context, T update, boolean isPassThrough) {
        this(context, update, isPassThrough, true);
    }

    protected LastReceivedUpdate(Context context, T update,
                                 boolean isPassThrough, boolean requestQuery) {
        this.context = context;
        this.update = update;
        this.time = new Date().getTime();
        // insertLog, getUpdateTypeName and getActivityConfigClass are overridden methods called
        // from the constructor, so a subclass's own field initializers have not run yet.
        if (isPassThrough)
            insertLog(String.format("New %s: %s;", getUpdateTypeName(), getUpdateString(update)));
        if (requestQuery && getActivityConfigClass() != null) {
            requestQuerySetOk(context);
        }
        init();
    }

    protected void requestQuerySetOk(Context context) {
        if (!addPassthroughData()) {
            messageId = IntentTaskerActionPlugin.RequestQuerySetOk(context, getActivityConfigClass());
        } else {
            // The pass-through variant sends the update itself with the request, so a condition
            // can read it back later without the stored list.
            messageId = IntentTaskerActionPlugin.RequestQuerySetOkWithPassthroughData(context, getActivityConfigClass(), getUpdate());
        }
        // Setting the queried time when the request is made starts the factory's 30-second purge
        // window now.
        setLastQueriedNow();
    }

    protected boolean addPassthroughData() {
        return false;
    }

    public void setLastQueriedNow() {
        setLastQueriedTime(new Date().getTime());
    }

    protected String getUpdateString(T update) {
        return update == null ? "" : update.toString();
    }

    @Override
    public String toString() {
        T update = this.update;
        return update != null ? update.toString() : super.toString();
    }

    protected abstract void insertLog(String what);

    protected abstract Class<?> getActivityConfigClass();

    private T update;

    public T getUpdate() {
        // A null update is lazily replaced by getEmptyUpdate. That returns null by default, so
        // callers can still get null.
        if (update == null)
            update = getEmptyUpdate();
        return update;
    }

    protected T getEmptyUpdate() {
        return null;
    }

    public void setUpdate(T update) {
        this.update = update;
    }

    private long time;

    protected String getUpdateTypeName() {
        return getUpdate().getClass().getName();
    }

    public void addVariables(HashMap<String, String> par,
                             String applicationName) {
        if (getUpdate() != null)
            par.putAll(IntentTaskerPlugin.getLocalVarAndValues(context, applicationName, getUpdate()));
    }

    public void addVariables(HashMap<String, String> par,
                             String applicationName, Object update) {
        if (update != null)
            par.putAll(IntentTaskerPlugin.getLocalVarAndValues(context, applicationName, update));
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean wasLessThanMilissecondsAgo(long milliseconds) {
        // With the update received at 1000 and the time now 4000, the difference is 3000. So the
        // check with 5000 is true, and with 3000 it is false.
        long originalTime = getTime();
        long currentTime = new Date().getTime();
        long difference = currentTime - originalTime;
        return difference < milliseconds;
    }

    private int messageId;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public boolean equals(Object obj) {
        LastReceivedUpdate<?> other = (LastReceivedUpdate<?>) obj;
        // Two wrappers holding different updates are equal whenever their message ids match.
        return other.getMessageId() == getMessageId();
    }

    @Override
    public int hashCode() {
        // Uses the message id, consistent with equals.
        return getMessageId();
    }

    public long getLastQueriedTime() {
        return lastQueriedTime;
    }

    public void setLastQueriedTime(long lastQueriedTime) {
        this.lastQueriedTime = lastQueriedTime;
    }
}
