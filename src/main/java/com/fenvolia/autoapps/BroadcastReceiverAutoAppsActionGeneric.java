/*
 * Carries an arbitrary payload serialized to JSON with Gson, along with a type tag, so the
 * receiving side can tell how to parse it. Delivery is limited by package name instead of an
 * explicit component, and receiving the action does nothing on this side.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.UtilGson;

public class BroadcastReceiverAutoAppsActionGeneric<T> extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsGeneric<T>>{
    public BroadcastReceiverAutoAppsActionGeneric(Context context) {
        super(context);
    }

    @Override
    public void fillRequestIntent(Intent intent, BroadcastReceiverAutoAppsActionRequestArgumentsGeneric<T> requestData) {
        // The payload is sent as a JSON string, so the receiver must use a compatible Gson setup
        // to rebuild it.
        intent.putExtra("com.fenvolia.autoapps.EXTRA_DATA", UtilGson.getGson().toJson(requestData.data));
        intent.putExtra("com.fenvolia.autoapps.EXTRA_DATA_TYPE", requestData.dataType);
    }

    @Override
    protected Direction getDirection() {
        return Direction.AutoAppsToApp;
    }

    @Override
    protected void executeSpecific(Intent intent) {

    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_GENERIC";
    }

    @Override
    public void setAutoAppsComponent(Intent intent, BroadcastReceiverAutoAppsActionRequestArgumentsGeneric<T> requestData) {
        // Setting only the package lets any matching receiver in that package get the intent, with
        // no class name fixed.
        intent.setPackage(requestData.packageToSentTo);
    }
}
