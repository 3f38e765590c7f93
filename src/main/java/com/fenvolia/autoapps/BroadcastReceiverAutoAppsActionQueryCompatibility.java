/*
 * Answers a compatibility query by broadcasting this app's package name and whether it is
 * unlocked. The broadcast only reaches receivers that hold the license-check permission. The
 * lite/unlocked decision is made in this order: a class named in resources that implements
 * IIsLite, else a billing check when a public key is configured, else the app stays lite.
 * fillRequestIntent addresses the query to a fixed receiver class in the requested package.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;

public class BroadcastReceiverAutoAppsActionQueryCompatibility extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsQueryCompatibility> {
    public BroadcastReceiverAutoAppsActionQueryCompatibility(Context context) {
        super(context);
    }

    @Override
    protected void executeSpecific(Intent intent) {
        Intent broadcastIntent = new Intent("com.fenvolia.autoapps.ACTION_RESPONSE_COMPATIBILITY");
        broadcastIntent.putExtra("com.fenvolia.autoapps.EXTRA_PACKAGE_NAME", context.getPackageName());
        String publicKey = context.getString(R.string.public_key);
        String otherPackage = context.getString(R.string.other_package);
        String publicKeyOtherPackage = context.getString(R.string.other_package_public_key);
        // Stays true unless one of the checks below says otherwise, so with no class and no key
        // configured the app reports itself locked.
        boolean isLite = true;

        String isLiteClassName = context.getString(R.string.is_lite_class);
        if (!"".equals(isLiteClassName)) {
            try {
                Class<?> isLiteClass = Class.forName(isLiteClassName);
                // The named class needs a public no-argument constructor for newInstance to
                // succeed.
                Object isLiteInstance = isLiteClass.newInstance();
                isLite = ((IIsLite)isLiteInstance).isLite(context);
            } catch (java.lang.InstantiationException | IllegalAccessException | ClassNotFoundException ignored) {
                // the app is treated as lite when the configured class can't be loaded
            }
        } else if (!"".equals(publicKey)) {
            // This check is reached only when the lite-class resource is empty and a public key is
            // present.
            isLite = com.fenvolia.common.billing.Util.isLite(context, true, publicKey, otherPackage, publicKeyOtherPackage);
        }


        // The extra means "unlocked", so it is the inverse of isLite.
        broadcastIntent.putExtra("com.fenvolia.autoapps.EXTRA_IS_UNLOCKED", !isLite);
        // Only receivers holding this permission are sent the broadcast.
        context.sendBroadcast(broadcastIntent, "com.fenvolia.permission.CHECK_FENVOLIA_LICENSE");
    }

    @Override
    public void fillRequestIntent(Intent intent, BroadcastReceiverAutoAppsActionRequestArgumentsQueryCompatibility requestData) {
        String autoAppPackage = requestData.getAppPackage();
        // With an empty package the intent is left without a component and returned unchanged.
        if (com.fenvolia.common.Util.isEmpty(autoAppPackage)) return;
        intent.setComponent(new ComponentName(autoAppPackage, "com.fenvolia.autoapps.BroadcastReceiverAutoApps"));
    }

    @Override
    protected Direction getDirection() {
        return Direction.AutoAppsToApp;
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_QUERY_COMPATIBILITY";
    }
}
