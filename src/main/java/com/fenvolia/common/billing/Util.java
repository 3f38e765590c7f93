package com.fenvolia.common.billing;

import android.content.Context;

import com.fenvolia.autoapps.BroadcastReceiverAutoApps;
import com.fenvolia.autoapps.BroadcastReceiverAutoAppsActionCheckLicenseResponse;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.license.ServiceCheckLicense;

/**
 * The app's lite (unpaid) state. It is full only when the full version was bought in-app, when the AutoApps
 * hub answered that it is licensed, when the licence check stored a licence for this package, or when a separate
 * unlock app is licensed. Everything defaults to lite.
 */
public class Util {
    private static final String FULL_BOUGHT = "fullversionbought";

    public static void setFullBought(Context context, boolean fullBought) {
        Preferences.setScreenPreference(context, FULL_BOUGHT, fullBought);
    }

    /**
     * Lite unless the in-app purchase of the full version was recorded.
     */
    public static boolean isLiteDirect(Context context) {
        return !Preferences.getScreenPreferenceBoolean(context, FULL_BOUGHT, false);
    }

    /**
     * Asks the AutoApps hub for this app's licence and answers from the hub's last stored response.
     */
    public static boolean isLiteAutoApps(Context context) {
        return !BroadcastReceiverAutoApps.checkAutoAppsLicense(context);
    }

    public static boolean isLite(Context context, String publicKey) {
        return isLite(context, false, publicKey, null, null);
    }

    public static void isLite(Context context, String publicKey, Action<Boolean> result) {
        result.run(isLite(context, publicKey));
    }

    /**
     * With askAutoApps the hub is asked again (its answer arrives later); otherwise only its stored answer
     * counts. An otherPackage is a separate unlock app whose licence is checked with its own public key.
     */
    public static boolean isLite(Context context, boolean askAutoApps, String publicKey, String otherPackage, String publicKeyOtherPackage) {
        if (!isLiteDirect(context)) return false;
        boolean autoAppsLicensed = askAutoApps ? BroadcastReceiverAutoApps.checkAutoAppsLicense(context)
                : BroadcastReceiverAutoAppsActionCheckLicenseResponse.isLicensed(context);
        if (autoAppsLicensed || ServiceCheckLicense.isLicensedDefaultFalse(context, context.getPackageName())) return false;
        if (com.fenvolia.common.Util.isEmpty(otherPackage)) return true;
        return ServiceCheckLicense.isLiteWithUnlocker(context, otherPackage, publicKeyOtherPackage);
    }
}
