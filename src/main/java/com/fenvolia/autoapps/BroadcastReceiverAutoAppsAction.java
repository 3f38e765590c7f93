/*
 * Base for one kind of AutoApps broadcast. A subclass names the action string, fills the request
 * extras, handles matching incoming intents and says which way the message goes. request builds
 * and sends the intent, addressing it explicitly to the hub's receiver when the message goes from
 * the app to AutoApps. execute lets the receiver try each action in turn.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.log.ActivityLogTabs;

public abstract class BroadcastReceiverAutoAppsAction<TArgs extends BroadcastReceiverAutoAppsActionRequestArguments>  {

    protected enum Direction {
        AutoAppsToApp,
        AppToAutoApps
    }

    public BroadcastReceiverAutoAppsAction(Context context) {
        this.context = context;
    }

    protected  abstract void executeSpecific(Intent intent) ;

    protected abstract BroadcastReceiverAutoAppsAction.Direction getDirection();

    public void request(TArgs requestArguments) {
        Intent intent = new Intent(getAction());
        fillRequestIntent(intent, requestArguments);
        if (getDirection() == Direction.AppToAutoApps)
            setAutoAppsComponent(intent, requestArguments);
        context.sendBroadcast(intent);
    }

    /**
     * Returns true on a matching action so the receiver stops looking; no other check is made.
     */
    public boolean execute(Intent intent) {
        if (getAction().equals(intent.getAction())) {
            executeSpecific(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * requestArguments is not used; the target is always the hub's fixed receiver class.
     */
    public void setAutoAppsComponent(Intent intent, TArgs requestArguments) {
        ComponentName component = new ComponentName("com.fenvolia.autoappshub", "com.fenvolia.autoappshub.broadcastreceiver.BroadcastReceiverAutoApps");
        intent.setComponent(component);
    }

    public abstract void fillRequestIntent(Intent intent, TArgs requestArguments);

    public abstract String getAction();

    protected Context context;
    protected void log(String text) {
        ActivityLogTabs.insertLog(context, text, true, R.string.config_system_logs, "AutoApps");
    }
}
