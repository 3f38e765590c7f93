/*
 * Runs a request/response exchange over broadcasts, tied to an Activity's lifecycle. sendRequest
 * fires an explicit broadcast carrying the request action at a named component. While resumed, a
 * receiver for the response action builds a new T from getNewT, copies every intent extra into the
 * public field of the same name by reflection, and passes the object to doThis. onResume and
 * onPause must be called in pairs; the receiver field prevents double registration and double
 * unregistration.
 */
package com.fenvolia.common;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func;

public class BroadcastManagerActivity<T> {
    private String requestAction;
    private String responseAction;
    private Context context;
    private BroadcastReceiver broadcastReceiver;
    private Func<T> getNewT;
    private Action<T> doThis;

    public BroadcastManagerActivity(Context context, String requestAction, String responseAction, Func<T> getNewT, Action<T> doThis) {
        setRequestAction(requestAction);
        setResponseAction(responseAction);
        this.context = context;
        this.doThis = doThis;
        this.getNewT = getNewT;
    }

    public void onResume() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent _intent) {
                    try {
                        T t = getNewT.call();
                        Class<?> clazz = t.getClass();
                        final Bundle extras = _intent.getExtras();
                        for (String key : extras.keySet()) {
                            Object value = extras.get(key);
                            clazz.getField(key).set(t, value);
                        }
                        doThis.run(t);
                    } catch (Exception e) {
                        Util.notifyException(context, e);
                    }
                }
            };
            // Registration happens only while no receiver is held, so repeated onResume calls do
            // not stack receivers.
            context.registerReceiver(broadcastReceiver, new IntentFilter(getResponseAction()));
        }
    }

    public void onPause() {
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    public void sendRequest(String packageName, String className) {
        Intent intent = new Intent();
        // Setting the component makes the broadcast explicit, so it reaches only that one receiver
        // class.
        intent.setComponent(new ComponentName(packageName, className));
        intent.setAction(getRequestAction());
        context.sendBroadcast(intent);
    }

    public String getRequestAction() {
        return requestAction;
    }

    public void setRequestAction(String requestAction) {
        this.requestAction = requestAction;
    }

    public String getResponseAction() {
        return responseAction;
    }

    public void setResponseAction(String responseAction) {
        this.responseAction = responseAction;
    }
}
